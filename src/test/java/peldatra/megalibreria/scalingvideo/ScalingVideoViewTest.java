/*
 * Robolectric tests of ScalingVideoView's playback flow and gestures. The view runs under a
 * ShadowVideoView, which plays nothing and only records the URI, the state and the listeners the
 * view sets. Each test therefore plays the player's part by calling those listeners itself. It
 * then checks the state, the loading dialog, alerts, toasts and the order of the callbacks
 * gathered in eventi. Touch tests build raw MotionEvents with tocca and feed them to
 * dispatchTouchEvent.
 */
package peldatra.megalibreria.scalingvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import peldatra.megalibreria.strumenti.Caricamento;

@RunWith(RobolectricTestRunner.class)
public class ScalingVideoViewTest {

	private static final String VIDEO = "http://webservice.example/video/presentazione.mp4";
	/**
	 * pausaTieneIlPuntoERiprendeDaLi requires this .m3u8 address to resume from 0 after a pause,
	 * while VIDEO resumes from the position it was seeked to.
	 */
	private static final String DIRETTA = "http://webservice.example/video/diretta.m3u8";

	private Activity activity;
	private ScalingVideoView video;
	private ShadowVideoView ombra;
	private final List<String> eventi = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		video = new ScalingVideoView(activity);
		activity.setContentView(video);
		ombra = shadowOf(video);
	}

	/**
	 * ShadowDialog keeps the latest dialog of any kind. After startVideo it is the Caricamento,
	 * and it is null while no dialog has been shown in the test.
	 */
	private Dialog caricamento() {
		return ShadowDialog.getLatestDialog();
	}

	private void modi() {
		video.setModeListener(new VideoModeListener() {
			public void miniscreenMode() {
				eventi.add("mini");
			}

			public void fullscreenMode() {
				eventi.add("full");
			}
		});
	}

	@Test
	public void startVideoMostraIlCaricamentoEPartePreparato() {
		video.startVideo(activity, VIDEO);
		assertTrue(caricamento() instanceof Caricamento);
		assertTrue(caricamento().isShowing());
		assertEquals(VIDEO, ombra.getVideoURIString());
		assertEquals(0, video.getCurrentPosition());
		assertEquals(ShadowVideoView.START, ombra.getCurrentVideoState());
		// Calling the stored listener plays the prepared event, and the loading dialog must close
		// on it.
		ombra.getOnPreparedListener().onPrepared(null);
		assertFalse(caricamento().isShowing());

		// Without a VideoListener an error shows the alert, whose OK stops the video.
		ombra.getOnErrorListener().onError(null, 1, 0);
		AlertDialog errore = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(peldatra.megalibreria.R.string.video_error_title), shadowOf(errore).getTitle());
		assertEquals(activity.getString(peldatra.megalibreria.R.string.video_error_message), shadowOf(errore).getMessage());
		errore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The alert's button handler posts its work to the main looper, so idling it runs the OK
		// listener that must stop the video.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowVideoView.STOP, ombra.getCurrentVideoState());

		video.startVideo(activity, VIDEO);
		ombra.getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.STOP, ombra.getCurrentVideoState());
		assertFalse(caricamento().isShowing());
	}

	@Test
	public void conUnVideoListenerAvvioFineEErroreVannoALui() {
		video.setVideoListener(new VideoListener() {
			public void onStartListener() {
				eventi.add("avvio");
			}

			public void onCompletionListener() {
				eventi.add("fine");
			}

			public void onErrorListener() {
				eventi.add("errore");
			}
		});
		video.startVideo(activity, DIRETTA);
		// With a VideoListener, onError must return true, which tells MediaPlayer the error was
		// handled. The START state checked below shows that neither the error nor the completion
		// stopped the video.
		assertTrue(ombra.getOnErrorListener().onError(null, 1, 0));
		ombra.getOnCompletionListener().onCompletion(null);
		// avvio comes first because startVideo itself must call onStartListener; no prepared event
		// is sent in this test.
		assertEquals(List.of("avvio", "errore", "fine"), eventi);
		assertEquals(ShadowVideoView.START, ombra.getCurrentVideoState());
	}

	@Test
	public void pausaTieneIlPuntoERiprendeDaLi() {
		video.onPause();
		assertFalse(caricamento() != null && caricamento().isShowing());

		video.startVideo(activity, VIDEO);
		ombra.getOnPreparedListener().onPrepared(null);
		video.seekTo(42000);
		// Pausing shows the loading dialog, and onResume must restart the same URI at the seeked
		// 42000 ms.
		video.onPause();
		assertEquals(ShadowVideoView.PAUSE, ombra.getCurrentVideoState());
		assertTrue(caricamento().isShowing());
		video.onResume();
		assertEquals(ShadowVideoView.START, ombra.getCurrentVideoState());
		assertEquals(42000, video.getCurrentPosition());
		assertEquals(VIDEO, ombra.getVideoURIString());

		video.startVideo(activity, DIRETTA);
		video.seekTo(42000);
		video.onPause();
		video.onResume();
		assertEquals(0, video.getCurrentPosition());
	}

	private void tocca(long t, int azione, float... xy) {
		// xy holds x, y pairs, one pair per finger, and pointer ids run 0, 1, ... in that order.
		int dita = xy.length / 2;
		MotionEvent.PointerProperties[] proprieta = new MotionEvent.PointerProperties[dita];
		MotionEvent.PointerCoords[] coordinate = new MotionEvent.PointerCoords[dita];
		for (int i = 0; i < dita; i++) {
			proprieta[i] = new MotionEvent.PointerProperties();
			proprieta[i].id = i;
			coordinate[i] = new MotionEvent.PointerCoords();
			coordinate[i].x = xy[2 * i];
			coordinate[i].y = xy[2 * i + 1];
		}
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, azione, dita, proprieta, coordinate, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void pizzica(float da, float a) {
		long t = SystemClock.uptimeMillis();
		tocca(t, MotionEvent.ACTION_DOWN, 150, 150);
		// Pointer index 1 is packed into the action's index bits, marking the second finger as the
		// one going down. The fingers sit da either side of x = 150.
		tocca(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150 - da, 150, 150 + da, 150);
		for (int passo = 1; passo <= 10; passo++) {
			// Ten moves change the gap evenly. For pizzica(40, 120), step 1 gives d = 40 + 80 * 1
			// / 10 = 48 and step 10 gives 120, with the fingers 240 apart.
			float d = da + (a - da) * passo / 10;
			tocca(t + 10 + 10 * passo, MotionEvent.ACTION_MOVE, 150 - d, 150, 150 + d, 150);
		}
		tocca(t + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150 - a, 150, 150 + a, 150);
		tocca(t + 140, MotionEvent.ACTION_UP, 150 - a, 150);
	}

	/**
	 * The second down comes 150 ms after the first, inside Android's default double-tap timeout of
	 * 300 ms; idling the main looper then runs any work the view posted.
	 */
	private void doppioTocco() {
		long t = SystemClock.uptimeMillis();
		tocca(t, MotionEvent.ACTION_DOWN, 100, 100);
		tocca(t + 50, MotionEvent.ACTION_UP, 100, 100);
		tocca(t + 150, MotionEvent.ACTION_DOWN, 100, 100);
		tocca(t + 200, MotionEvent.ACTION_UP, 100, 100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pizzicoEDoppioToccoCambianoModo() {
		video.setScaleDetector(new ScaleGestureDetector(activity, new VideoScaleListener(video)));
		// Without a VideoModeListener, neither a spread nor a double tap may switch to fullscreen
		// or report anything.
		pizzica(40, 120);
		doppioTocco();
		assertFalse(video.isFullscreen());
		assertTrue(eventi.isEmpty());

		modi();
		pizzica(40, 120);
		assertTrue(video.isFullscreen());
		// Pinching in from 150 to 60 must leave fullscreen. Each double tap after that toggles the
		// mode, giving full, mini, full, mini.
		pizzica(150, 60);
		assertFalse(video.isFullscreen());
		doppioTocco();
		assertTrue(video.isFullscreen());
		doppioTocco();
		assertEquals(List.of("full", "mini", "full", "mini"), eventi);
	}

	@Test
	public void annullareIlCaricamentoFermaIlVideo() {
		video.startVideo(activity, VIDEO);
		caricamento().cancel();
		// Cancelling posts to the dialog's handler; idling runs the cancel listener, which must
		// show the toast and stop the video.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Caricamento annullato.", ShadowToast.getTextOfLatestToast());
		assertEquals(ShadowVideoView.STOP, ombra.getCurrentVideoState());
	}
}
