/*
 * Forwards every call unchanged to the delegator, including operationCompleted and operationError,
 * so registrations and results meet in the same delegator.
 */
package it.welbevex.andlib.service;

import android.net.Uri;

/**
 * The binder of the RestService: every call goes to the RestServiceDelegator, which holds the
 * clients' callbacks.
 */
public class RestServiceImpl extends RestServiceInterface.Stub {

	/**
	 * One delegator per binder: callbacks registered on one RestServiceImpl are not reached
	 * through another.
	 */
	private final RestServiceDelegator delegator = new RestServiceDelegator();

	/**
	 * The service needs no reference: its clients' callbacks live in the delegator.
	 */
	public RestServiceImpl(RestService service) {
	}

	@Override
	public void registerCallback(RestCallback callback) {
		delegator.registerCallback(callback);
	}

	@Override
	public void unRegisterCallback(RestCallback callback) {
		delegator.unRegisterCallback(callback);
	}

	@Override
	public void clearListener() {
		delegator.clear();
	}

	@Override
	public void operationCompleted(int requestId, Uri result) {
		delegator.notifyOperationComplete(requestId, result);
	}

	@Override
	public void operationError(int requestId, String error) {
		delegator.notifyOperationError(requestId, error);
	}
}
