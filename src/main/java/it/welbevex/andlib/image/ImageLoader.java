package it.welbevex.andlib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import peldatra.megalibreria.file.BitmapCache;

/**
 * This is the utility class that can be used to get an image completely in
 * background. The work is done using an ExecutorService backed by a fixed
 * Thread pool. It's possible to register one loader per Context.
 *
 *
 * @param S
 *            The type of the source that can be used by the concrete
 *            ImageLoader.ImageBuilder to process data
 */
public class ImageLoader<S> {

	/**
	 * The size of the Executor Thread Pool
	 */
	private static final int THREAD_POOL_DEFAULT_SIZE = 30;

	/**
	 * We use only one ImageLoader per Context, held weakly so that a destroyed Context is let go
	 */
	private static Map<Context, ImageLoader<?>> loadersMap = new WeakHashMap<Context, ImageLoader<?>>();
	
	/**
	 * The drawable used during the image loading
	 */
	private Drawable loadingDrawable;
		

	/**
	 * The Executor that handles the image downloading; its idle threads end after a minute, so the
	 * pool of a loader that is let go ends too
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(THREAD_POOL_DEFAULT_SIZE, THREAD_POOL_DEFAULT_SIZE,
			60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	/**
	 * The private Constructor called by the from() static method
	 */
	private ImageLoader(Context context) {
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * This is the factory method for getting the ImageLoader for the given context.
	 * It can be used to create new ImageLoader when necessary with particular configuration
	 * parameters. 
	 * @param context The Context to use
	 * @return The ImageLoader associated with the given Context
	 */
	public static ImageLoader<?> from(Context context) {
		// The map is static and not synchronized, so lookup and insertion assume calls from
		// one thread. The same Context always returns the same loader.
		ImageLoader<?> imageLoader = loadersMap.get(context);
		if (imageLoader == null) {
			// Raw type, because the map holds loaders of any source type. The constructor does not
			// use the context.
			imageLoader = new ImageLoader(context);
			loadersMap.put(context, imageLoader);
		}
		return imageLoader;
	}
	
	/**
	 * The Map used to contain the references to the Future for each image when 
	 * submitted
	 */
	private Map<Long, Future<Bitmap>> futureMap = Collections.synchronizedMap(new HashMap<Long, Future<Bitmap>>());

	/**
	 * Removes the future of the view only while it is still that view's future, so a newer request
	 * keeps its entry
	 */
	private void removeFuture(Long viewId, Future<Bitmap> future) {
		synchronized (futureMap) {
			if (futureMap.get(viewId) == future) {
				futureMap.remove(viewId);
			}
		}
	}



	/**
	 * This is the method called in order to start a download task 
	 * @param imageView The ImageView where the image will be injected once downloaded 
	 * @param viewId The id of the ImageView 
	 * @param itemId The id of the item associated with this image
	 * @param handler The Handler used to create upload the UI
	 */
	public void startImage(final ImageView imageView, final Long viewId, final S itemId, final ImageBuilder<S> builder, final ImageInjector<Bitmap> injector, final Handler handler) {
		// A request still running for the same viewId is cancelled first, so a reused ImageView
		// does not get the older image. cancel(true) interrupts the pool thread, and the older
		// waiting thread's get() throws CancellationException.
		Future<Bitmap> currentFuture = futureMap.get(viewId);
		if (currentFuture != null) {
			// Interrupt and remove from the Map
			currentFuture.cancel(true);
			futureMap.remove(viewId);
		}

		// Now we search in the cache first
		final Bitmap cachedImage = BitmapCache.getInstance().get((String)itemId);
		if (cachedImage == null) {// We do an the thread..
			
			// We set the loading image
			imageView.setImageDrawable(loadingDrawable);

			// We have to download the bitmap
			Future<Bitmap> newFuture = executor.submit(new Callable<Bitmap>(){

				// Runs on one of the 30 pool threads; further tasks wait in the executor's queue.
				// A null result is passed on to the injector.
				@Override
				public Bitmap call() throws Exception {
					return builder.createImage();
				}				
				
			});
			
			// Now we add this future to the map
			futureMap.put(viewId, newFuture);
			
			// We create the Thread that will wait for the result and upload
			// the UI
			final Future<Bitmap> future = newFuture;
			// One extra thread per uncached request blocks on get(), so the pool threads never
			// wait for delivery to the UI.
			Thread waitingTask = new Thread() {
				public void run() {
					// Now we wait for the execution of the future
					try {
						// Now we get the destination bitmap and op
						final Bitmap bitmap = future.get();
						// If this future have not been canceled
						if (!future.isCancelled()) {
							// We add to the cache
							BitmapCache.getInstance().put((String) itemId, bitmap);
							// Now we create the Runnable for the UI
							Runnable imageUploader = new Runnable() {
								// Cancellation is checked again on the Handler's thread. A newer
								// startImage for the same view may cancel after the post, and the
								// stale bitmap must not overwrite its result.
								public void run() {
									// Now we send to the UI Thread using the
									// Handler
									if (!future.isCancelled()) {
										// Now we inject the Image
										injector.injectInImageView(imageView, bitmap);
										// We remove from the Map
										removeFuture(viewId, future);
									} else {
										// We remove the future from the map in order to allow the cleaning 
										// process to deallocate resources
										removeFuture(viewId, future);
									}
								}
							};
							// Now we run the Runnable 
							handler.post(imageUploader);
						} else {
							// We remove the future from the map in order to allow the cleaning 
							// process to deallocate resources
							removeFuture(viewId, future);
						}
					} catch (InterruptedException e) {
						// We cancel the task..
						e.printStackTrace();
						// We remove the future from the map in order to allow the cleaning 
						// process to deallocate resources
						removeFuture(viewId, future);
					} catch (ExecutionException e) {
						// Wraps an exception thrown by createImage. Nothing is injected, and the
						// view keeps the loading drawable.
						e.printStackTrace();
						// We remove the future from the map in order to allow the cleaning 
						// process to deallocate resources
						removeFuture(viewId, future);
					} catch (CancellationException e) {
						// Thrown by get() when this request was cancelled by a newer one for the
						// same view.
						e.printStackTrace();
						// We remove the future from the map in order to allow the cleaning 
						// process to deallocate resources
						removeFuture(viewId, future);
					}

				};
			};

			// We start the Thread
			waitingTask.start();
		} else {
			// We remove from the ma the eventual future
			Future<Bitmap> waitingFuture = futureMap.get(viewId);
			// A cached hit still posts through the handler, so injection always happens on the
			// Handler's thread, as on the download path.
			if (waitingFuture != null) {
				// We remove this future
				futureMap.remove(viewId);
				// If exists we cancel
				waitingFuture.cancel(true);
			} else {
				// Just upload the UI
				Runnable imageUploader = new Runnable() {
					// Runs later on the Handler's thread. A download started for this view in the
					// meantime keeps the view and its entry.
					public void run() {
						// Now we send to the UI Thread using the
						// Handler
						if (!futureMap.containsKey(viewId)) {
							injector.injectInImageView(imageView, cachedImage);
						}
					}
				};
				// Now we run the Runnable 
				handler.post(imageUploader);
			}
		}
	}


	/**
	 * This interface is used to build the image that will be set in the
	 * ImageView. The main method is the createImage() that uses the source
	 * data set with setData(S) and it returns the final bitmap. It's a good
	 * practice to give
	 * the implementations of such interface as the links to the cache used by
	 * the application so that such cache can be checked first an then if the
	 * image is not found the download will be performed.
	 *
	 * @param S
	 *            The type of the source that can be used by the concrete
	 *            ImageLoader.ImageBuilder to process data
	 */
	public interface ImageBuilder<S> {

		/**
		 * This method is invoked in order to associate the data of this
		 * ImageBuilder with the element that id identified by the new passed
		 * data in the List
		 *
		 * @param data
		 *            The data to use in order to set the new element status
		 */
		void setData(S data);

		/**
		 * This method can be invoked in order to execute the image elaboration.
		 * Such method basing on the data set with setData(...) will execute
		 * the necessary updates and will return a valid Bitmap. Clearly such
		 * method, during its execution will download following an association. 
		 * 
		 */
		Bitmap createImage();
		
		/**
		 * This method is used to cancel the create task. Once cancelled such ImageBuilder should be 
		 * completely useless.
		 */
		void cancel();

	}

	/**
	 * This is the factory that can be used to get the correct ImageBuilder
	 * given a Context and some optional other configuration parameters that are
	 * contained into the concrete factory and usually are passed as
	 * constructor import.
	 * 
	 * @param S
	 *            The type of the source that can be used by the concrete
	 *            ImageLoader.ImageBuilderFactory to create correct ImageBuilder
	 */
	public interface ImageBuilderFactory<S> {

		/**
		 * This is the method to be invoked to get the correct ImageBuilder
		 * basing also on the Context that is passed.
		 * 
		 * @param context
		 *            The Context to use
		 * @return The ImageBuilder that will be used for such Context
		 */
		ImageBuilder<S> createImageBuilder(Context context);

	}

	/**
	 * This interface is used to inject the image ion the ImageView. Such
	 * interface is an interface because of the extreme elasticity during this
	 * phase.
	 * 
	 * @param T
	 *            This is the type of the object to inject in the ImageView
	 */
	public interface ImageInjector<T> {

		/**
		 * This method allows to inject the given image into the given
		 * ImageView. Is can be used also to set elements in the container basing on the
		 * given object
		 * 
		 * @param imageView
		 *            The ImageView where to inject
		 * @param object
		 *            The object to inject in the ImageView
		 */
		void injectInImageView(ImageView imageView, T object);

	}


}
