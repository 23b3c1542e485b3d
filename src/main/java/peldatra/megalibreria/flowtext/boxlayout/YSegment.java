/*
 * Holds a vertical span from start to end together with an x position; size is end minus start, so
 * 10 to 25 gives 15.
 */
package peldatra.megalibreria.flowtext.boxlayout;

public class YSegment
{

	public int start;
	public int end;
	public int x;

	public YSegment(int start, int end, int x)
	{
		this.start = start;
		this.end = end;
		this.x = x;
	}

	public int size()
	{
		return end - start;
	}

	public String toString()
	{
		return start + "," + end + " @" + x;
	}

}
