/*
 * Exercises ImageLoader, which builds images away from the main thread through an ImageBuilder,
 * keeps them in BitmapCache under their key and hands them to a BitmapInjector, which sets them on
 * the view through the main-thread Handler it is given. Each builder blocks on a CountDownLatch,
 * so the test decides when each build finishes and can make a slow request for a view be overtaken
 * by a later request for the same view and id. The assertions check that only the newest request's
 * image ends up shown and that a key already cached never reaches its builder.
 */
package it.welbevex.andlib.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import it.h3g.tremagazinetablet.Ambiente;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import peldatra.megalibreria.file.BitmapCache;
import peldatra.megalibreria.file.OnImageDownloadedListener;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	/**
	 * Names of the threads that ran createImage; builder threads and the test thread both touch
	 * it, so every write locks the list.
	 */
	private final List<String> fili = new ArrayList<String>();
	/**
	 * Bitmaps the injector reported through its listener, so its size counts how many requests
	 * actually reached a view.
	 */
	private final List<Bitmap> iniettate = new ArrayList<Bitmap>();

	/**
	 * Builds a bitmap of the given width, after the gate opens.
	 */
	private ImageLoader.ImageBuilder<String> costruttore(final int larghezza, final CountDownLatch cancello) {
		return new ImageLoader.ImageBuilder<String>() {
			public void setData(String data) {
			}

			public Bitmap createImage() {
				// Recording the thread before waiting lets the test see that a build has begun
				// while it is still held at the gate.
				synchronized (fili) {
					fili.add(Thread.currentThread().getName());
				}
				try {
					// A latch of 0 lets the build through at once, and a latch of 1 holds it until
					// the test counts down. A null gate would throw here, so a builder made with
					// null can only be passed where its key is already cached.
					cancello.await();
				} catch (InterruptedException e) {
					return null;
				}
				return Bitmap.createBitmap(larghezza, 10, Bitmap.Config.ARGB_8888);
			}

			public void cancel() {
			}
		};
	}

	@Test
	public void costruisceInDisparteTieneInCacheEInietta() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		@SuppressWarnings("unchecked")
		ImageLoader<String> loader = (ImageLoader<String>) ImageLoader.from(activity);
		// A second call to from with the same activity returns the same loader.
		assertSame(loader, ImageLoader.from(activity));
		BitmapInjector iniettore = new BitmapInjector();
		iniettore.setOnImageDownloadedListener(new OnImageDownloadedListener() {
			public void onImageDownloaded(Bitmap b) {
				iniettate.add(b);
			}

			public void onImageNotDownloaded() {
			}
		});
		Handler handler = new Handler(Looper.getMainLooper());
		final ImageView vista = new ImageView(activity);

		CountDownLatch lento = new CountDownLatch(1);
		loader.startImage(vista, 1L, "libro-1", costruttore(11, lento), iniettore, handler);
		// Waits until the slow libro-1 build has really started, so the second request overtakes
		// one that is in flight.
		Ambiente.aspetta(() -> fili.size() == 1);
		CountDownLatch pronto = new CountDownLatch(0);
		loader.startImage(vista, 1L, "libro-2", costruttore(22, pronto), iniettore, handler);
		Ambiente.aspetta(() -> vista.getDrawable() != null);
		// The later request for the same view and id wins: its 22-pixel-wide bitmap is shown and
		// cached under libro-2.
		assertEquals(22, ((BitmapDrawable) vista.getDrawable()).getBitmap().getWidth());
		assertEquals(22, BitmapCache.getInstance().get("libro-2").getWidth());
		// Releasing the slow build afterwards must not replace the shown image: the injector still
		// reports one bitmap and the width stays 22.
		lento.countDown();
		// Gives the released thread time to finish its build before the checks.
		Thread.sleep(200);
		Ambiente.aspetta(() -> true);
		assertEquals(1, iniettate.size());
		assertEquals(22, ((BitmapDrawable) vista.getDrawable()).getBitmap().getWidth());
		// Every build ran on a thread other than the main looper's.
		for (String filo : fili) {
			assertNotEquals(Looper.getMainLooper().getThread().getName(), filo);
		}

		final ImageView altra = new ImageView(activity);
		// A new view asking for the cached key libro-2 gets the cached 22-wide bitmap; the 33-wide
		// builder, whose latch never opens, is never run, so the thread list stays at 2.
		loader.startImage(altra, 2L, "libro-2", costruttore(33, new CountDownLatch(1)), iniettore, handler);
		Ambiente.aspetta(() -> altra.getDrawable() != null);
		assertEquals(22, ((BitmapDrawable) altra.getDrawable()).getBitmap().getWidth());
		assertEquals(2, fili.size());
		assertEquals(2, iniettate.size());
	}

	/**
	 * Width of the shown bitmap, or 0 while the view has no drawable.
	 */
	private static int larghezza(ImageView vista) {
		return vista.getDrawable() == null ? 0 : ((BitmapDrawable) vista.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * A cached image posted for a view gives way to a download started for it before the post
	 * runs, and leaves that download in the map, so that the next request can still cancel it.
	 */
	@Test
	public void laRichiestaPiuNuovaRestaAnnullabile() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		@SuppressWarnings("unchecked")
		ImageLoader<String> loader = (ImageLoader<String>) ImageLoader.from(activity);
		Handler handler = new Handler(Looper.getMainLooper());
		BitmapCache.getInstance().put("copertina-c", Bitmap.createBitmap(33, 10, Bitmap.Config.ARGB_8888));
		final ImageView vista = new ImageView(activity);
		CountDownLatch lento = new CountDownLatch(1);
		loader.startImage(vista, 6L, "copertina-c", costruttore(0, null), new BitmapInjector(), handler);
		loader.startImage(vista, 6L, "copertina-d", costruttore(44, lento), new BitmapInjector(), handler);
		Ambiente.aspetta(() -> true);
		// After the looper has run, the view is still empty: the cached copertina-c bitmap gave
		// way to the copertina-d build, which is still held at its gate.
		assertEquals(0, larghezza(vista));
		// The third request must cancel the pending copertina-d build; its 55-wide image is shown,
		// and releasing the 44-wide build afterwards does not replace it.
		loader.startImage(vista, 6L, "copertina-e", costruttore(55, new CountDownLatch(0)), new BitmapInjector(), handler);
		Ambiente.aspetta(() -> larghezza(vista) == 55);
		lento.countDown();
		Thread.sleep(200);
		Ambiente.aspetta(() -> true);
		assertEquals(55, larghezza(vista));
	}
}
