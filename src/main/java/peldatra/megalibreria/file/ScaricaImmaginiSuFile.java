/*
 * Loads an image into an ImageView in the background, keeping a copy as a JPEG file in a cache
 * directory and the decoded bitmap in BitmapCache. formattaUrl maps the remote URL to a local path
 * under that directory, and onPreExecute records that path as the view's latest request in
 * UrlCache. doInBackground decodes the file if it is present, or else downloads and saves it.
 * onPostExecute sets the bitmap only if the view still waits for the same path, and reports the
 * result to the listener.
 */
package peldatra.megalibreria.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import debugger.MyDebugger;

import it.welbevex.andlib.net.NetUtility;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class ScaricaImmaginiSuFile extends AsyncTask<Void, Void, Bitmap> {

	public static final String CACHE_DIR = "/immagini";
	private static final int TIMEOUT_IMG = 12000;
	private static final int TIMEOUT_SO_IMG = 8000;
	private static File cache = null;
	private SoftReference<ImageView> ivr = null;
	private boolean resize = false;
	private int width = 0;
	private int displayWidth = 0;
	private OnImageDownloadedListener onImageDownloaded;
	private String pathLocale = "";
	private String pathRemoto = "";

	/**
	 * Shows the image at its decoded size; width is still 0 here, so no scaling applies.
	 */
	public ScaricaImmaginiSuFile(final Context context, final ImageView iv, final String pathRemoto) {

		init(context, iv, pathRemoto, false, width);

	}
	
	/**
	 * Scales to the given width; a width of 0 falls back to the display width in createBitmap.
	 */
	public ScaricaImmaginiSuFile(final Context context, final ImageView iv, final String pathRemoto, final int width) {
		
		init(context, iv, pathRemoto, true, width);

	}
	
	/**
	 * With resize true the image is scaled to the display width, since width is 0.
	 */
	public ScaricaImmaginiSuFile(final Context context, final ImageView iv, final String pathRemoto, final boolean resize) {

		init(context, iv, pathRemoto, resize, width);

	}
	
	/**
	 * The local path is computed at once, so formattaUrl's IllegalArgumentException for a path
	 * outside the cache is thrown from the constructor. The view is held through a SoftReference
	 * so that a pending task does not keep it alive.
	 */
	private void init(final Context context, final ImageView iv, final String pathRemoto, final boolean resize, final int width){
		
		this.resize = resize;
		this.width = width;
		this.pathRemoto = pathRemoto;
		this.pathLocale = formattaUrl(context, this.pathRemoto);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		ivr = new SoftReference<ImageView>(iv);
	}
	
	@Override
	protected void onPreExecute() {

		// Records this path as the latest request for the view, keyed by UrlCache.chiave.
		// onPostExecute uses it to drop a result after the view has been reused for another image.
		if (ivr != null && ivr.get() != null) {

			ImageView iVV = ivr.get();
			UrlCache.getInstance().put(UrlCache.chiave(iVV), pathLocale);

		}
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(final Void... params) {

		File file = null;
		Bitmap bit = null;

		file = new File(pathLocale);

		try {

			if (file.exists()) {

				// BitmapCache is keyed by the remote URL, not the local path. A cached bitmap that
				// is null or recycled is decoded again and replaces the entry.
				if (!BitmapCache.getInstance().contains(pathRemoto)) {
					MyDebugger.print("NON IN CACHE: " + file.getAbsolutePath());
					bit = createBitmap(file);
					BitmapCache.getInstance().put(pathRemoto, bit);
				} else {

					MyDebugger.print("IN CACHE: " + file.getAbsolutePath());
					bit = BitmapCache.getInstance().get(pathRemoto);

					if (bit == null || bit.isRecycled()) {
						MyDebugger.print("RICICLATA: " + file.getAbsolutePath());
						bit = createBitmap(file);
						BitmapCache.getInstance().remove(pathRemoto);
						BitmapCache.getInstance().put(pathRemoto, bit);
					}

				}

			} else {

				MyDebugger.print("NO FILE: " + file.getAbsolutePath());
				// A missing file means a fresh download, which is saved so that the next run takes
				// the branch above.
				bit = NetUtility.loadBitmapfromUrl(pathRemoto);
				salvaBitmap(bit, file);

			}
			
			if(bit == null){
				file.delete();
				MyDebugger.print("IMPOSSIBILE");
			}

		} catch (Exception e) {
			new CancellaDirectory(file.getAbsolutePath()).execute();
			System.gc();
			e.printStackTrace();
			MyDebugger.print("ERRORE " + e.getMessage());

		}

		return bit;
	}

	@Override
	protected void onPostExecute(final Bitmap result) {

		if (ivr != null) {

			ImageView iv = ivr.get();

			if (result != null) {
				try {

					// Only the task whose path matches the view's latest request may set the
					// image, so an older task for a reused view stops here without calling the
					// listener. If the view has been collected, iv is null and the resulting
					// exception goes to the catch below.
					if (UrlCache.getInstance().getLastUrl(UrlCache.chiave(iv)).equalsIgnoreCase(pathLocale)) {

						iv.setImageBitmap(result);
						if (onImageDownloaded != null)
							onImageDownloaded.onImageDownloaded(result);
					}
				} catch (Exception e) {

					MyDebugger
							.print("Error downloading image - catch - "
									+ pathLocale);
					if (onImageDownloaded != null)
						onImageDownloaded.onImageNotDownloaded();

					e.printStackTrace();
				}
			} else {
				MyDebugger.print("Error downloading image - result - "
						+ pathLocale);
				if (onImageDownloaded != null)
					onImageDownloaded.onImageNotDownloaded();

			}

		} else {
			MyDebugger.print("Error downloading image - ivr - " + pathLocale);
			if (onImageDownloaded != null)
				onImageDownloaded.onImageNotDownloaded();

		}

	}

	private void salvaBitmap(final Bitmap bitmap, final File f) throws Exception  {
		
		FileOutputStream fos = new FileOutputStream(f);
		// Re-encodes the downloaded bitmap as JPEG at quality 90; later runs decode this file
		// rather than the bytes received.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();

	}

	/**
	 * Null until formattaUrl has run at least once.
	 */
	public static File getCacheDir() {
		return cache;
	}

	public OnImageDownloadedListener getOnImageDownloaded() {
		return onImageDownloaded;
	}

	public void setOnImageDownloaded(final OnImageDownloadedListener onImageDownloaded) {
		this.onImageDownloaded = onImageDownloaded;
	}
	
	private Bitmap createBitmap(final File file) throws Exception  {

		Bitmap bit = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// No subsampling, and a 64 KB scratch buffer for the decoder.
		options.inSampleSize = 1;
		options.inTempStorage = new byte[64 * 1024];
		options.inPurgeable = true;

		FileInputStream fis;

		fis = new FileInputStream(file);

		FileDescriptor fd = fis.getFD();

		if (fd.valid()) {
			bit = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
		} else {
			bit = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		}
		fis.close();

		// Scaling keeps the aspect ratio using integer division: width 300 on a 600x400 bitmap
		// gives height 300*400/600 = 200.
		if (resize && width == 0) {
			int w = displayWidth;
			int h = w * bit.getHeight() / bit.getWidth();
			bit = Bitmap.createScaledBitmap(bit, w, h, true);
		} else if(resize){
			int w = width;
			int h = w * bit.getHeight() / bit.getWidth();
			bit = Bitmap.createScaledBitmap(bit, w, h, true);
		}

		return bit;
	}
	
	/**
	 * Uses the same mapping as ScaricaImmaginiSicuro: colons, '?' and '%' are removed, the part
	 * before the last slash becomes directories under the cache, and the rest becomes the file
	 * name. The external cache is used when available, otherwise the internal one, and the static
	 * cache field is reset on every call.
	 */
	public static String formattaUrl(final Context context, final String id){

		
		String newId;
		String nome;
		File container;
		
		if (context.getExternalCacheDir() != null) {
            cache = new File(context.getExternalCacheDir().getAbsolutePath() + CACHE_DIR);
        } else {
            cache = new File(context.getCacheDir().getAbsolutePath() + CACHE_DIR);
        }
		
		newId = "" + id;
		newId = newId.replaceAll(":", "");
		for (int i = 0; i < newId.length(); i++) {
			if (newId.charAt(i) == '?' || newId.charAt(i) == '%') {
				newId = newId.substring(0, i) + newId.substring(i + 1);
			}
		}
		
		container = new File(cache + "/" + newId.substring(0, newId.lastIndexOf("/")));
		
		nome = id.substring(newId.lastIndexOf("/") + 2);
		nome = nome.replaceAll(":", "");

		for (int i = 0; i < nome.length(); i++) {
			if (nome.charAt(i) == '?' || nome.charAt(i) == '%') {
				nome = nome.substring(0, i) + nome.substring(i + 1);
			}
		}
		
		if (!interno(container) || !interno(new File(container + "/" + nome))) {
			throw new IllegalArgumentException("Percorso non valido: " + id);
		}
		container.mkdirs();
		
		return container + "/" + nome;
	}
	
	/**
	 * Resolves both paths canonically and accepts only the cache root or paths below it; an I/O
	 * failure counts as outside.
	 */
	private static boolean interno(final File f) {
		try {
			String base = cache.getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
