/*
 * Immutable value naming one tile to render, used as a map key: equality and hashing both work on
 * the text that toString builds from all seven fields.
 */
package cx.hell.android.lib.pagesview;

/**
 * One rectangle of a page rendered at a zoom: x and y are its pixel offset inside the page at
 * that zoom, prefXSize and prefYSize its wanted size. Two tiles with the same values are equal.
 */
public class Tile {

	public final int page;
	public final int zoom;
	public final int x;
	public final int y;
	public final int rotation;
	public final int prefXSize;
	public final int prefYSize;

	public Tile(int page, int zoom, int x, int y, int rotation, int prefXSize, int prefYSize) {
		this.page = page;
		this.zoom = zoom;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.prefXSize = prefXSize;
		this.prefYSize = prefYSize;
	}

	@Override
	public String toString() {
		return "Tile(" + page + ", " + zoom + ", " + x + ", " + y + ", " + rotation + ", " + prefXSize + ", " + prefYSize + ")";
	}

	@Override
	public boolean equals(Object o) {
		// Fields appear in a fixed order, separated by commas, so two tiles give the same text
		// only when every field matches; equal text also means equal hashCode.
		return o instanceof Tile && o.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
