package it.welbevex.andlib.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import peldatra.megalibreria.file.OnImageDownloadedListener;

/**
 * This is the concrete ImageLoader.ImageInjector that allows to inject bitmap
 * inside ImageView
 * 
 */
public class BitmapInjector implements ImageLoader.ImageInjector<Bitmap> {

	/**
	 * This is the object that registers for the image downloaded event
	 */
	private OnImageDownloadedListener onImageDownloadedListener;

	/**
	 * @param onImageDownloadedListener
	 *            the onImageDownloadedListener to set
	 */
	public void setOnImageDownloadedListener(
			OnImageDownloadedListener onImageDownloadedListener) {
		// May be null; injection then only sets the bitmap.
		this.onImageDownloadedListener = onImageDownloadedListener;
	}

	/**
	 * @param imageView
	 *            the ImageView to set
	 * @param bitmap
	 *            the Bitmap that will be set in the ImageView and passed to
	 *            onImageDownloadedListener
	 * @see it.welbevex.andlib.image.ImageLoader.ImageInjector#injectInImageView(android.widget.ImageView,
	 *      java.lang.Object)
	 */
	@Override
	public void injectInImageView(ImageView imageView, Bitmap bitmap) {
		// A null bitmap is ignored: the view keeps what it showed, such as the loading drawable,
		// and the listener is not called.
		if (bitmap != null) {
			// We set the received Bitmap in the ImageView
			imageView.setImageBitmap(bitmap);

			// Here we have to inform someone about the new image
			if (this.onImageDownloadedListener != null) {
				// Called on the thread that calls injectInImageView. In ImageLoader that is the
				// Handler's thread.
				this.onImageDownloadedListener.onImageDownloaded(bitmap);
			}
		}
	}

}
