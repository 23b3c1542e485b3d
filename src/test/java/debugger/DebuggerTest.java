/*
 * Robolectric tests for IdGuesser and the analytics singleton, run with the Server rule, which
 * records every hit it receives. The id test first sets ANDROID_ID through Settings.Secure. It
 * then checks both fallbacks used when the id is the shared one: a random UUID that is kept once
 * drawn, and a UUID derived from the phone's device id once telephony reports one. The analytics
 * test checks that tracking without an account sends nothing and that one page view produces one
 * encoded hit.
 */
package debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import it.h3g.tremagazinetablet.Ambiente;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The device id and the statistics hits, for their callers.
 */
@RunWith(RobolectricTestRunner.class)
public class DebuggerTest {

	private static final String CONDIVISO = "9774d56d682e549c";

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	@Config(qualifiers = "xlarge")
	public void idDelDispositivo() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c01b7d4e865");
		assertEquals("3f2a9c01b7d4e865", IdGuesser.getInstance().guessId(app, "rivista"));
		// Under the xlarge qualifier guessDeviceId answers "4"; the default screen in
		// schermoNonXlargeVale3 gets "3".
		assertEquals("4", IdGuesser.getInstance().guessDeviceId(app));

		// The shared ANDROID_ID asks the phone's id, which needs the permission in the manifest.
		String[] permessi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(permessi).contains(Manifest.permission.READ_PHONE_STATE));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, CONDIVISO);
		String casuale = IdGuesser.getInstance().guessId(app, "rivista");
		// UUID.fromString throws IllegalArgumentException on anything not shaped like a UUID,
		// which fails the test.
		UUID.fromString(casuale);
		// A second call returns the same random id, so it is stored rather than drawn again.
		assertEquals(casuale, IdGuesser.getInstance().guessId(app, "rivista"));

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		String imei = UUID.nameUUIDFromBytes("356938035643809".getBytes()).toString();
		// The expected id is the name-based UUID of the device id's bytes, so it depends only on
		// that number.
		assertEquals(imei, IdGuesser.getInstance().guessId(app, "edicola"));
		// The device-based id must differ from the random one kept for the other key.
		assertNotEquals(imei, casuale);
	}

	@Test
	public void schermoNonXlargeVale3() {
		assertEquals("3", IdGuesser.getInstance().guessDeviceId(app));
	}

	@Test
	public void unaVisitaSoloConUnAccount() throws Exception {
		// With the account empty this track sends nothing; only the second track may reach the
		// server.
		PeldatraAnalytics.getInstance().setAccount("");
		PeldatraAnalytics.getInstance().track("nessuno");
		PeldatraAnalytics.getInstance().setAccount("UA-2011-7");
		PeldatraAnalytics.getInstance().track("edicola/novembre 2011");
		Ambiente.aspetta(() -> server.getHits().size() == 1);
		String visita = server.getHits().get(0);
		assertTrue(visita, visita.startsWith("utmac=UA-2011-7&utmn="));
		// The page path is URL-encoded: the slash becomes %2F and each space becomes +.
		assertTrue(visita, visita.endsWith("&utmr=-&utmp=edicola%2Fnovembre+2011&guid=ON"));
		// The pause gives any late hit time to arrive, so a count still at 1 shows that the
		// empty-account call never sent one.
		Thread.sleep(200);
		assertEquals(1, server.getHits().size());
	}
}
