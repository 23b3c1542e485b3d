/*
 * An abstract Android service that runs REST operations for clients. It can be bound or started.
 * onBind and onStartCommand both create a single RestServiceImpl stub the first time either is
 * called, and keep reusing it. Each start intent carries an operation name, a request id and a
 * target Uri, and is passed to the subclass's Processor. A listener sends the outcome back through
 * the stub, keyed by the same request id. onDestroy clears the stub's listener.
 */
package it.welbevex.andlib.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import debugger.MyDebugger;

import it.welbevex.andlib.net.RestIntent;
import it.welbevex.andlib.processor.Processor;

/**
 * Subclasses supply the Processor; getProcessor is called again for each dispatched request rather
 * than cached here.
 */
public abstract class RestService extends Service {

   
    /**
     * The Stub of the service
     */
    private RestServiceInterface.Stub restService;

    /**
     * Returns the processor provided by the concrete Service.
     */
    public abstract Processor getProcessor();
    
    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        MyDebugger.print("RestService Created!");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
    	try {
    		// The stub is still null if the service was created but never bound or started.
    		if (restService != null) {
				restService.clearListener();
				MyDebugger.print("Listener cleaned!");
    		}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        MyDebugger.print("RestService Destroyed!");
    }
 
    
    /*
     * (non-Javadoc)
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        MyDebugger.print("RestService Undbinded!");
        return super.onUnbind(intent);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(final Intent intent) {
    	// Every client that binds gets this same stub, so they all share one listener set.
    	if (restService == null) {
    		restService = new RestServiceImpl(this);
        }
        
        MyDebugger.print("RestService Binded!");
        return restService;
    }
    
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        MyDebugger.print("RestService started");
        // A start that comes before any bind still needs the stub that forwards the results.
        if (restService == null) {
            restService = new RestServiceImpl(this);
        }
        // Because the service returns START_STICKY, the system may restart it with a null intent;
        // such a start only creates the stub.
        if (intent != null) {
            final String restOperation = intent.getStringExtra(RestIntent.OPERATION_EXTRA_KEY);
            // If the intent has no id, the default -1 is used, and the check below rejects it.
            final int requestId = intent.getIntExtra(RestIntent.REQUEST_ID_EXTRA_KEY, -1);
            // Results are forwarded through restService, which onBind or the first start creates.
            Processor.ProcessorListener listener = new Processor.ProcessorListener() {
				
				@Override
				public void onError(int requestId, Exception error) {
					try {
						restService.operationError(requestId, error.getMessage());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onResult(int requestId, Object result) {
					try {
						// The Processor must deliver a Uri (or null) as the result; any other type
						// fails this cast.
						restService.operationCompleted(requestId, (Uri)result);
					} catch (RemoteException e) {
						e.printStackTrace();
					}					
				}
			};
            // Request ids handed out by ServiceHelper start at 1, so -1 means no id was sent.
            if (requestId >= 0) {
                if (RestIntent.GET_OPERATION.equals(restOperation)) {
                    getProcessor().get(requestId, intent.getData(), listener);
                } else if (RestIntent.LIST_OPERATION.equals(restOperation)){
                    getProcessor().list(requestId, intent.getData(), listener);
                }else if (RestIntent.POST_OPERATION.equals(restOperation)) {
                    final Parcelable resource = intent.getParcelableExtra(RestIntent.RESOURCE_EXTRA_KEY);
                    // If the resource is missing, the request is only logged, and neither a result
                    // nor an error is reported for its id.
                    if (resource != null) {
                        getProcessor().insert(requestId, resource, intent.getData(), listener);
                    } else {
                        // Represents an Error
                    	MyDebugger.print("No resorce to insert");
                    }
                }else if (RestIntent.PUT_OPERATION.equals(restOperation)) {
                    final Parcelable resource = intent.getParcelableExtra(RestIntent.RESOURCE_EXTRA_KEY);
                    if (resource != null) {
                        getProcessor().update(requestId, resource, intent.getData(), listener);
                    } else {
                        // Represents an Error
                    	MyDebugger.print("No resorce to insert");
                    }
                }else if (RestIntent.DELETE_OPERATION.equals(restOperation)) {
                    getProcessor().delete(requestId, intent.getData(), listener);
                }else{
                   // An unknown operation is only logged, so its request id never gets an answer.
                   MyDebugger.print("restAction non valida " + restOperation);
                }
            } else {
               	MyDebugger.print("Request id non valido " + requestId);
            }
        }
        return Service.START_STICKY;
    }
    
        
   
}
