/*
 * Runs RestMethod's GET, POST, PUT and DELETE against the books service that the server rule
 * answers at localhost, which holds two books when each test begins. Every call returns the
 * response body as a string, parsed here as JSON. Any failure, whether a status other than 200 or
 * a server that is no longer reachable, surfaces as RestMethodException.
 */
package it.welbevex.andlib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import it.h3g.tremagazinetablet.Ambiente;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestMethodTest {

	private static final String LIBRI = "http://localhost/RestSimpleServer/books";

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	private final RestMethod rest = new RestMethod();

	@Test
	public void iQuattroVerbiSulServerDeiLibri() throws Exception {
		JSONObject lista = new JSONObject(rest.doGet(new URI(LIBRI)));
		assertEquals("2", lista.getString("size"));
		assertEquals("Il barone rampante", new JSONObject(rest.doGet(new URI(LIBRI + "/2"))).getString("title"));

		Map<String, String> libro = new HashMap<String, String>();
		libro.put("title", "Se una notte d'inverno un viaggiatore");
		libro.put("pages", "260");
		// POST sends the map as the new book; the server gives it id 3, after the two books it
		// already holds, and returns pages as a JSON number.
		JSONObject nuovo = new JSONObject(rest.doPost(new URI(LIBRI), libro));
		assertEquals(3, nuovo.getInt("id"));
		assertEquals(260, nuovo.getInt("pages"));

		libro.put("price", "11.5");
		// PUT replaces book 3 with the map plus a price, and a following GET sees the change.
		assertEquals(11.5, new JSONObject(rest.doPut(new URI(LIBRI + "/3"), libro)).getDouble("price"), 0);
		assertEquals(11.5, new JSONObject(rest.doGet(new URI(LIBRI + "/3"))).getDouble("price"), 0);
		// DELETE answers with the removed book, after which the list is back to two.
		assertEquals(3, new JSONObject(rest.doDelete(new URI(LIBRI + "/3"))).getInt("id"));
		assertEquals("2", new JSONObject(rest.doGet(new URI(LIBRI))).getString("size"));
	}

	@Test
	public void soloIl200RiesceEIlRestoLanciaRestMethodException() throws Exception {
		// Repeating the failing calls checks that each error leaves the client able to fail the
		// same way on the next call.
		for (int volta = 0; volta < 3; volta++) {
			RestMethodException e = assertThrows(RestMethodException.class, () -> rest.doGet(new URI(LIBRI + "/99")));
			assertTrue(e.getMessage().contains("404"));
			assertThrows(RestMethodException.class, () -> rest.doPut(new URI(LIBRI + "/99"), new HashMap<String, String>()));
			assertThrows(RestMethodException.class, () -> rest.doDelete(new URI(LIBRI + "/99")));
		}
		// PUT on the collection instead of on one book is refused too, and none of these failures
		// changed the list.
		assertThrows(RestMethodException.class, () -> rest.doPut(new URI(LIBRI), new HashMap<String, String>()));
		assertEquals("2", new JSONObject(rest.doGet(new URI(LIBRI))).getString("size"));

		// With the server stopped, the connection failure is reported as RestMethodException for
		// both GET and POST.
		server.ferma();
		assertThrows(RestMethodException.class, () -> rest.doGet(new URI(LIBRI)));
		assertThrows(RestMethodException.class, () -> rest.doPost(new URI(LIBRI), new HashMap<String, String>()));
	}
}
