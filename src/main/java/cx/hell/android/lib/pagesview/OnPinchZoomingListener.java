/*
 * Three no-argument callbacks for the start, progress and end of a pinch.
 */
package cx.hell.android.lib.pagesview;

public interface OnPinchZoomingListener {

	public void onPinch();
	
	public void onPinchFinished();
	
	public void onPinchBegin();
	
}
