/*
 * Opens the URL through URLConnection with the inherited timeouts, 10 s to connect and 8 s to
 * read, and returns the body stream for the caller to close.
 */
package peldatra.megalibreria.connessione;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;

public class ChiamataOpenStream extends Chiamata {

	public InputStream doGet(String uriGet) throws URISyntaxException,
			ClientProtocolException, IOException {
		URL urlChiamata = new URL(uriGet);
		URLConnection conn = urlChiamata.openConnection();
		conn.setConnectTimeout(TIMEOUT); 
		conn.setReadTimeout(TIMEOUT_SO);       
		// The connection is made here, and for HTTP an error status throws IOException instead of
		// returning the error page.
		return conn.getInputStream();
	}

}
