/*
 * Plain holder with public mutable fields that callers read and set directly.
 */
package cx.hell.android.lib.pagesview;

/**
 * A position or an offset in pixels.
 */
public class Point {

	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
