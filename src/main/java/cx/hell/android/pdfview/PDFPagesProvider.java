/*
 * Gives the viewer page counts, page sizes and tile bitmaps from a PDF. Bitmaps are rendered on
 * demand in getPageBitmap and kept in a map until setVisibleTiles drops the tiles that are no
 * longer listed.
 */
package cx.hell.android.pdfview;

import android.content.Context;
import android.graphics.Bitmap;

import cx.hell.android.lib.pagesview.Tile;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Renders the tiles of a PDF's pages into bitmaps and keeps those of the visible tiles.
 */
public class PDFPagesProvider {

	private PDF pdf;
	/**
	 * Keyed by Tile, whose equality covers page, zoom, offset, rotation and size, so a change in
	 * any of them renders anew.
	 */
	private Map<Tile, Bitmap> bitmaps = new HashMap<Tile, Bitmap>();

	/**
	 * The joined spreads are keyed by their tiles, which name no document: those of the document
	 * shown before are dropped.
	 */
	public PDFPagesProvider(Context context, PDF pdf) {
		this.pdf = pdf;
		DoubleBitmapCache.getInstance().clear();
	}

	public int getPageCount() {
		return pdf.getPageCount();
	}

	/**
	 * Width and height of the page at zoom 1000, one pixel per PDF point.
	 */
	public int[] getPageSizes(int page) {
		PDF.Size size = new PDF.Size();
		pdf.getPageSize(page, size);
		return new int[] { size.width, size.height };
	}

	/**
	 * The tile's bitmap, cut to the page's edge; a kept bitmap that was recycled is rendered again.
	 * Null when the tile lies outside the page.
	 */
	public Bitmap getPageBitmap(Tile tile) {
		Bitmap bitmap = bitmaps.get(tile);
		if (bitmap == null || bitmap.isRecycled()) {
			int[] size = getPageSizes(tile.page);
			// The page size scaled by zoom/1000, minus the offset, caps the width: a 600-wide page
			// at zoom 2000 is 1200 pixels, so a 256-wide tile at x 1024 gets 176, and one at x
			// 1200 gets 0.
			int w = Math.min(tile.prefXSize, size[0] * tile.zoom / 1000 - tile.x);
			int h = Math.min(tile.prefYSize, size[1] * tile.zoom / 1000 - tile.y);
			if (w <= 0 || h <= 0)
				return null;
			int[] pixels = pdf.renderPage(tile.page, tile.zoom, tile.x, tile.y, tile.rotation, false, false, new PDF.Size(w, h));
			bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.RGB_565);
			bitmaps.put(tile, bitmap);
		}
		return bitmap;
	}

	/**
	 * Bitmaps of the tiles not in the collection are no longer kept.
	 */
	public void setVisibleTiles(Collection<Tile> tiles) {
		// Removing keys through keySet removes their map entries; the bitmaps are only dropped
		// from the map here.
		bitmaps.keySet().retainAll(tiles);
	}
}
