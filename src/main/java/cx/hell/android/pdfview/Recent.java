/*
 * Loads the newline-joined paths in the constructor, lets callers edit the list as any ArrayList,
 * and writes it back on commit.
 */
package cx.hell.android.pdfview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The paths of the recently opened files, most recent first, kept in SharedPreferences.
 */
public class Recent extends ArrayList<String> {

	private static final String PREFS = "recent";
	private static final String KEY = "paths";

	private SharedPreferences preferences;

	public Recent(Context context) {
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String saved = preferences.getString(KEY, "");
		for (String path : saved.split("\n")) {
			// Splitting an empty saved string yields one empty element, which this check skips, so
			// a first run starts with an empty list.
			if (path.length() > 0)
				add(path);
		}
	}

	/**
	 * Saves the list; a path listed twice keeps only its most recent place.
	 */
	public void commit() {
		// LinkedHashSet keeps the first occurrence of each path in order, so [b, a, b] becomes [b,
		// a].
		ArrayList<String> paths = new ArrayList<String>(new LinkedHashSet<String>(this));
		clear();
		addAll(paths);
		preferences.edit().putString(KEY, TextUtils.join("\n", paths)).commit();
	}
}
