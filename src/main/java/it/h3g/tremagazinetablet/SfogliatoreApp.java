/*
 * Base activity shared by the app's screens: it holds state kept in static fields across every
 * instance, such as slide animations, fonts, the current magazine index and the offline and
 * service flags. It also builds the network and critical-error dialogs, asks before deleting a
 * downloaded magazine, locks and unlocks orientation, and asks whether to turn the push service on
 * or off. Each session with FlurryAgent opens in onStart and closes in onStop. Subclasses must
 * call init before any alert method, because the two error dialogs exist only after it.
 */
package it.h3g.tremagazinetablet;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import cx.hell.android.elementi.Rivista;
import cx.hell.android.strumenti.OnRivistaCancellata;
import cx.hell.android.strumenti.Variabili;

import java.util.List;

import peldatra.megalibreria.file.CancellaDirectory;
import peldatra.megalibreria.listener.OnFileCancellatoListener;
import peldatra.megalibreria.strumenti.ConservaDati;

public class SfogliatoreApp extends Activity{
	
	public static final String FILEROOT="/root.xml";
	public static final String SERVIZIO="servizio";
	protected static final String flurryCode = "YOUR_FLURRY_API_KEY";
	
	
	/**
	 * Static, so one loaded Animation is reused by every subclass instance; initAnimation fills
	 * each slot only while it is still null.
	 */
	protected static Animation inLeftAnimation=null;
	protected static Animation inRightAnimation=null;
	protected static Animation outLeftAnimation=null;
	protected static Animation outRightAnimation=null;
	protected static Animation disapperAnimation=null;
	
	
	public static Typeface helveticaBd=null;
	public static Typeface helveticaIt=null;
	public static Typeface helveticaLt=null;
	public static Typeface helveticaRoman=null;
	
	
	/**
	 * Static fields keep their values for as long as the process lives, so each screen sees what
	 * an earlier screen set.
	 */
	protected static int rivistaAttuale=0;
	
	protected static boolean offline=false;
	protected static boolean servizioAttivo=false;
	
	private AlertDialog erroreCritico;
	private AlertDialog erroreRete;
	
	
	private OnRivistaCancellata onRivistaCancellata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same pixel format is set again in onAttachedToWindow, once the window is attached.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	

	@Override
	protected void onResume() {
		// Runs on each resume, so debug output stays off even if another screen turned it on.
		debugger.MyDebugger.setDebug(false);
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		FlurryAgent.enableAppCircle();
		// Paired with onEndSession in onStop, so each visible period of the activity is one
		// analytics session.
		FlurryAgent.onStartSession(this, flurryCode);
		super.onStart();
	}
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	protected void init(){
		// Reads the stored push-service preference under the SERVIZIO key into the shared static
		// flag.
		servizioAttivo=ConservaDati.getInstance().loadBoolean(this, SERVIZIO);
		erroreCritico = new AlertDialog.Builder( this ).create();
		erroreCritico.setTitle("Attenzione.");
		erroreCritico.setMessage("Si sono verificati errori di rete. Si prega di riprovare pi\u00f9 tardi.");
		erroreCritico.setIcon(R.drawable.icon);

		erroreRete = new AlertDialog.Builder( this ).create();
		erroreRete.setTitle("Non sei connesso a nessuna rete.");
		erroreRete.setMessage("Connettiti ad una rete, quindi riprova.");
		erroreRete.setIcon(R.drawable.icon);
		// The OK button closes both error dialogs through chiudi; it does not finish the activity.
		erroreRete.setButton(  "OK", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which) {
				chiudi();
			}

		});
	}
	
	protected void initAnimation(){
		// The first activity to call this supplies the context for all five loads; later calls
		// load nothing.
		if(inLeftAnimation==null)inLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		if(inRightAnimation==null)inRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		if(outLeftAnimation==null)outLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		if(outRightAnimation==null)outRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		if(disapperAnimation==null)disapperAnimation = AnimationUtils.loadAnimation(this,R.anim.page_disappear);
	}
	
	/**
	 * Exceptions from show() are caught and printed, so a dialog that cannot be shown does not
	 * crash the caller.
	 */
	public void allertaRete(){
		try{
			erroreRete.show();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void allertaCritico(final Activity activity){
		// The OK listener is replaced on each call, so it finishes the activity passed most
		// recently.
		erroreCritico.setButton(  "OK", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which) {
				chiudi();
				activity.finish();
			}
		});
		try{
			erroreCritico.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses both dialogs whichever one is showing; a NullPointerException follows if init has
	 * not run.
	 */
	protected void chiudi(){
		erroreRete.dismiss();
		erroreCritico.dismiss();
	}
	

	/**
	 * Asks for confirmation, then deletes the magazine folder at library/year/month/id; only after
	 * the deletion reports completion does it notify the registered listener, show a toast and
	 * close the dialog.
	 */
	public void cancellaRivistaDialog(final Context context,final Rivista rivista){
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Stai per cancellare la rivista.");
		alertDialog.setMessage("Sei sicuro?");
		alertDialog.setButton2("No", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog.setButton("Si", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Example: year 2011, month 5, id 42 give the path <library>/2011/5/42.
				CancellaDirectory cd = new CancellaDirectory(Variabili.getInstance().getLibreria()+"/"+rivista.getAnno()+"/"+rivista.getMese()+"/"+rivista.getId());
				cd.setOnFileCancellatoListener(new OnFileCancellatoListener() {
					
					@Override
					public void onCancellato() {
						// The listener is optional; without one, only the toast appears.
						if(onRivistaCancellata!=null)onRivistaCancellata.onCancellata();
						Toast toast = Toast.makeText(context, "Rivista cancellata con successo.", Toast.LENGTH_SHORT);
			        	toast.setGravity(Gravity.CENTER, 0, 0);
			        	toast.show();
			        	alertDialog.dismiss();
					}
				});
				cd.execute();
			}
		});
		alertDialog.show();
	}
	
	public void bloccaOrientamento(){
		// Rotations 90 and 270 pick sensor portrait, and rotations 0 and 180 pick sensor landscape.
		int rotazione=getWindowManager().getDefaultDisplay().getRotation();
		if(rotazione==Surface.ROTATION_90||rotazione==Surface.ROTATION_270){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	public void sbloccaOrientamento(){
		// Sensor orientation hands rotation back to the device sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	public void setOnRivistaCancellata(OnRivistaCancellata onRivistaCancellata) {
		this.onRivistaCancellata = onRivistaCancellata;
	}
	
	/**
	 * Compares the given class name with each running service's class name, ignoring case; it
	 * returns false when the list is empty or nothing matches.
	 */
	public boolean isServiceRunning(String service) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, with no cap.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        boolean isServiceFound = false;
        for (int i = 0; i < services.size(); i++) {
            String runningService=services.get(i).service.getClassName();
            if (service.equalsIgnoreCase(runningService)) {
                isServiceFound = true;
            }
        }
        return isServiceFound;
    }
	
	/**
	 * Shows a single dialog whose OK button stops the push service if it is running now, or starts
	 * it if not; No just closes the dialog.
	 */
	protected void notificaAlert(){
		final AlertDialog iscriAlert = new AlertDialog.Builder(this).create();
		iscriAlert.setIcon(R.drawable.icon);
		iscriAlert.setButton2("No",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				iscriAlert.dismiss();
			}
		});
		if(isServiceRunning(H3GPushService.class.getName())){
			iscriAlert.setTitle("Gentile utente,");
			iscriAlert.setMessage("Vuoi disattivare il servizio di notifica H3G?");
			iscriAlert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					iscriAlert.dismiss();
					Intent intent= new Intent();
					// Stops the service by a name built from the package name, not by the class
					// reference used to start it.
					intent.setClassName(getPackageName(), getPackageName()+".H3GPushService");
					stopService(intent);
				}
			});
		}
		else{
			iscriAlert.setTitle("Gentile utente,");
			iscriAlert.setMessage("Vuoi attivare il servizio di notifica H3G?");
			iscriAlert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					iscriAlert.dismiss();
					Intent intent= new Intent();
					intent.setClass(SfogliatoreApp.this, H3GPushService.class);
					startService(intent);
				}
			});
		}
		iscriAlert.show();
	}


	public static void setServizioAttivo(boolean servizioAttivo) {
		SfogliatoreApp.servizioAttivo = servizioAttivo;
	}
}
