/*
 * Holds one cache entry: a softly held bitmap, which the collector may clear, with its access time
 * and priority.
 */
package peldatra.megalibreria.file;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class BitmapCacheValue
{
	public long millisAccessed ;
	public long priority ;
	public SoftReference<Bitmap> bitmap ;
	public BitmapCacheValue(SoftReference<Bitmap> bitmap, long millisAdded, long priority) {
		this.bitmap = bitmap;
		// The time the entry was added counts as its first access.
		this.millisAccessed = millisAdded;
		this.priority = priority ;
	}
}
