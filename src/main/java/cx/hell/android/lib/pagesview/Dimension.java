/*
 * Plain holder with public mutable fields; callers read and change w and h directly.
 */
package cx.hell.android.lib.pagesview;

/**
 * Width and height in pixels, as floats so that divisions keep their fraction.
 */
public class Dimension {

	public float w;
	public float h;

	public Dimension(float w, float h) {
		this.w = w;
		this.h = h;
	}
}
