/*
 * Runs the library's image download tasks from a real activity with native graphics, so downloaded
 * PNG and JPEG files are really decoded and their pixels can be sampled. ScaricaImmagini scales
 * images and keeps them in BitmapCache, ScaricaImmaginiProgressivo also saves the file under the
 * external cache and reports progress through a dialog and a ProgressBar, ScaricaImmaginiSicuro
 * saves under java.io.tmpdir, and FileDecoderAsyncTask decodes a local file. Most tests wait for
 * the view to get a drawable, then check its size, a sampled colour and what the listener
 * recorded.
 */
package peldatra.megalibreria.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import it.h3g.tremagazinetablet.Ambiente;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import peldatra.megalibreria.listener.OnFileDownloadedListener;
import peldatra.megalibreria.strumenti.CaricamentoProgressivoDialog;

/**
 * The library's image loaders, from a caller's activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaricaImmaginiTest {

	/**
	 * Each URL serves a different copertina.png under stubs/data/edicola; the tests tell them
	 * apart by the colour sampled.
	 */
	private static final String ROSSA = "http://webservice.example/file/tariffa/copertina.png";
	private static final String BLU = "http://webservice.example/file/riviste/novembre/copertina.png";
	private static final String VERDE = "http://webservice.example/file/riviste/settembre/copertina.png";
	/**
	 * Climbs above the host root with ../ segments, to check that the tasks that save files refuse
	 * a path outside their folder.
	 */
	private static final String FUORI = "http://webservice.example/../../../../fuori.png";

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	private Activity activity;
	/**
	 * Listener outcomes as "WxH" for a delivered bitmap or "no" when the task reports no image.
	 */
	private final List<String> esiti = new ArrayList<String>();
	private final OnImageDownloadedListener ascolta = new OnImageDownloadedListener() {
		public void onImageDownloaded(Bitmap b) {
			esiti.add(b.getWidth() + "x" + b.getHeight());
		}

		public void onImageNotDownloaded() {
			esiti.add("no");
		}
	};

	@Before
	public void setUp() throws Exception {
		// BitmapCache is a static singleton; clearing its instance field gives each test an empty
		// cache, so an image kept by one test cannot answer another.
		ReflectionHelpers.setStaticField(BitmapCache.class, "instance", null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private ImageView vista() {
		return new ImageView(activity);
	}

	private static Bitmap mostrata(final ImageView v) throws InterruptedException {
		Ambiente.aspetta(() -> v.getDrawable() != null);
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private static int colore(Bitmap b) {
		// Samples the pixel in the middle column a quarter of the way down, with alpha masked off,
		// so only the RGB value is compared.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 4) & 0xffffff;
	}

	@Test
	public void scaricaImmaginiRidimensionaETieneInCache() throws Exception {
		ImageView stretta = vista();
		// Asked for width 60, the task scales the image to 60 by 80, and the listener gets the
		// same bitmap.
		ScaricaImmagini larga60 = new ScaricaImmagini(activity, stretta, ROSSA, 60);
		larga60.setOnImageDownloaded(ascolta);
		larga60.execute();
		Bitmap rossa = mostrata(stretta);
		assertEquals(60, rossa.getWidth());
		assertEquals(80, rossa.getHeight());
		assertEquals(0xe30613, colore(rossa));
		assertEquals("60x80", esiti.get(0));

		ImageView schermo = vista();
		// With true the image is made as wide as the screen in pixels.
		new ScaricaImmagini(activity, schermo, BLU, true).execute();
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, mostrata(schermo).getWidth());
		assertEquals(0x009fe3, colore(mostrata(schermo)));

		// With the server stopped, ROSSA can only come from BitmapCache, and the cached copy keeps
		// the width of 60 it was scaled to.
		server.ferma();
		ImageView dallaCache = vista();
		new ScaricaImmagini(activity, dallaCache, ROSSA).execute();
		assertEquals(60, mostrata(dallaCache).getWidth());
	}

	@Test
	public void conRiciclaLaVistaTieneUnBitmapVivo() throws Exception {
		ImageView v = vista();
		ScaricaImmagini ricicla = new ScaricaImmagini(activity, v, VERDE);
		// With recycling on, the bitmap left on the view must still be usable, not recycled.
		ricicla.setRicicla(true);
		ricicla.execute();
		assertFalse(mostrata(v).isRecycled());
	}

	@Test
	public void laStessaVistaMostraLUltimoUrlChiesto() throws Exception {
		ImageView v = vista();
		new ScaricaImmagini(activity, v, ROSSA).execute();
		// Two downloads target the same view; the view must end up with VERDE, the URL asked for
		// last, whichever finishes last.
		new ScaricaImmagini(activity, v, VERDE).execute();
		// Waiting for both URLs in the cache makes sure the ROSSA task is done too before the
		// colour is checked.
		Ambiente.aspetta(() -> BitmapCache.getInstance().contains(ROSSA) && BitmapCache.getInstance().contains(VERDE));
		assertEquals(0x3aaa35, colore(mostrata(v)));
	}

	@Test
	public void progressivoSalvaNellaCacheMostraEAggiornaLaBarra() throws Exception {
		ImageView v = vista();
		ProgressBar barra = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		// With true the task shows a CaricamentoProgressivoDialog and the bar while downloading;
		// at the end the dialog is closed, the bar reads 100 and is hidden.
		ScaricaImmaginiProgressivo conDialog = new ScaricaImmaginiProgressivo(activity, v, BLU, true, barra);
		conDialog.setOnImageDownloaded(ascolta);
		conDialog.execute();
		CaricamentoProgressivoDialog dialog = (CaricamentoProgressivoDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, barra.getVisibility());
		assertEquals(0x009fe3, colore(mostrata(v)));
		assertFalse(dialog.isShowing());
		assertEquals(100, barra.getProgress());
		assertEquals(View.GONE, barra.getVisibility());
		// formattaUrl maps the URL to a file path, which must lie under the external cache's
		// immagini folder, compared through canonical paths so any .. segment is resolved, and
		// hold the whole served file.
		File salvata = new File(ScaricaImmaginiProgressivo.formattaUrl(activity, BLU));
		assertTrue(salvata.getCanonicalPath().startsWith(new File(activity.getExternalCacheDir(), "immagini").getCanonicalPath()));
		assertEquals(new File("stubs/data/edicola/riviste/novembre/copertina.png").length(), salvata.length());

		// Clears the recorded dialogs so the next check can show that false opens none.
		ShadowDialog.reset();
		ImageView senzaDialog = vista();
		new ScaricaImmaginiProgressivo(activity, senzaDialog, VERDE, false, null).execute();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0x3aaa35, colore(mostrata(senzaDialog)));
	}

	@Test
	public void progressivoSenzaVistaDiceCheNonHaMostrato() throws Exception {
		// With no view to show the image in, the task reports onImageNotDownloaded.
		ScaricaImmaginiProgressivo senzaVista = new ScaricaImmaginiProgressivo(activity, null, BLU, true, null);
		senzaVista.setOnImageDownloaded(ascolta);
		senzaVista.execute();
		Ambiente.aspetta(() -> esiti.size() == 1);
		assertEquals("no", esiti.get(0));
	}

	@Test
	public void progressivoAvvisaDellAvvioEDellAnnullamento() throws Exception {
		ScaricaImmaginiProgressivo progressivo = new ScaricaImmaginiProgressivo(activity, vista(), BLU, true, null);
		progressivo.setOnFileDownloadedListener(new OnFileDownloadedListener() {
			public void onDownloadStarted(CaricamentoProgressivoDialog dialog) {
				esiti.add("avviato " + dialog.isShowing());
			}

			public void onFileDownloaded() {
			}

			public void onDownloadError() {
			}
		});
		progressivo.setOnCancelListener(dialog -> esiti.add("annullato"));
		// onDownloadStarted sees the dialog already showing; cancelling it reaches the cancel
		// listener once the main looper is idled.
		progressivo.execute();
		((CaricamentoProgressivoDialog) ShadowDialog.getLatestDialog()).cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("avviato true", "annullato"), esiti);
	}

	@Test
	public void suFileLaTerzaVoltaMostraIlBitmapTenutoDallaSeconda() throws Exception {
		Bitmap[] mostrate = new Bitmap[3];
		// Three tasks on fresh views for the same URL: the second and third show the same Bitmap
		// object, so the third reuses the one the second kept instead of decoding again.
		for (int volta = 0; volta < 3; volta++) {
			ImageView v = vista();
			new ScaricaImmaginiSuFile(activity, v, VERDE).execute();
			mostrate[volta] = mostrata(v);
		}
		assertEquals(0x3aaa35, colore(mostrate[0]));
		assertSame(mostrate[1], mostrate[2]);
	}

	@Test
	public void progressivoRifiutaUnPercorsoFuoriDallaCache() throws Exception {
		// FUORI would resolve outside the cache folder, so the task reports no image and no file
		// exists at the path formattaUrl gives for it.
		ScaricaImmaginiProgressivo fuori = new ScaricaImmaginiProgressivo(activity, vista(), FUORI, false, null);
		fuori.setOnImageDownloaded(ascolta);
		fuori.execute();
		Ambiente.aspetta(() -> esiti.size() == 1);
		assertEquals("no", esiti.get(0));
		assertFalse(new File(ScaricaImmaginiProgressivo.formattaUrl(activity, FUORI)).exists());
	}

	@Test
	public void sicuroSalvaUnaVoltaSottoLaCache() throws Exception {
		String tmp = System.getProperty("java.io.tmpdir");
		// ScaricaImmaginiSicuro saves under java.io.tmpdir, so the property points at the
		// temporary folder for the test and is restored in finally.
		System.setProperty("java.io.tmpdir", cartella.getRoot().getPath());
		try {
			for (String url : new String[] { ROSSA, VERDE }) {
				ScaricaImmaginiSicuro sicuro = new ScaricaImmaginiSicuro(url);
				// rivelaEsistenzaUrl is false before the download and true straight after execute
				// returns, since execute does its work before returning.
				assertFalse(ScaricaImmaginiSicuro.rivelaEsistenzaUrl(url));
				sicuro.execute();
				assertTrue(ScaricaImmaginiSicuro.rivelaEsistenzaUrl(url));
			}
			// The file is stored below the folder as scheme, then host, then path.
			assertEquals(new File("stubs/data/edicola/tariffa/copertina.png").length(),
					new File(cartella.getRoot(), "http/webservice.example/file/tariffa/copertina.png").length());
			// A URL that climbs out of the folder is refused already in the constructor.
			assertThrows(IllegalArgumentException.class, () -> new ScaricaImmaginiSicuro(FUORI));

			// An error page, or a download that fails, leaves no file to be taken for the image.
			String mancante = "http://webservice.example/file/tariffa/mancante.png";
			// A missing page and a stopped server both make execute throw, and in each case
			// rivelaEsistenzaUrl stays false.
			assertThrows(IOException.class, () -> new ScaricaImmaginiSicuro(mancante).execute());
			assertFalse(ScaricaImmaginiSicuro.rivelaEsistenzaUrl(mancante));
			server.ferma();
			assertThrows(IOException.class, () -> new ScaricaImmaginiSicuro(BLU).execute());
			assertFalse(ScaricaImmaginiSicuro.rivelaEsistenzaUrl(BLU));
			// A climbing URL is reported as not present.
			assertFalse(ScaricaImmaginiSicuro.rivelaEsistenzaUrl("http://webservice.example/../../fuori.png"));
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
	}

	/**
	 * Writes a 400 by 200 JPEG of a single colour and, when orientamento is given, sets its EXIF
	 * orientation tag.
	 */
	private File jpeg(String nome, String orientamento) throws Exception {
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3aaa35);
		File f = new File(cartella.getRoot(), nome);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (orientamento != null) {
			ExifInterface exif = new ExifInterface(f.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientamento);
			exif.saveAttributes();
		}
		return f;
	}

	@Test
	public void decodificaPiccolaEGirataSecondoLExif() throws Exception {
		ImageView girata = vista();
		// Asked for 100, the untagged 400 by 200 file decodes to 200 by 100; the file tagged with
		// orientation 6 gives 100 by 200, the same decode turned a quarter.
		FileDecoderAsyncTask decodifica = new FileDecoderAsyncTask(activity, girata, jpeg("girata.jpg", "6"), 100);
		decodifica.setOnImageDownloaded(ascolta);
		decodifica.execute();
		Bitmap b = mostrata(girata);
		assertEquals(100, b.getWidth());
		assertEquals(200, b.getHeight());
		assertEquals("100x200", esiti.get(0));

		ImageView dritta = vista();
		new FileDecoderAsyncTask(activity, dritta, jpeg("dritta.jpg", null), 100).execute();
		assertEquals(200, mostrata(dritta).getWidth());
		assertEquals(100, mostrata(dritta).getHeight());
	}
}
