package debugger;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import peldatra.megalibreria.strumenti.SystemInfo;

public class IdGuesser
{
	private static IdGuesser instance;
	
	private static final int HIGH_QUALITY=4;
	private static final int MEDIUM_QUALITY=3;
	
	private IdGuesser ()
	{
		
	}
	
	public static IdGuesser getInstance()
	{
		if (instance==null) instance=new IdGuesser();
		return instance;
	}
	
	public String guessId(Context context, String prefix)
	{
		// The prefix names both the preference file and the key.
		String devId=readStringPreference(context, prefix);
		// A stored id always takes precedence over ANDROID_ID.
		if (devId.equalsIgnoreCase("")) devId=Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		// ANDROID_ID condiviso da molti dispositivi: se ne ricava uno alternativo
		if (devId == null || devId.equalsIgnoreCase("9774d56d682e549c"))
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = tm.getDeviceId();
			UUID deviceUuid = null;
			if (tmDevice != null)
			{
			    // nameUUIDFromBytes is deterministic, so the same device id always yields the same
			    // UUID. The random fallback only stays stable because it is saved.
			    deviceUuid = UUID.nameUUIDFromBytes(tmDevice.getBytes());
			}
			else
			{
				deviceUuid = UUID.randomUUID();
			}
			devId=deviceUuid.toString();
			// Only the replacement id is saved; a normal ANDROID_ID is read again on every call.
			saveStringPreference(context, prefix, devId);
		}
		return devId;	
	}
	
	public String guessDeviceId(Context context)
	{
		int dimensione=SystemInfo.getInstance().guessScreenSize(context);
		int dimensioneMap=MEDIUM_QUALITY;
		switch (dimensione)
		{
			// Only size code 3 maps to "4". Every other value, including unknown ones, gives "3".
			case 3: dimensioneMap=HIGH_QUALITY; break;
		}
		return dimensioneMap+"";
	}
	
	/**
	 * Salva una preferenza a chiave e valore stringa.
	 * @param key la chiave su cui salvarla
	 * @param value il valore stringa da salvare
	 */
	private void saveStringPreference(Context context, String key, String value) 
	{
		// commit writes synchronously and its result is ignored.
		SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Carica una preferenza a chiave e valore stringa.
	 * @param key la chiave da leggere
	 * @return il valore stringa salvato, o stringa vuota se assente
	 */
	private String readStringPreference(Context context, String key) 
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}
}
