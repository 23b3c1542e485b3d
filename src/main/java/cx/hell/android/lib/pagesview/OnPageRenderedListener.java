/*
 * A single no-argument callback for being told a page was rendered.
 */
package cx.hell.android.lib.pagesview;

public interface OnPageRenderedListener {
	void onPageRendered();
}
