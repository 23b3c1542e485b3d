/*
 * Runs the splash activity under Robolectric against the rule's server, both online and with the
 * server stopped. avviaSplash builds the activity and polls until start-up has settled: the
 * activity is finishing, an alert is showing, or a delayed task is queued on the main looper. The
 * tests then advance the looper's clock to check several cases. They cover the 4-second hand-off
 * to the newsstand, back cancelling it, the saved catalogue reused offline, and the first-run
 * prompt when nothing is saved.
 */
package it.h3g.tremagazinetablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import peldatra.megalibreria.strumenti.ConservaDati;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	private SplashActivity avviaSplash() throws InterruptedException {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// getNextScheduledTaskTime is zero when nothing is queued, so a positive value means the
		// delayed hand-off has been posted.
		Ambiente.aspetta(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
				|| shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		return splash;
	}

	@Test
	public void avvioOnlineSalvaIlCatalogoEApreLEdicolaDopoLoSplash() throws Exception {
		SplashActivity splash = avviaSplash();
		// The downloaded catalogue is written as root.xml in the app's EdicolaH3G directory.
		File root = new File(splash.getDir("EdicolaH3G", 0), "root.xml");
		assertTrue(new String(java.nio.file.Files.readAllBytes(root.toPath()), "UTF-8").contains("<titolo>Magazine Novembre 2011</titolo>"));
		// At 3900 ms nothing has started; 100 ms later, at 4000 ms in total, the newsstand starts
		// without the offline extra.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent edicola = shadowOf(splash).getNextStartedActivity();
		assertEquals(EdicolaActivity.class.getName(), edicola.getComponent().getClassName());
		assertFalse(edicola.hasExtra("offline"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void indietroDuranteLoSplashNonApreLEdicola() throws Exception {
		SplashActivity splash = avviaSplash();
		// Back stops the pending hand-off, so nothing starts even after 4 seconds.
		splash.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void avvioOfflineUsaIlCatalogoSalvatoEAvviaIlServizioScelto() throws Exception {
		// A first online run saves the catalogue, and idling 5 s lets its hand-off pass before the
		// server is stopped.
		avviaSplash();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		server.ferma();
		Application app = RuntimeEnvironment.getApplication();
		// With SERVIZIO true, the offline start also launches H3GPushService.
		ConservaDati.getInstance().saveBoolean(app, SfogliatoreApp.SERVIZIO, true);
		SplashActivity splash = avviaSplash();
		// The offline path has already shown its toast and started the newsstand with offline=true
		// by the time avviaSplash returns, with no clock advance.
		assertEquals("Versione Offline.", ShadowToast.getTextOfLatestToast());
		Intent edicola = shadowOf(splash).getNextStartedActivity();
		assertEquals(EdicolaActivity.class.getName(), edicola.getComponent().getClassName());
		assertTrue(edicola.getBooleanExtra("offline", false));
		assertEquals(H3GPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void primoAvvioSenzaReteChiedeLaConnessioneEOkChiude() throws Exception {
		// With no server and no saved catalogue, start-up stops at an alert: no activity or
		// service starts, and OK finishes the splash.
		server.ferma();
		SplashActivity splash = avviaSplash();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Per il primo avvio devi essere connesso.", shadowOf(alert).getTitle());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}
