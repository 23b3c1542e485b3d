/*
 * Callbacks for image loading; FileDecoderAsyncTask calls onImageDownloaded with each bitmap it
 * shows.
 */
package peldatra.megalibreria.file;

import android.graphics.Bitmap;

public interface OnImageDownloadedListener
{
	public void onImageDownloaded(Bitmap b) ;
	public void onImageNotDownloaded () ;
}
