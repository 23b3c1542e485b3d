/*
 * Hand-built local binder interface: Stub registers itself under DESCRIPTOR, so
 * queryLocalInterface returns that same Stub and asInterface is a plain cast; a binder with no
 * local interface for this descriptor gives null.
 */
package it.welbevex.andlib.service;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The callback through which the RestService tells its clients that an operation ended. The
 * service runs in the client's process, so the binder is always the local one.
 */
public interface RestCallback extends IInterface {

	void operationCompleted(int requestId, Uri result) throws RemoteException;

	void operationError(int requestId, String error) throws RemoteException;

	public static abstract class Stub extends Binder implements RestCallback {

		private static final String DESCRIPTOR = "it.welbevex.andlib.service.RestCallback";

		public Stub() {
			// Without this, queryLocalInterface would return null and asInterface could not find
			// the callback.
			attachInterface(this, DESCRIPTOR);
		}

		public static RestCallback asInterface(IBinder binder) {
			return binder == null ? null : (RestCallback) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
