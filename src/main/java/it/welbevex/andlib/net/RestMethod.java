package it.welbevex.andlib.net;

import debugger.MyDebugger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.util.EntityUtils;

/**
 * Wraps the shared HttpClient for the four REST verbs. Each method copies headersMap onto the
 * request, accepts only a 200 response and returns its body as text; the body of any other response
 * is read to its end, so the shared client gets the connection back. Any IOException is rethrown
 * as RestMethodException, which keeps only the message.
 */
public class RestMethod {	
	//The list of supported methods
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String PUT = "PUT";
	public static final String DELETE = "DELETE";
	
	/**
	 * Every entry in this map is added as a header to each request built by this instance.
	 */
	private final Map<String, String> headersMap = new HashMap<String, String>();
	
	  /**
     * 	Perform a HTTP GET request and returns the content of the response.
     * 	@param targetUri is the endpoint. 
     * 	@return the content of the response to the GET request.
     * 	@throws RestMethodException if the request is failed, any connection issue is encountered or we get a not 200 (= HTTP 0K) HTTP response code.
     * 
     */
	public String doGet(URI targetUri) throws RestMethodException {		
		HttpGet getRequest = new HttpGet();				    
	    getRequest.setURI(targetUri);
	    RestMethodUtility.addHeaderToRequest(getRequest, headersMap);
	    try {
	    	HttpClient httpClient = ThreadSafeHttpClientFactory.INSTANCE.getThreadSafeHttpClient();
	    	HttpResponse response = httpClient.execute(getRequest);
		    int statusCode = response.getStatusLine().getStatusCode();
		    // Only exactly 200 counts as success. A 201 or 204 reply to POST, PUT or DELETE is
		    // thrown as an error here, just like a 404.
		    if (statusCode != HttpStatus.SC_OK){
		    	EntityUtils.consume(response.getEntity());
		    	RestMethodException rme = new RestMethodException("Http response had status code :"+statusCode);	
		    	MyDebugger.print("Error accessing Url "+targetUri+" with code "+statusCode);
		    	throw rme;
		    }
		    String data = handleResponse(response);
		    MyDebugger.print("Data got with success!! "+data);
		    return data;
	    }catch (IOException e) {
	    	RestMethodException rme = new RestMethodException(e.getMessage());	
			e.printStackTrace();
			MyDebugger.print(e.getMessage());
	    	throw rme;
		}
	}    

	

	/**
	 * 	Perform a HTTP Post request with the given parameters and returns the content of the response.
     *	@param targetUri is the endpoint.
     *	@param params is the parameters passed to the POST request.
     * 	@return the content of the response to the POST request.
     * 	@throws RestMethodException if the request is failed, any connection issue is encountered or we get a not 200 (= HTTP 0K) HTTP response code.
	 */
	public String doPost(URI targetUri, Map<String,String> params) throws RestMethodException {		
		final HttpClient httpClient = ThreadSafeHttpClientFactory.INSTANCE.getThreadSafeHttpClient();
		HttpPost postRequest = new HttpPost();
	    postRequest.setURI(targetUri);
	    RestMethodUtility.addHeaderToRequest(postRequest, headersMap);
	    try {
	    	// This call sits inside the try, so an IOException thrown while attaching the
	    	// parameters is reported as RestMethodException.
	    	RestMethodUtility.addParameterToRequest(postRequest, params);	    	
		    HttpResponse response = httpClient.execute(postRequest);
		    int statusCode = response.getStatusLine().getStatusCode();
		    if (statusCode != HttpStatus.SC_OK){
		    	EntityUtils.consume(response.getEntity());
		    	RestMethodException rme = new RestMethodException("Http response had status code :"+statusCode);	
		    	MyDebugger.print("Error accessing Url "+targetUri+" with code "+statusCode);
		    	throw rme;
		    }
		    String data = handleResponse(response);
		    MyDebugger.print("Data got with success!! "+data);
		    return data;
	    }catch (IOException e) {
	    	RestMethodException rme = new RestMethodException(e.getMessage());	
			e.printStackTrace();
			MyDebugger.print(e.getMessage());
	    	throw rme;
		}
	}	

	    /**
	     * 	Perform a HTTP Put request with the given parameters and returns the content of the response.
	     *	@param targetUri is the endpoint.
	     *	@param params is the parameters passed to the PUT request.
	     * 	@return the content of the response to the PUT request.
	     * 	@throws RestMethodException if the request is failed, any connection issue is encountered or we get a not 200 (= HTTP 0K) HTTP response code.
	     */
	public String doPut(URI targetUri, final Map<String,String> params) throws RestMethodException {		
		final HttpClient httpClient = ThreadSafeHttpClientFactory.INSTANCE.getThreadSafeHttpClient();
		HttpPut putRequest = new HttpPut();
	    putRequest.setURI(targetUri);
	    RestMethodUtility.addHeaderToRequest(putRequest, headersMap);
	    try {	
	    	RestMethodUtility.addParameterToRequest(putRequest, params);	    	
		    HttpResponse response = httpClient.execute(putRequest);
		    int statusCode = response.getStatusLine().getStatusCode();
		    if (statusCode != HttpStatus.SC_OK){
		    	EntityUtils.consume(response.getEntity());
		    	RestMethodException rme = new RestMethodException("Http response had status code :"+statusCode);	
		    	MyDebugger.print("Error accessing Url "+targetUri+" with code "+statusCode);
		    	throw rme;
		    }
		    String data = handleResponse(response);
		    MyDebugger.print("Data got with success!! "+data);
		    return data;
	    }catch (IOException e) {
	    	RestMethodException rme = new RestMethodException(e.getMessage());	
			e.printStackTrace();
			MyDebugger.print(e.getMessage());
	    	throw rme;
		}
	}	
	
	/**
	 * 	Perform a HTTP Delete request and returns the content of the response.
     * 	@param targetUri is the endpoint. 
     * 	@return the content of the response to the DELETE request.
     * 	@throws RestMethodException if the request is failed, any connection issue is encountered or we get a not 200 (= HTTP 0K) HTTP response code.
     * 
	 */
	public String doDelete(URI targetUri) throws RestMethodException {		
		final HttpClient httpClient = ThreadSafeHttpClientFactory.INSTANCE.getThreadSafeHttpClient();
		HttpDelete deleteRequest = new HttpDelete();
		deleteRequest.setURI(targetUri);
	    RestMethodUtility.addHeaderToRequest(deleteRequest, headersMap);
	    try {		    	
		    HttpResponse response = httpClient.execute(deleteRequest);
		    int statusCode = response.getStatusLine().getStatusCode();
		    if (statusCode != HttpStatus.SC_OK){
		    	EntityUtils.consume(response.getEntity());
		    	RestMethodException rme = new RestMethodException("Http response had status code :"+statusCode);	
		    	MyDebugger.print("Error accessing Url "+targetUri+" with code "+statusCode);
		    	throw rme;
		    }
		    String data = handleResponse(response);
		    MyDebugger.print("Data got with success!! "+data);
		    return data;
	    }catch (IOException e) {
	    	RestMethodException rme = new RestMethodException(e.getMessage());	
			e.printStackTrace();
			MyDebugger.print(e.getMessage());
	    	throw rme;
		}
	}	
	  
	  
	/**
	 * Utility method to handle the received response.
	 * @param response the response to process
	 * @return the data read from the response, null if the response body is empty
	 */
	private String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		// Three possible results reach the caller: an empty string when getContent throws, null
		// when the body has zero bytes, otherwise the decoded text.
		HttpEntity entity = response.getEntity();
		InputStream content = null;
		try{
			// A response without an entity makes this line throw a NullPointerException. The
			// catch-all below turns that into the empty-string result.
			content = entity.getContent();
		}catch(Exception e){
			MyDebugger.print("Nothing to read");
			// There is no content to read for this request
			return "";			
		}
		byte[] buffer = new byte[1024];
		// Only the bytes actually read are copied into the output stream
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    int numRead;
		// read returns -1 at end of stream. A 2500-byte body is read as 1024, 1024 and 452 bytes.
		while( (numRead = content.read(buffer)) != -1 ){
			baos.write(buffer, 0, numRead);
		}
	    content.close();
	    String data = null;
	    // An empty body gives null, not "", so callers must handle both values.
	    if (baos.toByteArray().length > 0){
	    	// Decoded with the platform default charset, not the charset the response declares.
	    	data = new String(baos.toByteArray());
	    }
		return data;
	}
}
