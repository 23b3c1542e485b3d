/*
 * Lazily created singleton that writes and reads booleans in one private preferences file. Every
 * call takes the caller's Context, so no Context is held between calls. A value saved by
 * saveBoolean is read back by loadBoolean under the same key.
 */
package peldatra.megalibreria.strumenti;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Salva e rilegge le scelte dell'utente nelle SharedPreferences dell'applicazione.
 */
public class ConservaDati
{
	private static final String PREFERENZE = "ConservaDati";

	private static ConservaDati instance = null;

	private ConservaDati()
	{

	}

	public static ConservaDati getInstance()
	{
		if (instance == null)
			instance = new ConservaDati();
		return instance;
	}

	public void saveBoolean(Context context, String chiave, boolean valore)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENZE, Context.MODE_PRIVATE).edit();
		editor.putBoolean(chiave, valore);
		// commit writes to disk on the calling thread before it returns, so the value survives
		// even if the process ends right after.
		editor.commit();
	}

	/**
	 * False quando il valore non è mai stato salvato.
	 */
	public boolean loadBoolean(Context context, String chiave)
	{
		return context.getSharedPreferences(PREFERENZE, Context.MODE_PRIVATE).getBoolean(chiave, false);
	}
}
