/*
 * Two maps keyed by request id track each running operation: its listeners and the Uri it works
 * on. Callers add listeners and a Uri when an operation starts, look them up while it runs, and
 * call clear when it ends.
 */
package it.welbevex.andlib.service;

import android.net.Uri;

import it.welbevex.andlib.service.ServiceHelper.ServiceHelperListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The operations running on the RestService, by request id: their listeners and their Uri.
 * Results arrive on the service's thread, so every method locks the registry.
 */
public class ServiceHelperRegistry {

	private final Map<Integer, List<ServiceHelperListener>> listeners = new HashMap<Integer, List<ServiceHelperListener>>();

	private final Map<Integer, Uri> uris = new HashMap<Integer, Uri>();

	/**
	 * @return the request id of the operation running on the Uri, null when there is none
	 */
	public synchronized Integer isOperationRunning(Uri uri) {
		// A linear scan over every running operation; if two share a Uri, which id is returned
		// depends on HashMap order.
		for (Map.Entry<Integer, Uri> operation : uris.entrySet()) {
			if (operation.getValue().equals(uri)) {
				return operation.getKey();
			}
		}
		return null;
	}

	public synchronized boolean isOperationRunning(int requestId) {
		// Only listeners count: an id given just a Uri reports not running.
		return listeners.containsKey(requestId);
	}

	public synchronized void addListenerToOperation(int requestId, ServiceHelperListener listener) {
		List<ServiceHelperListener> operationListeners = listeners.get(requestId);
		if (operationListeners == null) {
			operationListeners = new ArrayList<ServiceHelperListener>();
			listeners.put(requestId, operationListeners);
		}
		// Adding the same listener twice lists it twice.
		operationListeners.add(listener);
	}

	public synchronized void addUriToOperation(int requestId, Uri uri) {
		uris.put(requestId, uri);
	}

	/**
	 * @return the listeners of the operation, null when it is not running
	 */
	public synchronized List<ServiceHelperListener> getListeners(int requestId) {
		// The registry's own list, not a copy.
		return listeners.get(requestId);
	}

	/**
	 * Forgets the operation once it has ended.
	 */
	public synchronized void clear(int requestId) {
		listeners.remove(requestId);
		uris.remove(requestId);
	}
}
