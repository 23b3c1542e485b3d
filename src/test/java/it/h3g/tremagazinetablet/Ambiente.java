/*
 * Shared test support. copiaDati clones the server's data folder so a test can change its copy.
 * Server is a JUnit rule that runs a StandInServer on port 80 around each test and can restart it
 * on other data. aspetta drives the main looper until a condition holds. apriEdicola walks the app
 * from the launcher through the splash to a newsstand with both covers loaded, so it needs the
 * Server rule running.
 */
package it.h3g.tremagazinetablet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * What the tests share: the stand-in server on this machine and the wait for the app's background
 * work.
 */
public class Ambiente {

	/**
	 * A copy of the stand-in server's data that a test may change.
	 */
	public static File copiaDati(File destinazione) throws IOException {
		// A relative path, so tests must run with the project root as the working directory.
		Path origine = Paths.get("stubs/data");
		// Files.walk lists the root first and every directory before its contents, so each folder
		// exists before the files inside it are copied. The try-with-resources closes the walk's
		// open directory handles.
		try (Stream<Path> percorsi = Files.walk(origine)) {
			for (Path p : (Iterable<Path>) percorsi::iterator) {
				// Copying a directory creates it empty. REPLACE_EXISTING lets the root land on the
				// destination folder that already exists, which works only while that folder is
				// empty.
				Files.copy(p, destinazione.toPath().resolve(origine.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return destinazione;
	}

	/**
	 * The stand-in server on this machine (127.0.0.1:80) for the length of each test, answering
	 * from stubs/data unless a test starts it again on other data.
	 */
	public static class Server extends ExternalResource {

		/**
		 * Null while stopped; getHits may be called only while a server runs.
		 */
		private StandInServer server;

		@Override
		protected void before() throws Exception {
			avvia(new File("stubs/data"));
		}

		@Override
		protected void after() {
			ferma();
		}

		public StandInServer avvia(File dati) throws Exception {
			// Stopping first frees port 80 when a test restarts the rule's server on other data.
			ferma();
			server = new StandInServer(dati, 80);
			server.start();
			return server;
		}

		public void ferma() {
			// The null check lets ferma run twice, so after() works even when a test has already
			// stopped the server.
			if (server != null) {
				server.stop();
				server = null;
			}
		}

		public List<String> getHits() {
			return server.getHits();
		}
	}

	/**
	 * Runs the main looper, as Android would, until the condition holds; fails after 30 s.
	 */
	public static void aspetta(BooleanSupplier condizione) throws InterruptedException {
		// The 30 s deadline is measured in wall-clock time, which keeps running while background
		// threads do real I/O.
		long fine = System.currentTimeMillis() + 30000;
		while (true) {
			// Each turn first runs every main-looper task already due, so results posted by
			// background threads are delivered before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > fine) {
				// fail throws AssertionError, which ends the loop.
				fail("condizione non raggiunta");
			}
			// The short sleep gives background threads real time between checks.
			Thread.sleep(20);
		}
	}

	/**
	 * Starts the app, in a new process, from its launcher activity and returns the newsstand the
	 * splash hands over to, once its covers are shown.
	 */
	public static ActivityController<EdicolaActivity> apriEdicola() throws InterruptedException {
		// rivistaAttuale is static, so it is reset to make every launch start from 0, whatever an
		// earlier test left.
		ReflectionHelpers.setStaticField(SfogliatoreApp.class, "rivistaAttuale", 0);
		// setup() takes the activity through create, start, resume and a visible window, as a real
		// launch would.
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		aspetta(() -> {
			// Advancing looper time one second per check lets the splash's delayed tasks fire.
			// peek leaves the intent queued for getNextStartedActivity below.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		// The newsstand is built from the splash's own intent, so it receives whatever the splash
		// put in it.
		ActivityController<EdicolaActivity> edicola = Robolectric.buildActivity(EdicolaActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup();
		final EdicolaActivity activity = edicola.get();
		aspetta(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// Both cover drawables must be present, which means their downloads from the server
			// have finished and been applied.
			return ((android.widget.ImageView) activity.findViewById(R.id.edicola_tariffe_immagine)).getDrawable() != null
					&& ((android.widget.ImageView) activity.findViewById(R.id.edicola_ultima_immagine)).getDrawable() != null;
		});
		return edicola;
	}
}
