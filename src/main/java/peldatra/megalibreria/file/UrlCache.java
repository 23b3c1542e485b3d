package peldatra.megalibreria.file;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each view key to the last local path requested for it. Not synchronized.
 */
public class UrlCache {
	private static UrlCache instance;

	public static UrlCache getInstance() {
		if (instance == null)
			instance = new UrlCache();
		return instance;
	}

	private Map<String, String> imageviews = new HashMap<String, String>();

	private UrlCache() {
	}

	/**
	 * The key of a view: its class and identity, which last as long as the view. View.toString()
	 * also tells the view's bounds and state, which change while a download runs.
	 */
	public static String chiave(final Object view) {
		return view.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(view));
	}

	public void put(final String ref, final String path) {

		if (imageviews.containsKey(ref))
			imageviews.remove(ref);

		imageviews.put(ref, path);
	}

	public String getLastUrl(final String ref) {

		// An unknown key yields "", so the path comparison in onPostExecute fails.
		if (imageviews.containsKey(ref))
			return imageviews.get(ref);

		else
			return "";
	}
}
