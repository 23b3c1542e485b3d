/*
 * Robolectric tests of push notifications. They cover the Iscriviti checkbox that saves the choice
 * and starts or stops the push service, the alert that offers to stop a running service, the
 * service's polling of the server's push message every two minutes, and the boot receiver that
 * follows the saved choice. Each test runs against its own copy of the server data, so it can
 * rewrite push/messaggio.txt and move its modification time to make a message new. Started and
 * stopped services are read from Robolectric's queues, which empty as they are read.
 */
package it.h3g.tremagazinetablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;

import it.h3g.tremagazinetablet.dialog.Iscriviti;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import peldatra.megalibreria.strumenti.ConservaDati;

/**
 * Push notifications: the subscription dialog, the polling service and the boot receiver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class NotificheTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	private final Application app = RuntimeEnvironment.getApplication();
	private File dati;

	@Before
	public void setUp() throws Exception {
		// A fresh copy for each test lets the polling tests rewrite the message file without
		// touching stubs/data.
		dati = Ambiente.copiaDati(cartella.getRoot());
		server.avvia(dati);
	}

	private String servizioAvviato() {
		// getNextStartedService removes the intent it returns, so each call sees the next one;
		// null means none is left.
		Intent intent = shadowOf(app).getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private String servizioFermato() {
		Intent intent = shadowOf(app).getNextStoppedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void iscrivitiAccendeESpegneIlServizio() throws Exception {
		EdicolaActivity edicola = Ambiente.apriEdicola().get();
		edicola.findViewById(R.id.edicola_iscrizione).performClick();
		Iscriviti dialog = (Iscriviti) ShadowDialog.getLatestDialog();
		CheckBox scelta = (CheckBox) dialog.findViewById(R.id.iscriviti_check_iscrizione);
		// A fresh application has no saved choice, so the box starts unchecked.
		assertFalse(scelta.isChecked());

		// One click toggles the box, saves the choice, starts the service and shows the toast, all
		// without idling the looper.
		scelta.performClick();
		assertTrue(ConservaDati.getInstance().loadBoolean(app, SfogliatoreApp.SERVIZIO));
		assertEquals(H3GPushService.class.getName(), servizioAvviato());
		assertEquals("Hai attivato il servizio di notifica di Edicola Digitale.", ShadowToast.getTextOfLatestToast());

		scelta.performClick();
		assertFalse(ConservaDati.getInstance().loadBoolean(app, SfogliatoreApp.SERVIZIO));
		assertEquals(H3GPushService.class.getName(), servizioFermato());
		assertEquals("Hai disattivato il servizio di notifica di Edicola Digitale.", ShadowToast.getTextOfLatestToast());

		// The third click subscribes again; the toasts are then reset so the test can show that
		// reopening the dialog raises none.
		scelta.performClick();
		ShadowToast.reset();
		edicola.findViewById(R.id.edicola_iscrizione).performClick();
		Iscriviti diNuovo = (Iscriviti) ShadowDialog.getLatestDialog();
		// The reopened dialog reads the saved choice, and checking the box from it raises no toast
		// and no service change.
		assertTrue(((CheckBox) diNuovo.findViewById(R.id.iscriviti_check_iscrizione)).isChecked());
		assertNull(ShadowToast.getTextOfLatestToast());
		// The only start left in the queue is the one from the third click; the nulls after it
		// show that reopening started and stopped nothing.
		assertEquals(H3GPushService.class.getName(), servizioAvviato());
		assertNull(servizioAvviato());
		assertNull(servizioFermato());
	}

	@Test
	public void conIlServizioInCorsoLAvvisoOffreDiFermarlo() throws Exception {
		EdicolaActivity edicola = Ambiente.apriEdicola().get();
		// A RunningServiceInfo with only its component set is enough for the newsstand to treat
		// the service as running.
		RunningServiceInfo servizio = new RunningServiceInfo();
		servizio.service = new ComponentName(app, H3GPushService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(servizio));
		edicola.notificaAlert();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vuoi disattivare il servizio di notifica H3G?", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(H3GPushService.class.getName(), servizioFermato());
	}

	/**
	 * Lets two minutes pass and waits for the poll they start to end, when the next is scheduled.
	 */
	private void ciclo() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// The scheduled-task time is zero when nothing is queued, so a positive value means the
		// finished poll has queued the next one.
		Ambiente.aspetta(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
	}

	private Notification notifica(NotificationManager nm) throws InterruptedException {
		// Polls do their network work off the main thread, so the notification appears only after
		// the test waits.
		Ambiente.aspetta(() -> shadowOf(nm).size() > 0);
		Notification notifica = shadowOf(nm).getAllNotifications().get(0);
		// cancelAll empties the shadow's list, so later size checks start from zero.
		nm.cancelAll();
		return notifica;
	}

	@Test
	public void ilServizioNotificaOgniNuovoMessaggio() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No start flags and start id 1; the first poll is due two minutes later.
		Robolectric.buildService(H3GPushService.class).create().startCommand(0, 1);
		// At 119 seconds no poll has run yet, so nothing has been posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertEquals(0, shadowOf(nm).size());

		// The last second brings the clock to two minutes and fires the first poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Notification prima = notifica(nm);
		assertEquals("È uscito il nuovo numero del magazine!", prima.tickerText.toString());
		assertEquals("Edicola Digitale", shadowOf(prima).getContentTitle().toString());
		assertEquals("È uscito il nuovo numero del magazine!", shadowOf(prima).getContentText().toString());
		Intent apre = shadowOf(prima.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), apre.getComponent().getClassName());
		// The first poll also leaves a versione file in the external cache directory.
		assertTrue(new File(app.getExternalCacheDir(), "versione").exists());

		// With the message unchanged, the next poll posts nothing.
		ciclo();
		assertEquals(0, shadowOf(nm).size());

		File messaggio = new File(dati, "push/messaggio.txt");
		long scritto = messaggio.lastModified();
		Files.write(messaggio.toPath(), "Le nuove tariffe sono online.".getBytes("UTF-8"));
		// New text and a modification time one minute later make the message newer, so the next
		// poll announces it.
		messaggio.setLastModified(scritto + 60000);
		ciclo();
		assertEquals("Le nuove tariffe sono online.", notifica(nm).tickerText.toString());

		// With the server down the poll posts nothing but still schedules the next one; otherwise
		// ciclo's wait would fail.
		server.ferma();
		messaggio.setLastModified(scritto + 120000);
		ciclo();
		assertEquals(0, shadowOf(nm).size());
		// Restarted on the same data, the time moved while the server was down makes the unchanged
		// text count as new and be announced again.
		server.avvia(dati);
		ciclo();
		assertEquals("Le nuove tariffe sono online.", notifica(nm).tickerText.toString());
	}

	@Test
	public void unaSolaCatenaENessunCicloDopoLoStop() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<H3GPushService> servizio = Robolectric.buildService(H3GPushService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		servizio.startCommand(0, 2);
		// The earliest queued task is now two minutes after this second start, 180 s after the
		// first. So the poll due at 120 s was replaced, not joined by a second chain.
		assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 120000), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		// Stopped while a poll is under way: that poll ends and schedules no other.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		// notifica below shows that the poll already under way still finishes and notifies after
		// destroy.
		servizio.destroy();
		notifica(nm);
		// Duration.ZERO means nothing is queued on the main looper, so no further poll was
		// scheduled.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		File messaggio = new File(dati, "push/messaggio.txt");
		Files.write(messaggio.toPath(), "Questo messaggio arriva dopo lo stop.".getBytes("UTF-8"));
		messaggio.setLastModified(messaggio.lastModified() + 60000);
		// Four minutes would cover two polls if any chain had survived, and the newer message
		// would then have been announced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void allAvvioIlRicevitoreSegueLaScelta() throws Exception {
		// With no saved choice, the boot receiver stops the service rather than leaving it alone.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(H3GPushService.class.getName(), servizioFermato());
		assertNull(servizioAvviato());

		// Once the choice is saved as true, the same broadcast starts the service.
		ConservaDati.getInstance().saveBoolean(app, SfogliatoreApp.SERVIZIO, true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(H3GPushService.class.getName(), servizioAvviato());
	}
}
