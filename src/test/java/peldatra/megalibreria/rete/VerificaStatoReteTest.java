/*
 * Robolectric tests of the two network checks, VerificaStatoRete.verificaOnClick and
 * Variabili.verificaStatoRete, and of Variabili.getTipoConnessione. Each test sets the active
 * NetworkInfo on the shadowed ConnectivityManager. Both checks must return true on a connected
 * network and false otherwise. Each must show an alert, with its own title, only when its boolean
 * argument is true, and VerificaStatoRete must also call the listener given to setOnErroreRete.
 */
package peldatra.megalibreria.rete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cx.hell.android.strumenti.Variabili;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The network checks a download rests on: VerificaStatoRete and Variabili.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificaStatoReteTest {

	private Activity activity;
	private ConnectivityManager cm;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Robolectric clears its record of the latest alert between tests, so null here means no alert
	 * has been shown yet in the current test.
	 */
	private String titoloAvviso() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void conLaReteTuttoPassaSenzaAvvisi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance leaves the type name unset, so it is written by reflection to give the
		// "WIFI" that getTipoConnessione must return below.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertTrue(VerificaStatoRete.getInstance().verificaOnClick(activity, true));
		assertTrue(Variabili.getInstance().verificaStatoRete(activity, true));
		assertEquals("WIFI", Variabili.getInstance().getTipoConnessione(activity));
		assertNull(titoloAvviso());
	}

	@Test
	public void reteNonConnessaAvvisaSoloSeRichiesto() {
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(VerificaStatoRete.getInstance().verificaOnClick(activity, false));
		assertFalse(Variabili.getInstance().verificaStatoRete(activity, false));
		assertNull(titoloAvviso());
		assertEquals("disconnesso", Variabili.getInstance().getTipoConnessione(activity));

		int[] avvisi = { 0 };
		VerificaStatoRete.getInstance().setOnErroreRete(() -> avvisi[0]++);
		assertFalse(VerificaStatoRete.getInstance().verificaOnClick(activity, true));
		assertEquals("Non sei connesso a nessuna rete.", titoloAvviso());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		VerificaStatoRete.getInstance().verificaOnClick(activity, true);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Dialog.cancel() only posts the cancel to the dialog's handler, so the main looper is run
		// to let its listeners fire before the count is read. Two checks that warned, one closed
		// with the positive button and one cancelled, must count 2.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, avvisi[0]);
		// Clears the counting listener from the instance that getInstance() returns, so later
		// calls do not run it.
		VerificaStatoRete.getInstance().setOnErroreRete(null);
		assertFalse(Variabili.getInstance().verificaStatoRete(activity, true));
		assertEquals("Errore di rete.", titoloAvviso());
	}

	@Test
	public void nessunaReteAttiva() {
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("disconnesso", Variabili.getInstance().getTipoConnessione(activity));
		assertFalse(VerificaStatoRete.getInstance().verificaOnClick(activity, false));
		assertNull(titoloAvviso());
		// With no network at all, Variabili too warns only when asked to.
		assertFalse(Variabili.getInstance().verificaStatoRete(activity, false));
		assertNull(titoloAvviso());
		assertFalse(Variabili.getInstance().verificaStatoRete(activity, true));
		assertEquals("Errore di rete.", titoloAvviso());
	}
}
