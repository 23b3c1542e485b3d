package peldatra.megalibreria.file;

import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import debugger.MyDebugger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import peldatra.megalibreria.R;
import peldatra.megalibreria.listener.OnFileDownloadedListener;
import peldatra.megalibreria.strumenti.CaricamentoProgressivoDialog;

/**
 * Saves the image to a file under the cache directory, decodes it, keeps it in BitmapCache under
 * the remote url and shows it in the view. Progress goes to the dialog (shown only if
 * mostraCaricamento) and to the optional ProgressBar.
 */
public class ScaricaImmaginiProgressivo extends
		AsyncTask<Void, Integer, Bitmap> {

	/**
	 * Appended to the external cache dir, or to the internal one when getExternalCacheDir()
	 * returns null.
	 */
	public static final String CACHE_DIR = "/immagini";

	private static final int TIMEOUT_IMG = 12000;
	private static final int TIMEOUT_SO_IMG = 8000; // Timeout in lettura delle
													// connessioni

	private static File cache = null; // Directory cache

	private OnImageDownloadedListener onImageDownloaded;

	private SoftReference<ImageView> ivr = null;
	private Context context = null;

	private String pathLocale = ""; // Path del file nella directory cache
	private String pathRemoto = ""; // Url completo come in remoto

	// Variabili relative a gestore del caricamento che si basano sul metodo
	// onProgressUpdate
	private CaricamentoProgressivoDialog caricamentoProgressivo = null;
	private OnCancelListener onCancelListener = null;
	private OnFileDownloadedListener onFileDownloadedListener = null;

	private boolean mostraCaricamento = false;

	private ProgressBar pb;
	
	/**
	 * Crea un nuovo oggetto per il download progressivo dell'immagine
	 * 
	 * @param context
	 *            L'istanza dell'activity dove verrà scaricata l'immagine
	 * @param iv
	 *            La view che contiene l'immagine
	 * @param urlDownload
	 *            L'url dell'immagine
	 * @param mostraCaricamento
	 *            Se mostrare o meno la bara di caricamento
	 */
	public ScaricaImmaginiProgressivo(final Context context,
			final ImageView iv, final String urlDownload,
			final boolean mostraCaricamento, final ProgressBar pb) {

		this.mostraCaricamento = mostraCaricamento;
		this.pb = pb;

		this.pathRemoto = urlDownload;

		// formattaUrl also sets the static cache directory that isInCache checks, so it must run
		// before salvaFile.
		this.pathLocale = formattaUrl(context, urlDownload);
		
		this.context = context;

		ivr = new SoftReference<ImageView>(iv);
	}

	/**
	 * Registra il path per la view e prepara il dialog di caricamento
	 */
	protected void onPreExecute() {

		if (ivr != null && ivr.get() != null) {
			ImageView iv = ivr.get();

			// Keyed by the local path, not the remote url; onPostExecute compares against
			// pathLocale.
			UrlCache.getInstance().put(UrlCache.chiave(iv), pathLocale);

			// Costruisce il dialog
			caricamentoProgressivo = new CaricamentoProgressivoDialog(context);
			caricamentoProgressivo
					.setCustomBackgroundResource(R.drawable.sfondo_barra);
			caricamentoProgressivo.setCustomTitle("Download in corso...");
			caricamentoProgressivo.setCustomTitleColor(Color.BLACK);

			Drawable branding = context.getResources().getDrawable(
					R.drawable.sfondo_barra_scorrimento);

			caricamentoProgressivo.setCustomBackgroundBarDrawable(branding);

			if (onCancelListener != null) {
				caricamentoProgressivo.setOnCancelListener(onCancelListener);
			}

			// The dialog is built even when it is not shown; without a view there is none, and
			// onProgressUpdate and onPostExecute go on without it.
			if (mostraCaricamento) {
				caricamentoProgressivo.show();
			}

			if (onFileDownloadedListener != null) {
				onFileDownloadedListener
						.onDownloadStarted(caricamentoProgressivo);
			}

			if( pb!=null ) pb.setVisibility(View.VISIBLE);
		}

		super.onPreExecute();
	}

	/**
	 * Scarica l'immagine su disco in background e ne costruisce il bitmap
	 */
	protected Bitmap doInBackground(Void... params) {

		Bitmap bit = null;
		File file = new File(pathLocale);

		// The bitmap is decoded from the saved file, not from the stream. It is cached under
		// pathRemoto while views match on pathLocale.
		try {
			// Salva il file
			salvaFile();

			// Trasforma in Bitmap
			bit = createBitmap(file);

			// Memorizza in cache a livello RAM
			BitmapCache.getInstance().put(pathRemoto, bit);

		} catch (Exception e) {
			System.gc();
			e.printStackTrace();
			System.out.println("ERRORE " + e.getMessage());
		}

		return bit;
	}

	/**
	 * Al cambiamento di progress...
	 */
	protected void onProgressUpdate(Integer... values) {

		if (caricamentoProgressivo != null)
			caricamentoProgressivo.setProgress(values[0]);

		if( pb!=null ) pb.setProgress(values[0]);
	}

	/**
	 * After a cancel neither the view nor the listener is notified. Otherwise every failure path
	 * calls onImageNotDownloaded.
	 */
	@Override
	protected void onPostExecute(Bitmap result) {

		// Controlla se il caricamento è stato annullato
		if (caricamentoProgressivo == null || !caricamentoProgressivo.isCaricamentoAnnullato()) {

			if (ivr != null) {
				ImageView iv = ivr.get();

				if (result != null) {
					try {

						// A newer request for the same view replaces the path, so an older task
						// that finishes later leaves the view alone.
						if (UrlCache.getInstance().getLastUrl(UrlCache.chiave(iv))
								.equalsIgnoreCase(pathLocale)) {
							iv.setImageBitmap(result);

							if (onImageDownloaded != null) {
								onImageDownloaded.onImageDownloaded(result);
							}
						}

					} catch (Exception e) {

						MyDebugger.print("Error downloading image - catch - "
								+ pathLocale);

						if (onImageDownloaded != null) {
							onImageDownloaded.onImageNotDownloaded();
						}

						e.printStackTrace();
					}
				} else {

					MyDebugger.print("Error downloading image - result - "
							+ pathLocale);

					if (onImageDownloaded != null) {
						onImageDownloaded.onImageNotDownloaded();
					}
				}
			} else {
				MyDebugger.print("Error downloading image - ivr - "
						+ pathLocale);

				if (onImageDownloaded != null) {
					onImageDownloaded.onImageNotDownloaded();
				}
			}
		}

		if (caricamentoProgressivo != null)
			caricamentoProgressivo.dismiss();
		if( pb!=null ) pb.setVisibility(View.GONE);
	}

	private void salvaFile() throws Exception {

		byte data[] = new byte[256];
		long total = 0;
		int count;
		long lunghezza = 0;

		HttpParams parameters = new BasicHttpParams();

		// Imposta il timeout in millisecondi fino a cui attendere l'apertura di
		// una connessione verso un host
		HttpConnectionParams.setConnectionTimeout(parameters, TIMEOUT_IMG);

		// Imposta il timeout in millisecondi durante la lettura di dati di una
		// connessione aperta
		HttpConnectionParams.setSoTimeout(parameters, TIMEOUT_SO_IMG);

		HttpClient client = new DefaultHttpClient(parameters);
		HttpGet get = new HttpGet();
		get.setURI(new URI(pathRemoto));
		HttpResponse response = client.execute(get);
		lunghezza = response.getEntity().getContentLength();

		// The destination must resolve inside the cache directory. A url whose cleaned path would
		// leave it, for example through "..", is refused before anything is written.
		File destinazione = new File(pathLocale);
		if (!isInCache(destinazione)) {
			throw new IOException("Percorso non valido: " + pathLocale);
		}

		InputStream inputStream = new BufferedInputStream(response.getEntity()
				.getContent());

		OutputStream outputStream = new FileOutputStream(destinazione);

		// The streams and the connection are closed whether the copy ends or fails.
		try {
			while ((count = inputStream.read(data)) != -1) {

				// Incrementa il numero di byte scaricati
				total += count;

				// Condivide in blocco principale il progresso del caricamento; a body of unknown
				// length shows none
				if (lunghezza > 0)
					publishProgress((int) (total * 100 / lunghezza));

				outputStream.write(data, 0, count);
			}

			outputStream.flush();
		} finally {
			outputStream.close();
			inputStream.close();
			client.getConnectionManager().shutdown();
		}
	}

	public static File getCacheDir() {
		return cache;
	}

	/**
	 * Canonical paths resolve ".." and symlinks. Comparing with base plus separator stops a
	 * sibling like ".../immagini2" from matching ".../immagini". Returns false until formattaUrl
	 * has set cache.
	 */
	private static boolean isInCache(File file) {
		if (cache == null) {
			return false;
		}
		try {
			String base = cache.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public OnImageDownloadedListener getOnImageDownloaded() {
		return onImageDownloaded;
	}

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public void setOnFileDownloadedListener(
			OnFileDownloadedListener onFileDownloadedListener) {
		this.onFileDownloadedListener = onFileDownloadedListener;
	}

	public void setOnImageDownloaded(OnImageDownloadedListener onImageDownloaded) {
		this.onImageDownloaded = onImageDownloaded;
	}

	/**
	 * Costruisce il bitmap di un file
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	private Bitmap createBitmap(final File file) throws Exception {

		// Full resolution (sample size 1) with a 64 KB decode buffer. inPurgeable lets the system
		// reclaim the pixel memory.
		BitmapFactory.Options optShow = new BitmapFactory.Options();
		optShow.inSampleSize = 1;
		optShow.inTempStorage = new byte[65536];
		optShow.inPurgeable = true;

		final FileInputStream fis = new FileInputStream(file);
		FileDescriptor fd = fis.getFD();
		Bitmap bit = null;

		// Decodes through the open descriptor when it is valid, otherwise by absolute path.
		if (fd.valid())
			bit = BitmapFactory.decodeFileDescriptor(fis.getFD(), null,
					optShow);
		else
			bit = BitmapFactory.decodeFile(file.getAbsolutePath(), optShow);
		fis.close();

		return bit;
	}

	public static String formattaUrl(Context context, String url) {

		// Costruisce la directory cache
		if (context.getExternalCacheDir() != null) {
			cache = new File(context.getExternalCacheDir().getAbsolutePath()
					+ CACHE_DIR);
		} else {
			cache = new File(context.getCacheDir().getAbsolutePath()
					+ CACHE_DIR);
		}

		String newId = "" + url;

		// Rimuove i caratteri ":" presenti sull'url remoto
		newId = newId.replaceAll(":", "");

		// Cicla per eliminare i caratteri "%" e "?"
		for (int i = 0; i < newId.length(); i++) {

			if (newId.charAt(i) == '?' || newId.charAt(i) == '%') {
				newId = newId.substring(0, i) + newId.substring(i + 1);
			}
		}

		// File di destinazione
		File cacheContainer = new File(cache + "/"
				+ newId.substring(0, newId.lastIndexOf("/")));
		// Folders are created only inside the cache directory; a path outside it is later refused
		// by salvaFile.
		if (isInCache(cacheContainer)) {
			cacheContainer.mkdirs();
		}

		// Nome del file
		newId = url.substring(newId.lastIndexOf("/") + 2);
		newId = newId.replaceAll(":", "");

		// Cicla per eliminare i caratteri "%" e "?"
		for (int i = 0; i < newId.length(); i++) {

			if (newId.charAt(i) == '?' || newId.charAt(i) == '%') {
				newId = newId.substring(0, i) + newId.substring(i + 1);
			}
		}

		String pathLocale = cacheContainer + "/" + newId;

		return pathLocale;
	}
}
