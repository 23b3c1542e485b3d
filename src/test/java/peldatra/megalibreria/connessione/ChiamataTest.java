/*
 * Checks that ChiamataHTTP, ChiamataOpenStream and ChiamataSingleton's two GET methods all return
 * the body of the page as an InputStream, against webservice.example URLs that the server rule
 * answers from files under stubs/data/edicola. ChiamataHTTP and doGetHttp parse the address as a
 * URI, so they reject a space, while ChiamataOpenStream and doGetOpenStream build a URL and reject
 * an address with no protocol. A missing page raises IOException from each of the GET methods
 * tested.
 */
package peldatra.megalibreria.connessione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import it.h3g.tremagazinetablet.Ambiente;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The GETs of ChiamataHTTP, ChiamataOpenStream and ChiamataSingleton.
 */
@RunWith(RobolectricTestRunner.class)
public class ChiamataTest {

	private static final String TARIFFA = "http://webservice.example/file/tariffa/info.properties";
	private static final String CATALOGO = "http://webservice.example/webserver.aspx?all=1";

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	/**
	 * Reads the whole stream as UTF-8 and closes it even when reading fails.
	 */
	private static String leggi(InputStream in) throws Exception {
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	@Test
	public void leTreChiamateDannoIlCorpoDelGet() throws Exception {
		// The expected body is the file the server rule serves for TARIFFA, read straight from
		// disk.
		String tariffa = new String(Files.readAllBytes(new File("stubs/data/edicola/tariffa/info.properties").toPath()), "UTF-8");
		assertEquals(tariffa, leggi(new ChiamataHTTP().doGet(TARIFFA)));
		assertEquals(tariffa, leggi(new ChiamataOpenStream().doGet(TARIFFA)));
		assertEquals(tariffa, leggi(ChiamataSingleton.getInstance().doGetHttp(TARIFFA)));
		assertEquals(tariffa, leggi(ChiamataSingleton.getInstance().doGetOpenStream(TARIFFA)));
		// A URL with a query string also reaches the server and returns the catalogue's XML.
		assertTrue(leggi(new ChiamataHTTP().doGet(CATALOGO)).contains("<titolo>Magazine Ottobre 2011</titolo>"));
		assertTrue(leggi(ChiamataSingleton.getInstance().doGetOpenStream(CATALOGO)).contains("<tariffa>"));
	}

	@Test
	public void unaPaginaMancanteLanciaPerOgniChiamata() {
		// Every GET variant must turn the server's missing-page answer into IOException rather
		// than return the error page as a body.
		String mancante = "http://webservice.example/file/tariffa/mancante.txt";
		assertThrows(IOException.class, () -> new ChiamataHTTP().doGet(mancante));
		assertThrows(IOException.class, () -> ChiamataSingleton.getInstance().doGetHttp(mancante));
		assertThrows(IOException.class, () -> new ChiamataOpenStream().doGet(mancante));
	}

	@Test
	public void unIndirizzoMalformatoLancia() {
		// A space is illegal in a URI, so the HTTP variants fail with URISyntaxException; the
		// stream variants instead fail on an address with no protocol, with MalformedURLException.
		assertThrows(URISyntaxException.class, () -> new ChiamataHTTP().doGet("http://webservice.example/un file"));
		assertThrows(URISyntaxException.class, () -> ChiamataSingleton.getInstance().doGetHttp("http://webservice.example/un file"));
		assertThrows(MalformedURLException.class, () -> new ChiamataOpenStream().doGet("webservice.example/file"));
		assertThrows(MalformedURLException.class, () -> ChiamataSingleton.getInstance().doGetOpenStream("webservice.example/file"));
	}
}
