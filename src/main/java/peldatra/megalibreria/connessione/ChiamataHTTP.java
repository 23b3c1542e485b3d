package peldatra.megalibreria.connessione;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ChiamataHTTP extends Chiamata{
	
	public ChiamataHTTP() {
		
	}
	
	/**
	 * Sends a GET to uriGet and returns the response body stream, which the caller must read and
	 * close. An error status (400 and above) throws IOException.
	 */
	public InputStream doGet(String uriGet) throws URISyntaxException, ClientProtocolException, IOException {
		
		//setto i timeout
    	HttpParams params = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
    	HttpConnectionParams.setSoTimeout(params, TIMEOUT_SO);
    	
    	// A new client is built on every call, so these timeouts apply to this request only.
    	HttpClient client = new DefaultHttpClient(params);
    	HttpGet request = new HttpGet();
    	// A malformed address throws URISyntaxException here, before any connection is attempted.
    	request.setURI(new URI(uriGet ));
        
    	HttpResponse response = client.execute(request);
    	// An error status throws, as it does through URLConnection, instead of handing the error
    	// page on as data.
    	if (response.getStatusLine().getStatusCode() >= 400) {
    		client.getConnectionManager().shutdown();
    		throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " " + uriGet);
    	}
    	return response.getEntity().getContent();

	}

	

}
