package it.welbevex.andlib.service;

import android.net.Uri;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import debugger.MyDebugger;

/**
 * Sends operation results and errors to every registered remote callback. Each delegator, and so
 * each service, has its own list.
 */
public class RestServiceDelegator  {

	/**
     * The callbacks collection
     */
    private final RemoteCallbackList<RestCallback> callbacks = new RemoteCallbackList<RestCallback>();

    /**
     * Use the RemoteCallbackList object to register for callback. 
     * @param callback
     */
    public synchronized void registerCallback(final RestCallback callback) {
        callbacks.register(callback);
        MyDebugger.print("Added - Callback  ");
    }

   /**
     * Use the RemoteCallbackList object to unregister from callback. 
     * @param callback
     */
    public synchronized void unRegisterCallback(final RestCallback callback) {
        callbacks.unregister(callback);
        MyDebugger.print("Removed - Callback  ");
    }

    /**
     * Use the RemoteCallbackList object to notify the operation completed 
     * @param requestId
     * @param result
     */
    public void notifyOperationComplete(int requestId, Uri result) {
        // beginBroadcast takes a snapshot of the callbacks and must always be paired with
        // finishBroadcast. Broadcasts may not be nested, and the count can be 0.
        final int callbackNumbers = callbacks.beginBroadcast();
        MyDebugger.print("Listener to notify for complete operation #" + callbackNumbers);
        for (int i = 0; i < callbackNumbers; ++i) {
            try {
                callbacks.getBroadcastItem(i).operationCompleted(requestId, result);
            } catch (RemoteException e) {
                e.printStackTrace();
                MyDebugger.print("Error notifying completed  " + e.getMessage());
            }
        }
        callbacks.finishBroadcast();
    }
    

    /**
     * Use the RemoteCallbackList object to notify the operation error 
     * @param requestId
     * @param error
     */
    public void notifyOperationError(int requestId, String error) {
        final int callbackNumbers = callbacks.beginBroadcast();
        MyDebugger.print("Listener to notify for error #" + callbackNumbers);
        for (int i = 0; i < callbackNumbers; ++i) {
            try {
                callbacks.getBroadcastItem(i).operationError(requestId, error);
            } catch (RemoteException e) {
                e.printStackTrace();
                MyDebugger.print("Error notifying completed  " + e.getMessage());
            }
        }
        callbacks.finishBroadcast();
    }
    
    /**
     * Use the RemoteCallbackList object to unregister all the callbacks. 
     */
     public synchronized void clear() {
         // kill also disables the list: this delegator takes no callbacks afterwards, while the
         // next service's delegator has a list of its own.
         callbacks.kill();
     }
    
}
