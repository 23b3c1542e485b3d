/*
 * Drives the newsstand activity under Robolectric through downloading, reading and deleting the
 * latest issue. Each test checks the progress dialog, the files written in the issue's folder, the
 * button's drawable and the Intent handed to the reader. Every test opens the activity through
 * Ambiente, and the rule's server answers its requests unless serverLento replaces it with one
 * that stalls partway through a download. AsyncTasks run on the real thread pool, so tests poll
 * with Ambiente.aspetta for background work and idle the main looper for posted results. The
 * @After step releases any stalled response and waits for the pool to drain before stopping the
 * slow server.
 */
package it.h3g.tremagazinetablet;

import static it.h3g.tremagazinetablet.EdicolaActivityTest.pdf;
import static it.h3g.tremagazinetablet.EdicolaActivityTest.risorsa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import peldatra.megalibreria.strumenti.CaricamentoProgressivoDialog;

/**
 * Download, open and delete an issue from the newsstand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class ScaricaRivistaTest {

	/**
	 * Serves each test as a JUnit rule; serverLento calls ferma on it before starting its own
	 * server on port 80.
	 */
	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	private EdicolaActivity edicola;
	/**
	 * Where the latest issue's PDF is saved: some tests create it so the issue counts as
	 * downloaded, others check whether it exists and how long it is.
	 */
	private final File novembre = pdf(2011, 11, 103, "Magazine Novembre 2011");

	private final CountDownLatch chiudi = new CountDownLatch(1);
	private HttpServer lento;

	/**
	 * In place of the stand-in server: a PDF is answered with the first 64 KB of a 6 MB body, then
	 * the connection is held until chiudi counts down, and closed short; nothing else is found.
	 */
	private void serverLento() throws IOException {
		server.ferma();
		// A backlog of 0 lets the system choose its default.
		lento = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		lento.createContext("/", ex -> {
			// Any other path, such as the thumbnail, gets 404 with no body, which is what -1
			// means.
			if (!ex.getRequestURI().getPath().endsWith(".pdf")) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			// Declares 6 << 20 = 6,291,456 bytes but sends only 64 << 10 = 65,536, so the client
			// gets a partial file and later a body that closes short of its declared length.
			ex.sendResponseHeaders(200, 6 << 20);
			ex.getResponseBody().write(new byte[64 << 10]);
			// The flush pushes the first chunk to the client, so novembre.length() > 0 can come
			// true while the handler is still waiting.
			ex.getResponseBody().flush();
			try {
				chiudi.await();
			} catch (InterruptedException e) {
			}
			ex.getResponseBody().close();
		});
		lento.start();
	}

	/**
	 * Android runs the AsyncTasks of an app that targets SDK 12 or less on its thread pool, not one
	 * after another as Robolectric does.
	 */
	@Before
	public void esecutoreDiAndroid() {
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@After
	public void fermaServerLento() throws InterruptedException {
		// Releases any handler still held in chiudi.await; without this the active count below
		// would never reach zero.
		chiudi.countDown();
		// The tasks still under way end within this test.
		Ambiente.aspetta(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// Runs what those tasks posted to the main thread before the slow server is stopped.
		shadowOf(Looper.getMainLooper()).idle();
		if (lento != null) {
			// stop(0) closes at once without waiting for open exchanges.
			lento.stop(0);
		}
	}

	/**
	 * Pops the next started Intent, or returns null if there is none. Each call consumes one, so
	 * two calls see two different starts.
	 */
	private Intent lettore() {
		return shadowOf(edicola).getNextStartedActivity();
	}

	private void aspettaLaFine(final CaricamentoProgressivoDialog dialog) throws InterruptedException {
		// The hidden dialog marks the end of a download for the tests, whether the file was saved
		// or the download failed.
		Ambiente.aspetta(() -> !dialog.isShowing());
	}

	@Test
	public void senzaReteAvvisaENonScarica() throws Exception {
		edicola = Ambiente.apriEdicola().get();
		ConnectivityManager cm = (ConnectivityManager) edicola.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so the click must show the alert instead of
		// starting a download.
		shadowOf(cm).setActiveNetworkInfo(null);
		edicola.findViewById(R.id.edicola_ultima_pulsante).performClick();
		assertEquals("Non sei connesso a nessuna rete.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(ShadowDialog.getLatestDialog() instanceof CaricamentoProgressivoDialog);
		assertFalse(novembre.exists());
	}

	@Test
	public void scaricaConLaBarraSalvaEApreIlLettore() throws Exception {
		edicola = Ambiente.apriEdicola().get();
		edicola.findViewById(R.id.edicola_ultima_pulsante).performClick();
		CaricamentoProgressivoDialog dialog = (CaricamentoProgressivoDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Download in corso...", ((TextView) dialog.findViewById(R.id.mega_libreria_caricamento_custom_titolo)).getText().toString());
		aspettaLaFine(dialog);
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.mega_libreria_caricamento_custom_prog)).getProgress());
		// The saved PDF must be exactly as long as the served stub, so a truncated download fails
		// here.
		assertEquals(new File("stubs/data/edicola/riviste/novembre/rivista.pdf").length(), novembre.length());
		assertTrue(new File(novembre.getParentFile(), "thumb").length() > 0);
		// Once the file exists, the button switches from download to read.
		assertEquals(R.drawable.leggi_click, risorsa(edicola, R.id.edicola_ultima_pulsante));
		// A finished download opens the reader straight away with the issue title and the saved
		// file's Uri.
		Intent lettore = lettore();
		assertEquals(OpenFileActivity.class.getName(), lettore.getComponent().getClassName());
		assertEquals("Novembre 2011", lettore.getStringExtra("titolo"));
		assertEquals(Uri.fromFile(novembre), lettore.getData());

		// The rates image downloads a second PDF, with id EdicolaActivity.ID_TARIFFE, and opens it
		// with a title built from the issue's.
		edicola.findViewById(R.id.edicola_tariffe_immagine_click).performClick();
		aspettaLaFine((CaricamentoProgressivoDialog) ShadowDialog.getLatestDialog());
		assertEquals("Tariffario di Novembre 2011", lettore().getStringExtra("titolo"));
		assertTrue(pdf(2011, 11, EdicolaActivity.ID_TARIFFE, "Tariffe Novembre 2011").exists());
	}

	/**
	 * The latest issue's download from the slow server, under way with part of its file on disk.
	 */
	private CaricamentoProgressivoDialog scaricaAMeta() throws Exception {
		edicola = Ambiente.apriEdicola().get();
		// The slow server is swapped in after the activity is open, so only the download that
		// follows reaches it.
		serverLento();
		edicola.findViewById(R.id.edicola_ultima_pulsante).performClick();
		CaricamentoProgressivoDialog dialog = (CaricamentoProgressivoDialog) ShadowDialog.getLatestDialog();
		// A non-zero length shows the first 64 KB arrived and the task is now waiting on the held
		// connection.
		Ambiente.aspetta(() -> novembre.length() > 0);
		return dialog;
	}

	@Test
	public void erroreAMetaDownloadAvvisaSbloccaEOkToglieIlFile() throws Exception {
		CaricamentoProgressivoDialog dialog = scaricaAMeta();
		// Lets the handler close the body short of its declared length, which makes the download
		// fail.
		chiudi.countDown();
		aspettaLaFine(dialog);
		// The failure path must also restore the sensor orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, edicola.getRequestedOrientation());
		AlertDialog errore = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Errore del download del file", shadowOf(errore).getTitle());
		// The partial file must be gone after OK, the button must offer the download again, and no
		// reader may start.
		errore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ambiente.aspetta(() -> !novembre.exists());
		assertEquals(R.drawable.scarica_click, risorsa(edicola, R.id.edicola_ultima_pulsante));
		assertNull(lettore());
	}

	@Test
	public void annullareAMetaDownloadToglieIlFileETornaAScarica() throws Exception {
		CaricamentoProgressivoDialog dialog = scaricaAMeta();
		// Cancelling sets the flag at once while the task is still under way; the file disappears
		// later, hence the polling.
		dialog.cancel();
		assertTrue(dialog.isCaricamentoAnnullato());
		Ambiente.aspetta(() -> !novembre.exists());
		// Runs the main-thread side of the cancellation before the orientation and button are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, edicola.getRequestedOrientation());
		assertEquals(R.drawable.scarica_click, risorsa(edicola, R.id.edicola_ultima_pulsante));
		// Clicking again must not open the reader, since no file is left.
		edicola.findViewById(R.id.edicola_ultima_pulsante).performClick();
		assertNull(lettore());
	}

	@Test
	public void leggiApreLaRivistaGiaScaricata() throws Exception {
		// An empty file is enough for the issue to count as downloaded: no progress dialog appears
		// and the reader opens directly.
		novembre.createNewFile();
		File settembre = pdf(2011, 9, 101, "Magazine Settembre 2011");
		settembre.createNewFile();
		edicola = Ambiente.apriEdicola().get();
		edicola.findViewById(R.id.edicola_ultima_pulsante).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof CaricamentoProgressivoDialog);
		Intent lettore = lettore();
		assertEquals("Novembre 2011", lettore.getStringExtra("titolo"));
		assertEquals(Uri.fromFile(novembre), lettore.getData());

		Gallery galleria = (Gallery) edicola.findViewById(R.id.edicola_galleria);
		// Clicking the gallery's selected item, at position 0, opens the earlier issue.
		galleria.performItemClick(galleria.getSelectedView(), 0, 0);
		lettore = lettore();
		assertEquals("Settembre 2011", lettore.getStringExtra("titolo"));
		assertEquals(Uri.fromFile(settembre), lettore.getData());
	}

	@Test
	public void tenerePremutoCancellaSoloDopoSi() throws Exception {
		novembre.createNewFile();
		edicola = Ambiente.apriEdicola().get();
		// Held down and then released: the release opens no issue.
		View leggi = edicola.findViewById(R.id.edicola_ultima_pulsante);
		// A down and an up one second apart, with the looper run in between so the long-press
		// callback fires.
		long t = SystemClock.uptimeMillis();
		leggi.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		leggi.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press consumed the gesture, so the up opens nothing and only the delete
		// question appears.
		assertNull(lettore());
		AlertDialog domanda = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stai per cancellare la rivista.", shadowOf(domanda).getTitle());
		assertEquals("Sei sicuro?", shadowOf(domanda).getMessage().toString());
		// No keeps the file.
		domanda.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(novembre.exists());

		// The image beside the button takes a long click too. Yes removes the whole issue folder,
		// not only the PDF.
		edicola.findViewById(R.id.edicola_ultima_immagine_click).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion finishes off the main thread, and the toast marks its end.
		Ambiente.aspetta(() -> "Rivista cancellata con successo.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(novembre.getParentFile().exists());
		assertEquals(R.drawable.scarica_click, risorsa(edicola, R.id.edicola_ultima_pulsante));
	}

	@Test
	public void tenerePremutoUnaRivistaNonScaricataNonFaNulla() throws Exception {
		edicola = Ambiente.apriEdicola().get();
		Gallery galleria = (Gallery) edicola.findViewById(R.id.edicola_galleria);
		AdapterView.OnItemLongClickListener lungo = galleria.getOnItemLongClickListener();
		// The listener is called directly while no issue is downloaded, and it must not ask for
		// deletion.
		lungo.onItemLongClick(galleria, galleria.getSelectedView(), 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
