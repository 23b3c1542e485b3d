/*
 * Checks whether the device has a connected active network and, when asked, shows a modal alert if
 * it does not. A single lazily created instance holds the listener, so a listener set by one
 * caller also serves every other caller of getInstance.
 */
package peldatra.megalibreria.rete;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import peldatra.megalibreria.listener.OnErroreRete;

public class VerificaStatoRete
{
	private static VerificaStatoRete instance;
	private OnErroreRete onErroreRete = null;
	
	private VerificaStatoRete()
	{
		// generating empty costructor 
	}

	public static VerificaStatoRete getInstance()
	{
		if (instance == null)
			instance = new VerificaStatoRete();
		return instance;
	}

	/**
	 * Returns the connection state; the alert appears only when there is no connection and concede
	 * is true.
	 */
	public boolean verificaOnClick(Context c, boolean concede)
	{
		ConnectivityManager conn = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean ris = verifica(conn);
		if (!ris && concede)
			allertaRete(c);
		return ris;
	}
	
	/**
	 * A null manager or a missing active network counts as disconnected.
	 */
	private boolean verifica(ConnectivityManager conn)
	{
		boolean ris = false;
		if (conn != null)
		{
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (info != null)
			{
				if (info.isConnected())
				{
					ris = true;
				}
			}
		}
		return ris;
	}
	
	public void setOnErroreRete(OnErroreRete onErroreRete)
	{
		this.onErroreRete = onErroreRete;
	}
	
	/**
	 *  alert per verificare lo stato della rete 
	 */
	private void allertaRete(Context c)
	{
		final AlertDialog erroreRete = new AlertDialog.Builder(c).create();
		erroreRete.setTitle("Non sei connesso a nessuna rete.");
		erroreRete.setMessage("Connettiti ad una rete, quindi riprova.");
		// Touching outside does not close the dialog, but the back key cancels it, which reaches
		// the cancel listener below.
		erroreRete.setCanceledOnTouchOutside(false);
		erroreRete.setButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Both OK and cancel notify the listener. Dismiss does not fire the cancel
				// listener, so each close notifies it once.
				erroreRete.dismiss();
				if (onErroreRete != null)
				{
					onErroreRete.erroreRete();
				}
			}
		});
		erroreRete.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				if (onErroreRete != null)
				{
					onErroreRete.erroreRete();
				}
			}
		});
		erroreRete.show();
	}
}
