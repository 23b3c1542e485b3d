/*
 * A block that holds images instead of text. Its text-editing overrides do nothing and dataLength
 * reports 0, while getH and getImage read only the first image in the list.
 */
package peldatra.megalibreria.flowtext.data;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class ImageBlock extends Block
{

	/**
	 * Leaves the list empty, so getH and getImage need an image added first or they fail on index
	 * 0.
	 */
	public ImageBlock()
	{
		this.images = new ArrayList<Image>();
	}

	public ImageBlock(Image image)
	{
		this();
		this.images.add(image);
	}

	public ImageBlock(Context context, String path, ImageFormat format, View container)
	{
		this();
		this.images.add(new Image(context, path, format, container));
	}

	@Override
	public void addFragment(String txt, FragmentFormat format)
	{
	}

	@Override
	public void insert(String txt, FragmentFormat format, int index)
	{
	}

	@Override
	public void insertAt(String txt, FragmentFormat format, int fragi, int frago)
	{
	}

	/**
	 * Returns 0 until the bitmap arrives; a 200-pixel-high bitmap with padding 8 gives 216.
	 */
	public int getH()
	{
		int h2 = 0;
		if (images.get(0).bmp != null)
		{ // h2=h+2pad
			int h1 = images.get(0).bmp.getHeight();
			h2 = h1 + 2 * images.get(0).getPadding();
		}
		return h2;
	}

	public Image getImage()
	{
		return images.get(0);
	}

	@Override
	public int dataLength()
	{
		return 0;
	}

}
