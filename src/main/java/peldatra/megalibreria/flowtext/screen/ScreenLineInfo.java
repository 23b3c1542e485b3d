/*
 * Describes one screen line by its start and end positions, each a fragment index plus an offset,
 * and by its x,y origin; zeroWidth is true when both positions match.
 */
package peldatra.megalibreria.flowtext.screen;

public class ScreenLineInfo
{
	public int	x;
	public int	y;
	public int	startFrag;
	public int	startOffset;
	public int	endFrag;
	public int	endOffset;

	public String toString()
	{
		return startFrag + "." + startOffset + " , " + endFrag + "." + endOffset + " @(" + x + "," + y + ")";
	}

	public boolean zeroWidth()
	{
		return startFrag == endFrag
					 && startOffset == endOffset;
	}
}
