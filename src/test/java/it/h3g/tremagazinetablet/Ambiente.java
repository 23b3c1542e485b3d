package it.h3g.tremagazinetablet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the tests share: the stand-in server on this machine and the wait for the app's background
 * work.
 */
public class Ambiente {

	public static StandInServer avviaServer() throws Exception {
		return avviaServer(new File("stubs/data"));
	}

	public static StandInServer avviaServer(File dati) throws Exception {
		StandInServer server = new StandInServer(dati, 80);
		server.start();
		return server;
	}

	/**
	 * Runs the main looper, as Android would, until the condition holds; fails after 30 s.
	 */
	public static void aspetta(BooleanSupplier condizione) throws InterruptedException {
		long fine = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > fine) {
				fail("condizione non raggiunta");
			}
			Thread.sleep(20);
		}
	}
}
