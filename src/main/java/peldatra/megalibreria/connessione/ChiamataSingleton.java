/*
 * Offers both GET paths from one shared instance: one through the Apache HttpClient and one
 * through URLConnection. Each call builds a fresh client or connection with a 10 s connect timeout
 * and an 8 s read timeout. Each call returns the body stream, which the caller must read and
 * close. getInstance creates the instance on its first call.
 */
package peldatra.megalibreria.connessione;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Metodo per i download da internet
 *
 */
public class ChiamataSingleton {
	
	protected static ChiamataSingleton instance = null;
	public static ChiamataSingleton getInstance (){
		if(instance==null)
			instance = new ChiamataSingleton();
		return instance;
	}
	
	private ChiamataSingleton (){
		
	}
	
	public InputStream doGetHttp(String uriGet) throws URISyntaxException, ClientProtocolException, IOException {
		
		//setto i timeout
    	HttpParams params = new BasicHttpParams();
    	// TIMEOUT is 10000 ms to connect, and TIMEOUT_SO is 8000 ms of socket inactivity while
    	// reading.
    	HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
    	HttpConnectionParams.setSoTimeout(params, TIMEOUT_SO);
    	
    	HttpClient client = new DefaultHttpClient(params);
    	HttpGet request = new HttpGet();
    	request.setURI(new URI(uriGet ));
        
    	HttpResponse response = client.execute(request);
    	// An error status throws, as it does through URLConnection, instead of handing the error
    	// page on as data.
    	if (response.getStatusLine().getStatusCode() >= 400) {
    		// The error body is never read, so shutting down the manager is what releases the
    		// connection before the throw.
    		client.getConnectionManager().shutdown();
    		throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " " + uriGet);
    	}
    	// On success the client is left open so that the returned stream can still be read.
    	return response.getEntity().getContent();

	}
 
	public InputStream doGetOpenStream(String uriGet) throws URISyntaxException,
			ClientProtocolException, IOException {
		URL urlChiamata = new URL(uriGet);
		URLConnection conn = urlChiamata.openConnection();
		conn.setConnectTimeout(TIMEOUT); 
		conn.setReadTimeout(TIMEOUT_SO);       
		return conn.getInputStream();
	}

	/**
	 * The two fields are declared in one statement, so TIMEOUT is set first and TIMEOUT_SO is
	 * derived from it: 10000 - 2000 = 8000 ms.
	 */
	protected static int TIMEOUT = 10 * 1000, TIMEOUT_SO = TIMEOUT - (2 * 1000);
    

}
