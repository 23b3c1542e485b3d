/*
 * Static helpers that copy a map onto an Apache HttpClient request, one as headers and one as a
 * form body.
 */
package it.welbevex.andlib.net;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * Helpers that fill the requests built by RestMethod.
 */
public class RestMethodUtility {

	/**
	 * Adds every entry of the map as a header of the request.
	 */
	public static void addHeaderToRequest(HttpRequest request, Map<String, String> headers) {
		for (Map.Entry<String, String> header : headers.entrySet()) {
			// addHeader appends, so a header already on the request stays and a second one with
			// the same name is added.
			request.addHeader(header.getKey(), header.getValue());
		}
	}

	/**
	 * Sends the parameters as the request's form-encoded (UTF-8) body.
	 */
	public static void addParameterToRequest(HttpEntityEnclosingRequestBase request, Map<String, String> params) throws UnsupportedEncodingException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		// The pairs follow the map's iteration order; an empty map gives an empty body, and any
		// entity set before is replaced.
		request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
	}
}
