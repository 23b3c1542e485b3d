/*
 * Enum singleton: the client is built on the first call under the lock, so threads calling at once
 * still share one instance, and its connection manager serves connections to several threads.
 */
package it.welbevex.andlib.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * The one HttpClient shared by every RestMethod, safe for use from several threads at once.
 */
public enum ThreadSafeHttpClientFactory {
	INSTANCE;

	private HttpClient httpClient;

	public synchronized HttpClient getThreadSafeHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager());
		}
		return httpClient;
	}
}
