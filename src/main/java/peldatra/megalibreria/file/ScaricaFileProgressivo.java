package peldatra.megalibreria.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
 * Downloads urlDownload to pathDownload, and optionally a thumbnail, while a progress dialog is
 * shown. The Boolean result is true on failure, not on success.
 */
public class ScaricaFileProgressivo extends AsyncTask<Void, Integer, Boolean> {

	public static final int TIMEOUT = 10000;
	/**
	 * Read timeout in milliseconds, applied to each socket read once the connection is open.
	 * TIMEOUT covers only connection setup.
	 */
	public static final int TIMEOUT_SO = 7000; // Timeout in lettura delle
												// connessioni

	private static Drawable icon = null;

	private String urlDownload = "";
	private String urlThumb = "";
	private String pathDownload = "";
	private String pathThumb = "";
	private Activity activity = null;

	private CaricamentoProgressivoDialog caricamentoProgressivo = null;
	private OnCancelListener onCancelListener = null;
	private OnFileDownloadedListener onFileDownloadedListener = null;

	public ScaricaFileProgressivo(Activity activity, String urlDownload,
			String pathDownload) {
		this.urlDownload = urlDownload;
		this.pathDownload = pathDownload;
		this.activity = activity;
	}

	/**
	 * The thumbnail is fetched only when both urlThumb and pathThumb are non-empty. The
	 * three-argument constructor leaves them empty, so only the main file is saved.
	 */
	public ScaricaFileProgressivo(Activity activity, String urlDownload,
			String urlThumb, String pathDownload, String pathThumb) {
		this.urlDownload = urlDownload;
		this.urlThumb = urlThumb;
		this.pathDownload = pathDownload;
		this.pathThumb = pathThumb;
		this.activity = activity;
	}

	/**
	 * Metodo invocato prima dell'esecuzione del task. Esso viene invocato nel
	 * thread UI quindi gli aggiornamenti avverrano in modo sincrono
	 */
	@Override
	protected void onPreExecute() {

		// Crea le cartelle inesistenti per il download
		new File(
				pathDownload.substring(0, pathDownload.lastIndexOf("/")))
				.mkdirs();

		// As with pathDownload above, the parent folder is the text before the last "/", so
		// "/sdcard/app/doc.pdf" creates "/sdcard/app". A path without "/" makes substring throw.
		if (pathThumb.length() > 0)
			new File(pathThumb.substring(0, pathThumb.lastIndexOf("/"))).mkdirs();

		// Crea il dialog del caricamento
		caricamentoProgressivo = new CaricamentoProgressivoDialog(activity);
		caricamentoProgressivo
				.setCustomBackgroundResource(R.drawable.sfondo_barra);
		caricamentoProgressivo.setCustomTitle("Download in corso...");
		caricamentoProgressivo.setCustomTitleColor(Color.BLACK);
		caricamentoProgressivo
				.setCustomBackgroundBarDrawable(activity.getResources()
						.getDrawable(R.drawable.sfondo_barra_scorrimento));

		if (onCancelListener != null)
			caricamentoProgressivo.setOnCancelListener(onCancelListener);

		// The dialog is shown before onDownloadStarted, so the listener receives a dialog that is
		// already visible.
		caricamentoProgressivo.show();

		if (onFileDownloadedListener != null) {
			this.onFileDownloadedListener
					.onDownloadStarted(caricamentoProgressivo);
		}
	}

	/**
	 * Scarica il file e l'eventuale thumb in background. Restituisce true in
	 * caso di errore
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		// Any exception from either download ends here as true. The thumbnail is attempted only
		// after the main file has been fully written.
		try {
			// Salva il file
			salvaFile();

			// Salva la thumb
			if (urlThumb.length() > 0 && pathThumb.length() > 0)
				salvaThumb();

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Runs on the UI thread. If the dialog was cancelled, the download folder is deleted and no
	 * message is shown. The dialog is dismissed on every path.
	 */
	@Override
	protected void onPostExecute(Boolean result) {

		// Controlla se il caricamento è stato annullato
		if (!caricamentoProgressivo.isCaricamentoAnnullato()) {

			if (result) {
				// Errore durante il download
				final AlertDialog errore = new AlertDialog.Builder(activity)
						.create();
				errore.setTitle("Errore del download del file");
				errore.setMessage("Riprovare più tardi.");
				if (icon != null)
					errore.setIcon(icon);
				errore.setButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The folder is deleted only after the user taps OK, not when the error is
						// shown.
						errore.dismiss();

						// Rimuove la cartella di destinazione e il file
						// contenuto
						new CancellaDirectory(pathDownload).execute();
					}
				});
				errore.show();
			} else {
				// Documento scaricato
				File f = new File(pathDownload);
				// A false result only means no exception was thrown, so the file's existence is
				// checked again before reporting success.
				if (f.exists()) {

					// A listener replaces the centred toast; without one, the outcome is reported
					// by toast.
					if (onFileDownloadedListener == null) {
						Toast toast = Toast.makeText(activity,
								"Il file è stato scaricato correttamente",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						this.onFileDownloadedListener.onFileDownloaded();
					}

				} else {
					if (onFileDownloadedListener == null) {
						Toast toast = Toast.makeText(activity,
								"Errore nel download.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						onFileDownloadedListener.onDownloadError();
					}
				}
			}

		} else {
			// Cancella directory se il caricamento è stato annullato
			new CancellaDirectory(pathDownload).execute();
		}

		caricamentoProgressivo.dismiss();
	}

	/**
	 * Tiene traccia del download
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is the percentage computed in salvaFile/salvaThumb.
		caricamentoProgressivo.setProgress(values[0]);
	}

	private void salvaFile() throws Exception {

		byte data[] = new byte[256];
		long total = 0;
		int count;
		long lunghezza = 0;

		HttpParams parameters = new BasicHttpParams();

		// Imposta il timeout in millisecondi fino a cui attendere l'apertura di
		// una connessione verso un host
		HttpConnectionParams.setConnectionTimeout(parameters, TIMEOUT);

		// Imposta il timeout in millisecondi durante la lettura di dati di una
		// connessione aperta
		HttpConnectionParams.setSoTimeout(parameters, TIMEOUT_SO);

		HttpClient client = new DefaultHttpClient(parameters);
		HttpGet get = new HttpGet();
		get.setURI(new URI(urlDownload));
		HttpResponse response = client.execute(get);
		// HttpEntity reports a negative length when the server sends no size.
		lunghezza = response.getEntity().getContentLength();
		if (lunghezza <= 0) {
			// Dimensione non nota
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

				}
			});
		}

		InputStream inputStream = new BufferedInputStream(response.getEntity()
				.getContent());
		OutputStream outputStream = new FileOutputStream(new File(pathDownload));

		// Progress is bytes so far times 100 over the declared length, in long arithmetic: 512 of
		// 1024 bytes publishes 50. The body is read in 256-byte chunks.
		while ((count = inputStream.read(data)) != -1) {

			// Incrementa il numero di byte scaricati
			total += count;

			// Condivide in blocco principale il progresso del caricamento, se la dimensione e' nota
			if (lunghezza > 0)
				publishProgress((int) (total * 100 / lunghezza));

			outputStream.write(data, 0, count);
		}

		outputStream.flush();
		outputStream.close();
		inputStream.close();
		client.getConnectionManager().shutdown();
	}

	/**
	 * Same steps as salvaFile for urlThumb into pathThumb. total starts again from 0, so the same
	 * dialog bar restarts for the thumbnail.
	 */
	private void salvaThumb() throws Exception {

		// Costruisce il file di destinazione della thumb
		File outDownload = new File(pathThumb);

		byte data[] = new byte[256];
		long total = 0;
		int count;
		long lunghezza = 0;

		HttpParams parameters = new BasicHttpParams();

		// Imposta il timeout in millisecondi fino a cui attendere l'apertura di
		// una connessione verso un host
		HttpConnectionParams.setConnectionTimeout(parameters, TIMEOUT);

		// Imposta il timeout in millisecondi durante la lettura di dati di una
		// connessione aperta
		HttpConnectionParams.setSoTimeout(parameters, TIMEOUT_SO);

		HttpClient client = new DefaultHttpClient(parameters);
		HttpGet get = new HttpGet();
		get.setURI(new URI(urlThumb));
		HttpResponse response = client.execute(get);
		lunghezza = response.getEntity().getContentLength();
		if (lunghezza <= 0) {
			// Dimensione non nota
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

				}
			});
		}

		InputStream inputStream = new BufferedInputStream(response.getEntity()
				.getContent());
		OutputStream outputStream = new FileOutputStream(outDownload);

		while ((count = inputStream.read(data)) != -1) {

			// Incrementa il numero di byte scaricati
			total += count;

			// Condivide in blocco principale il progresso del caricamento, se la dimensione e' nota
			if (lunghezza > 0)
				publishProgress((int) (total * 100 / lunghezza));

			outputStream.write(data, 0, count);
		}

		outputStream.flush();
		outputStream.close();
		inputStream.close();
		client.getConnectionManager().shutdown();
	}

	/**
	 * Permette di impostare il listener sulla chiusura del dialog
	 * 
	 * @param onCancelListener
	 */
	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public void setOnFileDownloadedListener(
			OnFileDownloadedListener onFileDownloadedListener) {
		this.onFileDownloadedListener = onFileDownloadedListener;
	}

	public static Drawable getIcon() {
		return icon;
	}

	/**
	 * icon is static, so it is shared by the error dialogs of every later download, not just this
	 * instance.
	 */
	public static void setIcon(Drawable icon) {
		ScaricaFileProgressivo.icon = icon;
	}

}
