/*
 * Lazily created singleton with two device queries. One maps the configuration's screen size bits
 * to the codes 0 to 3. The other wraps the directory named by the java.io.tmpdir property in a
 * File.
 */
package peldatra.megalibreria.strumenti;

import android.content.Context;
import android.content.res.Configuration;

import java.io.File;

/**
 * Informazioni sul dispositivo: dimensione dello schermo e cartella di cache.
 */
public class SystemInfo
{
	private static SystemInfo instance = null;

	private SystemInfo()
	{

	}

	public static SystemInfo getInstance()
	{
		if (instance == null)
			instance = new SystemInfo();
		return instance;
	}

	/**
	 * 0 small, 1 normal, 2 large; ogni altro valore, xlarge o non definito, è 3.
	 */
	public int guessScreenSize(Context context)
	{
		// The mask keeps only the size bits and drops the long-screen and layout-direction flags
		// packed into the same int. For example, a normal screen that is also long still matches
		// SCREENLAYOUT_SIZE_NORMAL and returns 1.
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL: return 0;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL: return 1;
			case Configuration.SCREENLAYOUT_SIZE_LARGE: return 2;
			default: return 3;
		}
	}

	/**
	 * Android imposta java.io.tmpdir alla cartella di cache dell'applicazione.
	 */
	public File getCacheDir()
	{
		// A new File on each call; the directory is neither created nor checked here.
		return new File(System.getProperty("java.io.tmpdir"));
	}
}
