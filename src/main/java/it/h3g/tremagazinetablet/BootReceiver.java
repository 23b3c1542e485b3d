/*
 * On each broadcast it reads a stored boolean flag and starts H3GPushService when true or stops it
 * when false, turning on MyDebugger output first so the chosen branch is logged.
 */
package it.h3g.tremagazinetablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import debugger.MyDebugger;

import peldatra.megalibreria.strumenti.ConservaDati;

public class BootReceiver extends BroadcastReceiver {
	 @Override
	   public void onReceive(Context context, Intent intent) {
		boolean servizio = ConservaDati.getInstance().loadBoolean(context, SfogliatoreApp.SERVIZIO);
		Intent myIntent = new Intent();
		myIntent.setClass(context, H3GPushService.class);
		MyDebugger.setDebug(true);
		if(servizio) 
		{
			MyDebugger.print("Servizio H3G Attivato all'Avvio");
			context.startService(myIntent);
		}else {
			MyDebugger.print("Servizio H3G DisAttivato all'Avvio");
			context.stopService(myIntent);
		}
	  }
}
