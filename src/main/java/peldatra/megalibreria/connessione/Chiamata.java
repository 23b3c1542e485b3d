/*
 * Abstract base for a GET that returns the response body stream; subclasses share a 10 s connect
 * timeout and an 8 s read timeout.
 */
package peldatra.megalibreria.connessione;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

/**
 * Metodo utilizzato dalle chiamate
 *
 */
public abstract class Chiamata 
{

	public abstract InputStream doGet(String uriGet) throws URISyntaxException, ClientProtocolException, IOException;
	protected static int TIMEOUT = 10 * 1000, TIMEOUT_SO = TIMEOUT - (2 * 1000);
	
}
