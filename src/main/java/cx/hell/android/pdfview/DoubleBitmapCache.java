/*
 * Keeps its own lazily made singleton, separate from the one BitmapCache.getInstance() returns, so
 * clearing one leaves the other's bitmaps in place.
 */
package cx.hell.android.pdfview;

import peldatra.megalibreria.file.BitmapCache;

/**
 * The joined two-page bitmaps of the landscape view, apart from the other cached bitmaps.
 */
public class DoubleBitmapCache extends BitmapCache {

	private static DoubleBitmapCache instance = null;

	private DoubleBitmapCache() {
	}

	public static synchronized DoubleBitmapCache getInstance() {
		if (instance == null)
			instance = new DoubleBitmapCache();
		return instance;
	}
}
