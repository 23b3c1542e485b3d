package it.welbevex.andlib.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import debugger.MyDebugger;

import it.welbevex.andlib.net.RestIntent;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client-side facade for the REST service. It binds by reference count, assigns request ids, and
 * lets requests for a Uri that is already in flight share one service call.
 */
public class ServiceHelper {
	
	 public interface ServiceHelperListener{
		 void onResult(final int requestId, final Uri result);
		 void onError(final int requestId, final String result);
	 }
	
	/**
	 * The unique instance of the ServiceHelper
	 */
	private static ServiceHelper instance = null;
	
	/**
	 * The Interface instance to the RestService
	 */
	private RestServiceInterface restService;
	
	/**
	 * The ServiceConnection object we obtain as result of initial binding
	 */
	private ServiceConnection serviceConnection;
	
	/**
	 * Unique id for Request to assign
	 */
	private AtomicInteger nextRequestId = new AtomicInteger(0);
	
	/**
	 * The number of retain calls; the service is bound on the first and unbound when it gets back to zero
	 */
	private AtomicInteger retainCount = new AtomicInteger(0);	
	

	/**
	 * The registry of the operations currently running on the Service, indexed by the request id
	 */
	private ServiceHelperRegistry operationRegistry = new ServiceHelperRegistry(); 
			
	/**
	 * The callback that must be invoked at the end of each operation
	 */
	RestCallback.Stub callback = new RestCallback.Stub() {
		
		// The listeners are read and the entry cleared before anyone is notified, so a listener
		// that calls get on the same Uri from inside its callback starts a new request. Ids with
		// no entry are ignored.
		@Override
		public void operationCompleted(int requestId, Uri result) throws RemoteException {
			// In this case we must invoke all the listeners of the current running operation identified by its request id
			List<ServiceHelperListener> listeners = operationRegistry.getListeners(requestId);
			if (listeners != null){
				operationRegistry.clear(requestId);
				for(ServiceHelperListener l : listeners){
					l.onResult(requestId, result);
				}
			}
		}

		@Override
		public void operationError(int requestId, String error) throws RemoteException {
			// In this case we must invoke all the listeners of the current running operation identified by its request id
			List<ServiceHelperListener> listeners = operationRegistry.getListeners(requestId);
			if (listeners != null){
				operationRegistry.clear(requestId);
				for(ServiceHelperListener l : listeners){
					l.onError(requestId, error);
				}
			}
		}
	};

	/**
	 * The Context to use to bind to the rest service
	 */
	private Context context;

	/**
	 * Constructor
	 * @param context the context to use to bind to the service
	 */
	public ServiceHelper(Context context){
		this.context = context;
	}
		
	/*
     * The method we have to invoke once we need to access the Service. This can be done in 
     * the onResume callback of the Activity that needs to access
     */
    public void retain() {
        // Only the first retain, going from 0 to 1, binds. For example, retain, retain, release
        // leaves the service bound.
        if (retainCount.addAndGet(1) == 1) {
        	// HERE WE HAVE TO BIND TO THE SERVICE
        	Intent intent = new Intent(RestIntent.REST_ACTION);
            serviceConnection = new MyServiceConnection();
            // BIND_AUTO_CREATE creates the service if it is not already running. The service is
            // found by intent action.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
        
    /**
     * Class to handle the ServiceConnection to obtain the communication from 
     * client side
     */
    private class MyServiceConnection implements ServiceConnection {
        /*
         * (non-Javadoc)
         * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
         * android.os.IBinder)
         */
        @Override
        public void onServiceConnected(final ComponentName className, 
                final IBinder service) {
            MyDebugger.print("RestService successfull connected "+service);
            restService = RestServiceInterface.Stub.asInterface(service);
            try {
                // Here we register the callback to this service instance
                restService.registerCallback(callback);
                MyDebugger.print("Callback registered ");
            } catch (RemoteException e) {
                MyDebugger.print("Error registering callback");
                e.printStackTrace();
            }
        }

        /*
         * (non-Javadoc)
         * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
         */
        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // The callback is registered again only when onServiceConnected runs again.
            restService = null;
            MyDebugger.print("RestService successfull disconnected ");
        }
    }
            
    /*
     * +------------------------------------------------------------------+
     * |HERE WE HAVE THE FACADE METHOD ASSOCIATED TO THE OPERATIONS       |
     * +------------------------------------------------------------------+
     */
 
 /*
  * =======================================================================         
  *                                   INIT/DESTROY operations                                                        
  *========================================================================
  */
    
    /**
	 * The method to call to obtain the SingletonObject
	 * @param activity the Activity that uses the ServiceHelper and that is used to access the ApplicationContext
	 * @return the Instance of the ServiceHelper
	 */
	public static final ServiceHelper getInstance(final Activity activity){
		// A lazily created singleton without synchronization. It keeps the application context, so
		// it does not hold on to the Activity.
		if (instance == null){
			instance = new ServiceHelper(activity.getApplicationContext());
		}
		return instance;
	}

	/** 
     * The method to release the Service at the end. This can be done in the Activity onDestroy method
    */
    public void release() {
        // Unbinds only when the count returns to 0. Every release must match a retain: an extra
        // release leaves the count at -1, and the next retain then reaches 0 and never binds.
        if (retainCount.addAndGet(-1) == 0) {
            // We must unregister the callback
            try {
                if (restService != null) {
                    restService.unRegisterCallback(callback);
                    MyDebugger.print("Callback unregistered ");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // This uses the connection created by the retain that bound.
            context.unbindService(serviceConnection);
        }
    }
    
    
/*
 * =======================================================================         
 *                                   CRUD operations                                                        
 *========================================================================
 */
    
    /**
	 * The method to invoke to ask to the Service for the insertion of the resource referenced by the provided Uri
	 * @param resource the Parcelable image of the resource to insert
	 * @param resourceUri the URI reference to the resource to insert
	 * @param listener the listener notified at the end of the operation
	 * @return the request id of the operation
	 */
	public int insert(final Parcelable resource, Uri resourceUri, ServiceHelperListener listener){
		// Each insert sends its own resource: it joins no running operation, and its Uri is not
		// registered, so no get or list joins it.
		// Here we use the Rest Intent to invoke the service:
		Integer requestId = nextRequestId.addAndGet(1);
		// The listener is registered before startService so that the result callback can find it.
		operationRegistry.addListenerToOperation(requestId, listener);
		final Intent insertIntent = RestIntent.Builder.createInsertIntent(requestId, resourceUri, resource);
		context.startService(insertIntent);	
		return requestId;
	}
	
   /**
	 * The method to invoke to ask to the Service for the update of the resource referenced by the provided Uri
	 * @param resource the Parcelable image of the resource to update
	 * @param resourceUri the URI reference to the resource to update
	 * @param listener the listener notified at the end of the operation
	 * @return the request id of the operation
	 */
	public int update(final Parcelable resource, Uri resourceUri, ServiceHelperListener listener){
		// Like an insert, each update sends its own resource.
		// Here we use the Rest Intent to invoke the service:
		Integer requestId = nextRequestId.addAndGet(1);
		operationRegistry.addListenerToOperation(requestId, listener);
		final Intent updateIntent = RestIntent.Builder.createUpdateIntent(requestId, resourceUri, resource);
		context.startService(updateIntent);
		return requestId;
	}
	
    /**
	 * This method has to be introduced here to access the Rest list operation. According to Uri the Service must decide
	 * what to do
	 * @param uri the Uri we want to list
	 * @return the request id of the operation
	 */
	public int list(final Uri uri, ServiceHelperListener listener){
		// As in registerForRequestId, the running check and the add are one step, so a result that
		// ends the operation in between cannot leave the listener on a request that is over.
		synchronized (operationRegistry) {
			Integer requestId = operationRegistry.isOperationRunning(uri);
			if (requestId != null){
				operationRegistry.addListenerToOperation(requestId, listener);
			}else{
				requestId = nextRequestId.addAndGet(1);
				operationRegistry.addListenerToOperation(requestId, listener);
				operationRegistry.addUriToOperation(requestId, uri);
				// Here we use the Rest Intent to invoke the service:
				final Intent listIntent = RestIntent.Builder.createListIntent(requestId, uri);
				context.startService(listIntent);
			}
			return requestId;		
		}
	}
	
   /**
	 * This method has to be introduced here to access the Rest get operation.
	 * @param uri the Uri of the resource we want
	 * @return the request id of the operation
	 */
	public int get(final Uri uri, ServiceHelperListener listener){
		// The running check and the add are one step, as in list.
		synchronized (operationRegistry) {
			Integer requestId = operationRegistry.isOperationRunning(uri);
			if (requestId != null){
				operationRegistry.addListenerToOperation(requestId, listener);
			}else{
			    requestId =  nextRequestId.addAndGet(1);
			    operationRegistry.addListenerToOperation(requestId, listener);
				operationRegistry.addUriToOperation(requestId, uri);
				// Here we use the Rest Intent to invoke the service:
				final Intent getIntent = RestIntent.Builder.createGetIntent(requestId, uri);
				context.startService(getIntent);
			}
			return requestId;		
		}
	}
	
/**
	 * This method has to be introduced here to access the Rest delete operation.
	 * @param uri the Uri of the resource we want to delete
	 * @return the request id of the operation
	 */
	public int delete(final Uri uri, ServiceHelperListener listener){
		// The running check and the add are one step, as in list.
		synchronized (operationRegistry) {
			Integer requestId = operationRegistry.isOperationRunning(uri);
			if (requestId != null){
				operationRegistry.addListenerToOperation(requestId, listener);
			}else{
			    requestId =  nextRequestId.addAndGet(1);		    
			    operationRegistry.addListenerToOperation(requestId, listener);
				operationRegistry.addUriToOperation(requestId, uri);
				// Here we use the Rest Intent to invoke the service:
				final Intent deleteIntent = RestIntent.Builder.createDeleteIntent(requestId, uri);
				context.startService(deleteIntent);
			}
			return requestId;		
		}
	}

	/**
	 * This method notifies the ServiceHelper that the user is ready to receive the response 
	 * for the operation identified by the request id. The listener is added to the listeners 
	 * of the running operation
	 * @param requestId
	 * @return true if the operation is registered, false otherwise
	 */
	public boolean registerForRequestId(int requestId, ServiceHelperListener listener) {
		// Locking the registry makes the running check and the add one step for any code that also
		// synchronizes on it. This returns false once the result has been delivered, because the
		// entry is cleared first.
		synchronized (operationRegistry) {
			if (!operationRegistry.isOperationRunning(requestId)){
				return false;
			}else{
				List<ServiceHelperListener> listeners = operationRegistry.getListeners(requestId);
				listeners.add(listener);
				return true;
			}
		}
	}
}
