/*
 * Declares a single no-argument callback, onCancellato, for implementers to receive.
 */
package peldatra.megalibreria.listener;

public interface OnFileCancellatoListener
{
	public abstract void onCancellato();
}
