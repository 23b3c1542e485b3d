/*
 * Shows a dialog with a checkbox that switches the push notification service on or off. The
 * checkbox starts from a stored boolean under SfogliatoreApp.SERVIZIO. Each toggle saves the new
 * value and mirrors it into SfogliatoreApp's static flag. It then shows a centred toast and starts
 * or stops H3GPushService. The constructor finds the views, restores the checkbox and only then
 * attaches the listener.
 */
package it.h3g.tremagazinetablet.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import debugger.MyDebugger;

import it.h3g.tremagazinetablet.H3GPushService;
import it.h3g.tremagazinetablet.R;
import it.h3g.tremagazinetablet.SfogliatoreApp;

import peldatra.megalibreria.strumenti.ConservaDati;

public class Iscriviti extends Dialog{
	
	private SfogliatoreApp home = null;
	private CheckBox check = null;
	private TextView txt1 = null;
	private TextView txt2 = null;
	
	public Iscriviti(SfogliatoreApp home){
		super(home);
		this.home = home;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.setContentView(R.layout.iscriviti);
    	this.getWindow().setFormat(PixelFormat.RGBA_8888);
		this.setCanceledOnTouchOutside(true);
		
		init();
		// Restoring the state before initListener means the initial setChecked fires no listener,
		// so opening the dialog neither toasts nor starts or stops the service.
		statoServizio();
		initListener();
	}
	
	protected void init(){
		txt1 = (TextView)findViewById(R.id.testo_benvenuto_notifica);
		txt2 = (TextView)findViewById(R.id.testo_notifica);
		check = (CheckBox)findViewById(R.id.iscriviti_check_iscrizione);
		
		txt1.setTypeface(SfogliatoreApp.helveticaBd);
		txt2.setTypeface(SfogliatoreApp.helveticaBd);
		check.setTypeface(SfogliatoreApp.helveticaBd);
		
	}
	
	protected void initListener(){
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// The same explicit intent targets H3GPushService for both starting and stopping.
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(home, H3GPushService.class);
				
				// The stored value and the static flag are updated before the service call, so
				// both match the checkbox whichever branch runs.
				ConservaDati.getInstance().saveBoolean(home, SfogliatoreApp.SERVIZIO, isChecked);
				SfogliatoreApp.setServizioAttivo(isChecked);
				
				if (isChecked) {
					
					MyDebugger.print("Servizio ExampleTel Attivato");
					Toast toast = Toast.makeText(home, "Hai attivato il servizio di notifica di " + home.getResources().getString(R.string.app_name) + ".", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					home.startService(serviceIntent);
					
				}
				else {
					
					MyDebugger.print("Servizio ExampleTel Disattivato");
					Toast toast = Toast.makeText(home, "Hai disattivato il servizio di notifica di " + home.getResources().getString(R.string.app_name) + ".", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					home.stopService(serviceIntent);
					
				}
				
			}
		});
	}
	
	private void statoServizio(){
		check.setChecked(ConservaDati.getInstance().loadBoolean(home, SfogliatoreApp.SERVIZIO));
	}
}
