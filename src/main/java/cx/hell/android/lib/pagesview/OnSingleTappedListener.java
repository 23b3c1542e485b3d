/*
 * One no-argument callback for a single tap on the view.
 */
package cx.hell.android.lib.pagesview;

public interface OnSingleTappedListener {

	void onSingleTapped();

}
