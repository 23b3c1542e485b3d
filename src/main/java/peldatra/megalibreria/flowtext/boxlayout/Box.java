/*
 * Plain holder of four public mutable edges, with no check that left ≤ right or top ≤ bottom.
 */
package peldatra.megalibreria.flowtext.boxlayout;

/**
 * A rectangle from (left, top) to (right, bottom).
 */
public class Box
{

	public int left;
	public int top;
	public int right;
	public int bottom;

	public Box(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

}
