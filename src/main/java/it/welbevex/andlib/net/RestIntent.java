/*
 * All the Builder methods start from create, which sets the action, the Uri and two extras; insert
 * and update also attach the resource as a Parcelable, so one Intent carries everything the
 * operation needs.
 */
package it.welbevex.andlib.net;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

/**
 * The intents that ask the RestService for an operation: the REST action, the resource Uri as
 * data, the operation and the request id as extras.
 */
public class RestIntent {

	public static final String REST_ACTION = "it.welbevex.andlib.net.action.REST_ACTION";

	public static final String OPERATION_EXTRA_KEY = "it.welbevex.andlib.net.RestIntent.OPERATION_EXTRA_KEY";
	public static final String REQUEST_ID_EXTRA_KEY = "it.welbevex.andlib.net.RestIntent.REQUEST_ID_EXTRA_KEY";
	public static final String RESOURCE_EXTRA_KEY = "it.welbevex.andlib.net.RestIntent.RESOURCE_EXTRA_KEY";

	/**
	 * Operation names are plain strings compared by value; GET, LIST and DELETE carry no resource
	 * extra.
	 */
	public static final String GET_OPERATION = "it.welbevex.andlib.net.action.GET_OPERATION";
	public static final String LIST_OPERATION = "it.welbevex.andlib.net.action.LIST_OPERATION";
	public static final String POST_OPERATION = "it.welbevex.andlib.net.action.POST_OPERATION";
	public static final String PUT_OPERATION = "it.welbevex.andlib.net.action.PUT_OPERATION";
	public static final String DELETE_OPERATION = "it.welbevex.andlib.net.action.DELETE_OPERATION";

	public static class Builder {

		public static Intent createGetIntent(int requestId, Uri uri) {
			return create(GET_OPERATION, requestId, uri);
		}

		public static Intent createListIntent(int requestId, Uri uri) {
			return create(LIST_OPERATION, requestId, uri);
		}

		public static Intent createInsertIntent(int requestId, Uri uri, Parcelable resource) {
			// putExtra returns the same Intent, so the extra is added to the one create built.
			return create(POST_OPERATION, requestId, uri).putExtra(RESOURCE_EXTRA_KEY, resource);
		}

		public static Intent createUpdateIntent(int requestId, Uri uri, Parcelable resource) {
			return create(PUT_OPERATION, requestId, uri).putExtra(RESOURCE_EXTRA_KEY, resource);
		}

		public static Intent createDeleteIntent(int requestId, Uri uri) {
			return create(DELETE_OPERATION, requestId, uri);
		}

		private static Intent create(String operation, int requestId, Uri uri) {
			// The Uri goes in as the intent's data, not as an extra, so it is read back with
			// getData.
			Intent intent = new Intent(REST_ACTION, uri);
			intent.putExtra(OPERATION_EXTRA_KEY, operation);
			// Stored as an int extra, so it has to be read back with getIntExtra.
			intent.putExtra(REQUEST_ID_EXTRA_KEY, requestId);
			return intent;
		}
	}
}
