/*
 * Mutable holder for how an image sits beside text: an alignment code that starts at Image.LEFT
 * and a padding that starts at 0. Setters take any int without checking it.
 */
package peldatra.megalibreria.flowtext.data;

/**
 * How an image sits beside the text: Image.LEFT or Image.RIGHT, and the padding on each side.
 */
public class ImageFormat
{

	private int align = Image.LEFT;
	private int padding = 0;

	public int getAlign()
	{
		return align;
	}

	public void setAlign(int align)
	{
		this.align = align;
	}

	public int getPadding()
	{
		return padding;
	}

	public void setPadding(int padding)
	{
		this.padding = padding;
	}

}
