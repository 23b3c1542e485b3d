/*
 * Robolectric tests for how ImageBlock loads its image. A block built with a URL must start with
 * no height. Once its bitmap has arrived, it must report the image's size through getH() and the
 * image's box, invalidate the view it was given, keep the alignment from its ImageFormat and leave
 * a copy of the file in the external cache. A second test requires that a block built after
 * server.ferma() leaves no cached file. It also requires that a new block with the same URL still
 * gets its bitmap after server.avvia.
 */
package peldatra.megalibreria.flowtext.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import it.h3g.tremagazinetablet.Ambiente;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Robolectric decode bitmaps with the real Android graphics code, so
 * the sizes asserted below come from the image files themselves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBlockTest {

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	private static ImageFormat formato(int allineamento, int padding) {
		ImageFormat formato = new ImageFormat();
		formato.setAlign(allineamento);
		formato.setPadding(padding);
		return formato;
	}

	@Test
	public void lImmagineScaricataDaLaMisuraAlBloccoEAlBox() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final View contenitore = new View(activity);
		// Resets Robolectric's record of invalidation, so the wasInvalidated check further down
		// proves the loaded image redrew the view, not the view's own construction.
		shadowOf(contenitore).clearWasInvalidated();
		final ImageBlock destra = new ImageBlock(activity, "http://webservice.example/file/tariffa/copertina.png", formato(Image.RIGHT, 4), contenitore);
		// The height is 0 straight after the constructor, so the constructor must return before
		// the image has been fetched.
		assertEquals(0, destra.getH());
		Ambiente.aspetta(() -> destra.getImage().bmp != null);
		assertEquals(208, destra.getH());
		assertEquals(158, destra.getImage().box.right);
		assertEquals(208, destra.getImage().box.bottom);
		assertTrue(shadowOf(contenitore).wasInvalidated());
		assertTrue(destra.getImage().isRight());
		assertFalse(destra.getImage().isLeft());
		assertTrue(new File(activity.getExternalCacheDir(), "immagini/http/webservice.example/file/tariffa/copertina.png").exists());

		final ImageBlock sinistra = new ImageBlock(activity, "http://webservice.example/file/riviste/ottobre/miniatura.png", formato(Image.LEFT, 0), contenitore);
		Ambiente.aspetta(() -> sinistra.getImage().bmp != null);
		assertEquals(100, sinistra.getH());
		assertEquals(75, sinistra.getImage().box.right);
		assertTrue(sinistra.getImage().isLeft());
		assertEquals(0, sinistra.dataLength());
	}

	@Test
	public void unDownloadFallitoNonLasciaFileEPoiRiprova() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View contenitore = new View(activity);
		String url = "http://webservice.example/file/riviste/novembre/miniatura.png";
		server.ferma();
		new ImageBlock(activity, url, formato(Image.LEFT, 0), contenitore);
		CountDownLatch finito = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in submission order, so the latch opens
		// only after every task queued before it has run, such as one started with
		// AsyncTask.execute; the wait is bounded at 30 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(finito::countDown);
		assertTrue(finito.await(30, TimeUnit.SECONDS));
		assertFalse(new File(activity.getExternalCacheDir(), "immagini/http/webservice.example/file/riviste/novembre/miniatura.png").exists());
		server.avvia(new File("stubs/data"));
		final ImageBlock dinuovo = new ImageBlock(activity, url, formato(Image.LEFT, 0), contenitore);
		Ambiente.aspetta(() -> dinuovo.getImage().bmp != null);
	}
}
