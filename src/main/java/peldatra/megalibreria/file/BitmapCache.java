/*
 * A process-wide map from a string key to an entry holding a SoftReference to the bitmap and its
 * access time, with every method under the lock. Entries stay in the map after the collector frees
 * their bitmap, until remove or clear.
 */
package peldatra.megalibreria.file;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache in memoria dei bitmap per chiave. I bitmap sono tenuti con SoftReference: il garbage
 * collector può liberarli e get restituisce allora null.
 */
public class BitmapCache
{
	private static BitmapCache instance = null;

	private final Map<String, BitmapCacheValue> cache = new HashMap<String, BitmapCacheValue>();

	/**
	 * Protected so that subclasses such as DoubleBitmapCache can keep their own instance.
	 */
	protected BitmapCache()
	{

	}

	public static synchronized BitmapCache getInstance()
	{
		if (instance == null)
			instance = new BitmapCache();
		return instance;
	}

	/**
	 * False also for a bitmap that the collector has already freed.
	 */
	public synchronized boolean contains(String chiave)
	{
		BitmapCacheValue valore = cache.get(chiave);
		return valore != null && valore.bitmap.get() != null;
	}

	/**
	 * Null per una chiave assente o per un bitmap già liberato.
	 */
	public synchronized Bitmap get(String chiave)
	{
		BitmapCacheValue valore = cache.get(chiave);
		if (valore == null)
			return null;
		// The access time is refreshed even when the bitmap has already been freed.
		valore.millisAccessed = System.currentTimeMillis();
		return valore.bitmap.get();
	}

	public synchronized void put(String chiave, Bitmap bitmap)
	{
		// A put on an existing key replaces its entry.
		cache.put(chiave, new BitmapCacheValue(new SoftReference<Bitmap>(bitmap), System.currentTimeMillis(), 0));
	}

	public synchronized void remove(String chiave)
	{
		cache.remove(chiave);
	}

	public synchronized void clear()
	{
		cache.clear();
	}
}
