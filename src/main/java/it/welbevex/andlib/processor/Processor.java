/*
 * Each public method wraps its work in an Operation and queues it through execute. The work runs
 * on one shared background thread in the order queued, and execute reports the outcome to the
 * listener on that same thread. Server calls go through one RestMethod per Processor, and local
 * writes go through the ContentResolver only after the server has answered.
 */
package it.welbevex.andlib.processor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import it.welbevex.andlib.content.DefaultResourceRappresentationBinder;
import it.welbevex.andlib.net.RestMethod;
import it.welbevex.andlib.net.RestUriMapper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the REST operations the RestService asks for: each calls the server at the URI the mapper
 * gives, converts the answer with the binder and writes it through the ContentResolver. The
 * operations run one at a time, off the main thread; the listener gets the Uri of the rows they
 * wrote, or the error.
 */
public class Processor {

	public interface ProcessorListener {
		void onResult(int requestId, Object result);

		void onError(int requestId, Exception error);
	}

	private interface Operation {
		Uri run() throws Exception;
	}

	/**
	 * Static, so the operations of every Processor share this single thread and wait behind each
	 * other.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private final ContentResolver contentResolver;
	private final RestUriMapper mapper;
	private final DefaultResourceRappresentationBinder binder;
	private final RestMethod restMethod = new RestMethod();

	public Processor(Context context, RestUriMapper mapper, DefaultResourceRappresentationBinder binder) {
		this.contentResolver = context.getContentResolver();
		this.mapper = mapper;
		this.binder = binder;
	}

	/**
	 * Reads one resource and refreshes its row.
	 */
	public void get(int requestId, final Uri uri, ProcessorListener listener) {
		execute(requestId, listener, new Operation() {
			public Uri run() throws Exception {
				String data = restMethod.doGet(mapper.fromUri(uri, contentResolver));
				// A null selection leaves the choice of row to the provider's handling of the uri
				// itself.
				contentResolver.update(uri, binder.getContentValues(binder.fromRappresentation(data)), null, null);
				return uri;
			}
		});
	}

	/**
	 * Reads the collection: each resource refreshes the row with its server id, or is added.
	 */
	public void list(int requestId, final Uri uri, ProcessorListener listener) {
		execute(requestId, listener, new Operation() {
			public Uri run() throws Exception {
				List resources = binder.fromRappresentationList(restMethod.doGet(mapper.fromUri(uri, contentResolver)));
				for (Object resource : resources) {
					ContentValues values = binder.getContentValues(resource);
					// Passed as text because selection arguments are strings: a resource with id 5
					// is matched by the id column equal to 5.
					String[] serverId = new String[] { "" + binder.getIdFromResource(resource) };
					// Zero rows updated means there is no local copy yet: with server ids 3 and 5
					// and only 3 stored, 3 is refreshed and 5 inserted. Rows are never deleted
					// here.
					if (contentResolver.update(uri, values, mapper.getColumnIdName() + "=?", serverId) == 0) {
						contentResolver.insert(uri, values);
					}
				}
				return uri;
			}
		});
	}

	/**
	 * Posts the resource and adds the row of the one the server created.
	 */
	public void insert(int requestId, final Parcelable resource, final Uri uri, ProcessorListener listener) {
		execute(requestId, listener, new Operation() {
			public Uri run() throws Exception {
				String data = restMethod.doPost(mapper.getPostURI(), binder.asParams(resource));
				// The row comes from the server's answer, not from the resource sent, so fields
				// the server sets are stored too.
				return contentResolver.insert(uri, binder.getContentValues(binder.fromRappresentation(data)));
			}
		});
	}

	/**
	 * Puts the resource and refreshes its row from the server's answer.
	 */
	public void update(int requestId, final Parcelable resource, final Uri uri, ProcessorListener listener) {
		execute(requestId, listener, new Operation() {
			public Uri run() throws Exception {
				String data = restMethod.doPut(mapper.fromUri(uri, contentResolver), binder.asParams(resource));
				contentResolver.update(uri, binder.getContentValues(binder.fromRappresentation(data)), null, null);
				return uri;
			}
		});
	}

	/**
	 * Deletes the resource on the server, then its row.
	 */
	public void delete(int requestId, final Uri uri, ProcessorListener listener) {
		execute(requestId, listener, new Operation() {
			public Uri run() throws Exception {
				// An exception here skips the local delete, so the row stays when the server call
				// fails.
				restMethod.doDelete(mapper.fromUri(uri, contentResolver));
				contentResolver.delete(uri, null, null);
				return uri;
			}
		});
	}

	private void execute(final int requestId, final ProcessorListener listener, final Operation operation) {
		executor.execute(new Runnable() {
			public void run() {
				Uri result;
				try {
					// Any exception, including one from the mapper or the binder, ends the
					// operation and goes to onError.
					result = operation.run();
				} catch (Exception e) {
					listener.onError(requestId, e);
					return;
				}
				// Called outside the try, so an exception thrown by onResult is not turned into an
				// onError call.
				listener.onResult(requestId, result);
			}
		});
	}
}
