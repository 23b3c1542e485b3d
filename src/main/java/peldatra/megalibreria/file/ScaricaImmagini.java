/*
 * Loads one bitmap into an ImageView on a background thread. The bitmap comes from BitmapCache
 * when present and usable; otherwise it is fetched with an HTTP GET, scaled when resize is set,
 * and cached under its url. onPreExecute must run first: it records the url in UrlCache under the
 * view's key and clears the view. onPostExecute shows the result only if that record still holds
 * this url, then notifies the optional listener.
 */
package peldatra.megalibreria.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.lang.ref.SoftReference;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ScaricaImmagini extends AsyncTask<Void, Void, Bitmap> {

	/**
	 * Connection timeout in milliseconds; the next constant is the read timeout, both passed to
	 * HttpConnectionParams in aggiungi.
	 */
	private static final int TIMEOUT_IMG = 6000;
	private static final int TIMEOUT_SO_IMG = 4000; // Timeout in lettura delle
													// connessioni

	private OnImageDownloadedListener onImageDownloaded;
	private String url = "";
	/**
	 * The view is held only through a soft reference, so the task does not keep it reachable on
	 * its own.
	 */
	private SoftReference<ImageView> ivr = null;
	private boolean resize = false;
	private boolean scarica = true;
	private int width = 0;
	/**
	 * Screen width in pixels, used as the target width when resize is set and width is 0.
	 */
	private int displayWidth = 0;
	
	/**
	 * Off by default; enabled through setRicicla, which must be called before execute for
	 * onPreExecute to see it.
	 */
	private boolean ricicla = false;

	public ScaricaImmagini(final Context context, final ImageView iv,
			final View alone, final String url) {
		// resize and width are still their defaults here (false and 0), so this form never scales
		// the image.
		init(context, iv, alone, url, resize, width);
	}

	public ScaricaImmagini(final Context context, final ImageView iv,
			final View alone, final String url, final int width) {
		// Passing a width forces resize on; a width of 0 still scales to the screen width.
		init(context, iv, alone, url, true, width);
	}

	public ScaricaImmagini(final Context context, final ImageView iv,
			final View alone, final String url, final boolean resize) {
		init(context, iv, alone, url, resize, width);
	}

	public ScaricaImmagini(final Context context, final ImageView iv,
			final String url) {
		init(context, iv, null, url, resize, width);
	}

	public ScaricaImmagini(final Context context, final ImageView iv,
			final String url, final int width) {
		init(context, iv, null, url, true, width);
	}

	public ScaricaImmagini(final Context context, final ImageView iv,
			final String url, final boolean resize) {
		init(context, iv, null, url, resize, width);
	}

	/**
	 * Inizializza il gestore
	 * 
	 * @param iv
	 * @param url
	 */
	private void init(final Context context, final ImageView iv,
			final View alone, String url, final boolean resize, final int width) {
		this.url = url;
		this.resize = resize;
		this.width = width;

		// Ricava la larghezza dello schermo
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		displayWidth = display.getWidth();

		// An empty url leaves scarica false and ivr null, so the task downloads nothing and
		// reports onImageNotDownloaded to the listener.
		if (!url.equalsIgnoreCase("")) {
			scarica = true;
			ivr = new SoftReference<ImageView>(iv);
		} else
			scarica = false;
	}

	/**
	 * Registra l'url per la view e ne azzera l'immagine
	 */
	protected void onPreExecute() {

		if (ivr != null && ivr.get() != null) {
			ImageView iv = ivr.get();
			// Records the latest url requested for this view, keyed by UrlCache.chiave(iv).
			// onPostExecute sets the bitmap only if it still matches, so a reused view does not
			// get an older task's image.
			UrlCache.getInstance().put(UrlCache.chiave(iv), url);

			try {
				
				// With ricicla, the bitmap the view let go of is recycled; one still cached is
				// downloaded again (see doInBackground).
				Bitmap vecchia = iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
				iv.setImageDrawable(null);
				if (ricicla && vecchia != null) vecchia.recycle();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onPreExecute();
	}

	/**
	 * Recupera l'immagine dalla cache o la scarica in background
	 */
	protected Bitmap doInBackground(Void... params) {

		Bitmap bit = null;

		if (scarica) {
			try {
				// A cache miss downloads directly. A cached entry that is null or already recycled
				// is downloaded again and replaces the stale entry.
				if (!BitmapCache.getInstance().contains(url)) {
					bit = aggiungi();
				} else {
					bit = BitmapCache.getInstance().get(url);

					if (bit == null || bit.isRecycled()) {
						bit = aggiungi();

						BitmapCache.getInstance().remove(url);
						BitmapCache.getInstance().put(url, bit);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure returns a null bitmap; the gc request frees memory after a failed
				// decode.
				System.gc();
			}
		}

		return bit;
	}

	@Override
	protected void onPostExecute(Bitmap result) {

		if (result != null && ivr != null) {
			ImageView iv = ivr.get();
			try {
				// The comparison ignores case, so a later request for the same url with different
				// casing still counts as current.
				if (UrlCache.getInstance().getLastUrl(UrlCache.chiave(iv))
						.equalsIgnoreCase(url)) {

					iv.setImageBitmap(result);

					if (onImageDownloaded != null) {
						onImageDownloaded.onImageDownloaded(result);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (result == null && onImageDownloaded != null) {
			onImageDownloaded.onImageNotDownloaded();
		}
	}

	private Bitmap aggiungi() {
		Bitmap bit = null;

		HttpParams parameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(parameters, TIMEOUT_IMG);
		HttpConnectionParams.setSoTimeout(parameters, TIMEOUT_SO_IMG);
		HttpClient connessione = new DefaultHttpClient(parameters);

		HttpGet metodoInvio = new HttpGet();

		try {
			metodoInvio.setURI(new URI(url));

			HttpResponse esito = connessione.execute(metodoInvio);

			BufferedInputStream bis = new BufferedInputStream(esito.getEntity()
					.getContent());

			// If decoding yields null and resize is set, the size arithmetic below throws; the
			// catch then makes the method return null.
			bit = BitmapFactory.decodeStream(bis);
			bis.close();
			connessione.getConnectionManager().shutdown();

			int newWidth = 0;
			int newHeight = 0;

			if (resize && width == 0) {

				newWidth = displayWidth;
				// Keeps the aspect ratio with integer division. For example, an 800x600 bitmap on
				// a 480-pixel screen becomes 480x360 (600*480/800).
				newHeight = bit.getHeight() * newWidth / bit.getWidth();

				// Ridimensiona l'immagine
				bit = Bitmap.createScaledBitmap(bit, newWidth, newHeight, true);

			} else if (resize) {

				newWidth = width;
				newHeight = bit.getHeight() * newWidth / bit.getWidth();

				// Ridimensiona l'immagine
				bit = Bitmap.createScaledBitmap(bit, newWidth, newHeight, true);
			}

			// The bitmap is stored already scaled, so a later cache hit for the same url returns
			// the scaled copy.
			BitmapCache.getInstance().put(url, bit);

		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
		}

		return bit;
	}

	public OnImageDownloadedListener getOnImageDownloaded() {
		return onImageDownloaded;
	}

	public void setOnImageDownloaded(OnImageDownloadedListener onImageDownloaded) {
		this.onImageDownloaded = onImageDownloaded;
	}

	public void setRicicla( boolean ricicla )
	{
		this.ricicla = ricicla;
	}
	
}
