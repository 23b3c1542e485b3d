/*
 * Hand-built local binder interface that combines callback registration with the two result calls,
 * so one binder both takes in clients' callbacks and receives outcomes to pass on. Stub registers
 * itself under DESCRIPTOR, and asInterface casts what queryLocalInterface returns.
 */
package it.welbevex.andlib.service;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface the RestService hands to the clients that bind to it. The service runs in the
 * client's process, so the binder is always the local one.
 */
public interface RestServiceInterface extends IInterface {

	void registerCallback(RestCallback callback) throws RemoteException;

	void unRegisterCallback(RestCallback callback) throws RemoteException;

	void clearListener() throws RemoteException;

	void operationCompleted(int requestId, Uri result) throws RemoteException;

	void operationError(int requestId, String error) throws RemoteException;

	public static abstract class Stub extends Binder implements RestServiceInterface {

		private static final String DESCRIPTOR = "it.welbevex.andlib.service.RestServiceInterface";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static RestServiceInterface asInterface(IBinder binder) {
			// Null for a null binder or for one with no local interface under this descriptor,
			// since no proxy is built.
			return binder == null ? null : (RestServiceInterface) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
