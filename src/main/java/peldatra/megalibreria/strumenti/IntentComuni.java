/*
 * Lazily created singleton with two intent helpers. One starts an activity of a given class from
 * the calling activity. The other only builds a view intent for a url and leaves starting it to
 * the caller.
 */
package peldatra.megalibreria.strumenti;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Gli intent usati più spesso dalle activity.
 */
public class IntentComuni
{
	private static IntentComuni instance = null;

	private IntentComuni()
	{

	}

	public static IntentComuni getInstance()
	{
		if (instance == null)
			instance = new IntentComuni();
		return instance;
	}

	/**
	 * Avvia l'activity della classe data.
	 */
	public void avviaIntent(Activity activity, Class<?> classe)
	{
		// Explicit intent with no flags or extras; the new activity joins the caller's task.
		activity.startActivity(new Intent(activity, classe));
	}

	/**
	 * L'intent che apre il browser sull'url.
	 */
	public Intent apriBrowser(String url)
	{
		// Uri.parse does not validate the string, so a malformed url shows up only when the intent
		// is started.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
