/*
 * Callback interface with one no-argument notification method, onCancellata.
 */
package cx.hell.android.strumenti;

public interface OnRivistaCancellata
{
	void onCancellata();
}
