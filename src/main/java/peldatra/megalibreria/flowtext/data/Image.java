/*
 * Pairs an image source path with its format and a layout box. The constructor starts a background
 * download that later fills the bitmap and resizes the box, so until then the box is 0 by 0 and
 * bmp is null.
 */
package peldatra.megalibreria.flowtext.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import peldatra.megalibreria.flowtext.boxlayout.Box;

public class Image
{

	/**
	 * Compared with format.getAlign() by isLeft and isRight; any other value makes both false.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public String path = "";
	public Bitmap bmp = null;
	public Box box;
	public ImageFormat format = new ImageFormat();

	public Image(Context context, String path, ImageFormat format, View container)
	{
		this.path = path;
		this.format = format;
		this.box = new Box(0, 0, 0, 0); // fake box
		new ScaricaImmaginiNelBox(context, this, path, format, container).execute();
	}

	public boolean isLeft()
	{
		return format.getAlign() == LEFT;
	}

	public boolean isRight()
	{
		return format.getAlign() == RIGHT;
	}

	public int getPadding()
	{
		return format.getPadding();
	}

	public ImageFormat getFormat()
	{
		return format;
	}

}
