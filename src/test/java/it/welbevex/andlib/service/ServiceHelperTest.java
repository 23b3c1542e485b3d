/*
 * Drives the books client end to end: ServiceHelper starts REST intents and binds to the service
 * resolved for RestIntent.REST_ACTION, BookRestService runs each request against the books server
 * and writes the result into the books content provider, and the helper's listener gets the
 * request id with the resulting Uri or an error message. Robolectric does not deliver started
 * services itself, so avvia binds a service the test built and consegna feeds it every intent the
 * helper started, then waits for listener answers. The tests cover each operation, merging of a
 * repeated request, a command before any bind, a server error with release, and a service rebuilt
 * after destroy.
 */
package it.welbevex.andlib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import it.h3g.tremagazinetablet.Ambiente;
import it.lanlanix.android.restclient.Book;
import it.lanlanix.android.restclient.BookCatalogMetaData.BookTableMetaData;
import it.lanlanix.android.restclient.BookRestService;
import it.welbevex.andlib.net.RestIntent;
import it.welbevex.andlib.net.RestMethod;
import it.welbevex.andlib.net.RestMethodException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The books client through ServiceHelper, its RestService and the books provider, against the
 * books stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHelperTest.ContestoDel2011.class)
public class ServiceHelperTest {

	/**
	 * Android lets an app that targets an SDK before Lollipop, as this one does, start and bind
	 * services by action; Robolectric refuses it whatever the target.
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ContestoDel2011 extends ShadowContextImpl {
		/**
		 * Robolectric's check of the service intent runs only for apps targeting Lollipop or
		 * later, so for this app the implicit REST_ACTION intent can start and bind the service.
		 */
		@Override
		protected void validateServiceIntent(Intent intent) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
				super.validateServiceIntent(intent);
			}
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();
	/**
	 * Listener answers as "id uri" or "id errore message"; they may arrive from other threads than
	 * the test's, so every access locks the list.
	 */
	private final List<String> esiti = new ArrayList<String>();
	/**
	 * Records each answer in esiti rather than asserting, so consegna can wait for answers from
	 * the service and hand them back in arrival order.
	 */
	private final ServiceHelper.ServiceHelperListener ascolta = new ServiceHelper.ServiceHelperListener() {
		public void onResult(int requestId, Uri result) {
			synchronized (esiti) {
				esiti.add(requestId + " " + result);
			}
		}

		public void onError(int requestId, String error) {
			synchronized (esiti) {
				esiti.add(requestId + " errore " + error);
			}
		}
	};

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	private ServiceController<BookRestService> controller;
	private BookRestService servizio;
	private ServiceHelper helper;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh helper bound to a freshly built service.
		helper = new ServiceHelper(app);
		avvia();
	}

	/**
	 * A new service, which Android creates for the helper's bind by the REST action.
	 */
	private void avvia() {
		Intent rest = new Intent(RestIntent.REST_ACTION);
		// The manifest must resolve the REST action to BookRestService; this fails early if that
		// mapping is lost.
		assertEquals(BookRestService.class.getName(), app.getPackageManager().resolveService(rest, 0).serviceInfo.name);
		controller = Robolectric.buildService(BookRestService.class).create();
		servizio = controller.get();
		// Robolectric binds only to what it is told, so the REST intent is mapped to the service
		// built here and the helper's connection receives this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(rest,
				new ComponentName(app, BookRestService.class), servizio.onBind(rest));
		// retain makes the helper bind; idling the main looper delivers the connection before any
		// request is made.
		helper.retain();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hands the intents the helper started to the service the package manager resolves them to,
	 * with the type the provider gives their Uri, as Android does, and waits for as many answers.
	 */
	private String consegna(int risposte) throws InterruptedException {
		Intent intent;
		int id = 0;
		// Each started intent is resolved with the MIME type the provider gives its Uri, to check
		// it reaches BookRestService that way, and is then passed straight to onStartCommand with
		// start ids 1, 2 and so on.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Intent risolto = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(cr));
			assertEquals(BookRestService.class.getName(), app.getPackageManager().resolveService(risolto, 0).serviceInfo.name);
			servizio.onStartCommand(intent, 0, ++id);
		}
		// Waits for at least risposte answers but returns and removes only the oldest, so a
		// following call reads the next one.
		Ambiente.aspetta(() -> {
			synchronized (esiti) {
				return esiti.size() >= risposte;
			}
		});
		synchronized (esiti) {
			return esiti.remove(0);
		}
	}

	private List<String> titoli() {
		List<String> titoli = new ArrayList<String>();
		// Titles ordered by server book id, so index 2 is the book with server id 3.
		try (Cursor c = cr.query(BookTableMetaData.CONTENT_URI, new String[] { BookTableMetaData.TITLE }, null, null, BookTableMetaData.BOOK_ID)) {
			while (c.moveToNext()) {
				titoli.add(c.getString(0));
			}
		}
		return titoli;
	}

	/**
	 * Provider Uri of the local row whose server id is idServer, or null when no row has it.
	 */
	private Uri riga(int idServer) {
		try (Cursor c = cr.query(BookTableMetaData.CONTENT_URI, new String[] { BookTableMetaData._ID }, BookTableMetaData.BOOK_ID + "=?", new String[] { "" + idServer }, null)) {
			return c.moveToNext() ? Uri.withAppendedPath(BookTableMetaData.CONTENT_URI, c.getString(0)) : null;
		}
	}

	@Test
	public void listaGetInserisciModificaECancella() throws Exception {
		int lista = helper.list(BookTableMetaData.CONTENT_URI, ascolta);
		// The list request fills the provider with the server's two books and answers with the
		// collection Uri.
		assertEquals(lista + " " + BookTableMetaData.CONTENT_URI, consegna(1));
		assertEquals(List.of("Il nome della rosa", "Il barone rampante"), titoli());

		ContentValues cambiato = new ContentValues();
		cambiato.put(BookTableMetaData.TITLE, "titolo sbagliato");
		// The local title is spoiled first, so the get is seen to overwrite the row with the
		// server's copy.
		cr.update(riga(2), cambiato, null, null);
		int get = helper.get(riga(2), ascolta);
		assertEquals(get + " " + riga(2), consegna(1));
		assertEquals("Il barone rampante", titoli().get(1));

		Book libro = new Book();
		libro.title = "Lezioni americane";
		libro.author = "Italo Calvino";
		libro.pages = 150;
		// Insert creates the book on the server, which gives it id 3, and the answer carries the
		// local row for that id.
		int inserisci = helper.insert(libro, BookTableMetaData.CONTENT_URI, ascolta);
		String inserito = consegna(1);
		assertEquals(inserisci + " " + riga(3), inserito);
		assertEquals("Lezioni americane", titoli().get(2));

		libro.title = "Lezioni americane. Sei proposte per il prossimo millennio";
		int modifica = helper.update(libro, riga(3), ascolta);
		assertEquals(modifica + " " + riga(3), consegna(1));
		assertEquals(libro.title, titoli().get(2));
		// The update reached the server too, not only the provider.
		assertTrue(new RestMethod().doGet(new URI("http://localhost/RestSimpleServer/books/3")).contains("Sei proposte"));

		Uri terza = riga(3);
		int cancella = helper.delete(terza, ascolta);
		assertEquals(cancella + " " + terza, consegna(1));
		// Delete removes both the local row and the server's book, which then answers 404.
		assertNull(riga(3));
		try {
			new RestMethod().doGet(new URI("http://localhost/RestSimpleServer/books/3"));
			throw new AssertionError("il libro 3 è ancora sul server");
		} catch (RestMethodException e) {
			assertTrue(e.getMessage().contains("404"));
		}
	}

	@Test
	public void unaSecondaRichiestaInCorsoSiUnisceAllaPrima() throws Exception {
		int prima = helper.list(BookTableMetaData.CONTENT_URI, ascolta);
		// A second list for the same Uri while the first is pending shares its request id, and
		// both listener answers carry that id.
		int seconda = helper.list(BookTableMetaData.CONTENT_URI, ascolta);
		assertEquals(prima, seconda);
		assertEquals(prima + " " + BookTableMetaData.CONTENT_URI, consegna(2));
		assertEquals(prima + " " + BookTableMetaData.CONTENT_URI, consegna(1));
		assertEquals(2, titoli().size());
	}

	@Test
	public void unInserimentoNonSiUnisceAllaListaInCorso() throws Exception {
		// An insert on the same Uri is a different operation, so it gets its own request id and
		// its own answer even while the list is pending.
		int lista = helper.list(BookTableMetaData.CONTENT_URI, ascolta);
		Book libro = new Book();
		libro.title = "Lezioni americane";
		int inserisci = helper.insert(libro, BookTableMetaData.CONTENT_URI, ascolta);
		// The list answer arrives first and the insert answer second, the order in which the
		// intents were started.
		assertEquals(lista + " " + BookTableMetaData.CONTENT_URI, consegna(2));
		assertEquals(inserisci + " " + riga(3), consegna(1));
		assertEquals("Lezioni americane", titoli().get(2));
	}

	@Test
	public void unComandoPrimaDiOgniBindNonFaCadereIlServizio() throws Exception {
		List<Throwable> cadute = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler prima = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected instead of ending the run; the old
		// handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((filo, e) -> cadute.add(e));
		try {
			// A second, never-bound service instance gets a list command; it must throw on no
			// thread, and the bound service must still answer the helper normally.
			Robolectric.buildService(BookRestService.class).create().get()
					.onStartCommand(RestIntent.Builder.createListIntent(99, BookTableMetaData.CONTENT_URI), 0, 1);
			int lista = helper.list(BookTableMetaData.CONTENT_URI, ascolta);
			assertEquals(lista + " " + BookTableMetaData.CONTENT_URI, consegna(1));
			// Leaves time for a failure on a background thread to reach the handler before the
			// collected failures are checked.
			Thread.sleep(200);
			assertEquals(List.of(), cadute);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(prima);
		}
	}

	@Test
	public void unErroreDelServerArrivaAOnErrorEReleaseSiSlega() throws Exception {
		ContentValues sconosciuto = new ContentValues();
		// A local row whose server id 99 is unknown to the server makes the get fail with its 404,
		// delivered through onError.
		sconosciuto.put(BookTableMetaData.BOOK_ID, 99);
		Uri riga = cr.insert(BookTableMetaData.CONTENT_URI, sconosciuto);
		int get = helper.get(riga, ascolta);
		assertTrue(consegna(1).startsWith(get + " errore Http response had status code :404"));

		// release unbinds the helper's single connection.
		helper.release();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void unNuovoServizioDopoLoStopAvvisaIlSuoAscoltatore() throws Exception {
		// After release and destroy a new service is built and bound; requests must now reach the
		// listener through that new instance.
		helper.release();
		controller.destroy();
		avvia();
		int lista = helper.list(BookTableMetaData.CONTENT_URI, ascolta);
		assertEquals(lista + " " + BookTableMetaData.CONTENT_URI, consegna(1));
	}
}
