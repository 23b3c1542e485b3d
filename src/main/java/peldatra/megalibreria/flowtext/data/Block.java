/*
 * Subclasses decide how fragments are stored and inserted; images is a public field left
 * unassigned here, so it stays null until a subclass or a caller sets it.
 */
package peldatra.megalibreria.flowtext.data;

import java.util.List;

/**
 * A piece of the flowing text: its text fragments and the images placed beside it.
 */
public abstract class Block
{

	public List<Image> images;

	public abstract void addFragment(String txt, FragmentFormat format);

	public abstract void insert(String txt, FragmentFormat format, int index);

	public abstract void insertAt(String txt, FragmentFormat format, int fragi, int frago);

	/**
	 * The length of the text the block holds.
	 */
	public abstract int dataLength();

}
