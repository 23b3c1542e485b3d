/*
 * Splash screen that starts the app. It creates the private storage folders, records the display
 * size and screen size class in Variabili, then parses content on a background task. If parsing
 * fails, it parses the cached root file, starts the push service if the user enabled it, and then
 * either opens the library offline or, with no cached root file, shows a first-launch alert. If
 * parsing succeeds, it waits SPLASH_TIME milliseconds and opens the library online. Pressing Back
 * clears parti, so the online path opens no screen.
 */
package it.h3g.tremagazinetablet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.widget.Toast;

import cx.hell.android.elementi.Rivista;
import cx.hell.android.strumenti.Parser;
import cx.hell.android.strumenti.Variabili;

import java.io.File;
import java.util.LinkedList;

import peldatra.megalibreria.strumenti.ConservaDati;

public class SplashActivity extends SfogliatoreApp
{
	
	/**
	 * Delay in milliseconds before the library opens after a successful parse.
	 */
	private static final int SPLASH_TIME = 4000;
	/**
	 * Cleared by Back; the online path checks it before opening the next screen.
	 */
	private boolean parti=true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		// Builds the error dialogs and loads the fonts before anything else runs.
		init();
		// The flag is static and outlives the activity, so each launch resets it to online.
		offline=false;
		parti=true;
		debugger.MyDebugger.setDebug(false);
		Display display = getWindowManager().getDefaultDisplay();
		// The folders must exist and be stored in Variabili before salvaDimensione and carica,
		// which read them.
		File dir = this.getDir("EdicolaH3G", MODE_PRIVATE);
		dir.mkdirs();
		File dirImm = new File(dir.getAbsolutePath()+"/img");
		dirImm.mkdirs();
		File dirLib = new File(dir.getAbsolutePath()+"/H3G");
		dirLib.mkdirs();
		Variabili.getInstance().setCartellaPrincipale(dir);
		Variabili.getInstance().setCacheImmagini(dirImm);
		Variabili.getInstance().setLibreria(dirLib);
		Variabili.getInstance().setDisplayHeight(display.getHeight());
		Variabili.getInstance().setDisplayWidth(display.getWidth());
		salvaDimensione();
		carica();
	}

	@Override
	public void init()
	{
		super.init();
		// The fonts are static, so every other screen can use them once the splash has loaded
		// them.
		helveticaBd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd.otf");
		helveticaIt = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-It.otf");
		helveticaLt = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Lt.otf");
		helveticaRoman = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Roman.otf");
	}

	@Override
	public void onBackPressed()
	{	
		parti=false;
		finish();
	}

	private void carica()
	{

		new AsyncTask<Void, Void, Boolean>()
		{
			// Cached root file inside the main folder; the offline path needs it to exist.
			File rootFile=new File(Variabili.getInstance().getCartellaPrincipale()+FILEROOT);
			@Override
			protected Boolean doInBackground(Void... params)
			{
				try
				{
					// A result of true means this full parse threw, not that it succeeded.
					Parser.getInstance().parsaTutto();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					try {
						// Falls back to the cached root file; if that also fails, the error is
						// only printed and true is still returned.
						Parser.getInstance().parsaFileRoot(rootFile);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					return true;
				}
				return false;
			}

			@Override 
			protected void onPostExecute(final Boolean result)
			{
				// Back during parsing sets parti false, so nothing is started here afterwards.
				if(parti){
					inizializzaDatabase();
					final Intent intent = new Intent();
					if(result){
						if(ConservaDati.getInstance().loadBoolean(
								SplashActivity.this, SERVIZIO)){
							Intent myIntent = new Intent();
							myIntent.setClass(SplashActivity.this, H3GPushService.class);
							startService(myIntent);
						}
						debugger.MyDebugger.print("CHECKING "+rootFile.getAbsolutePath()+": "+rootFile.exists());
						if(rootFile.exists()){
							offline=true;
							Toast toast = Toast.makeText(SplashActivity.this, "Versione Offline.", Toast.LENGTH_LONG);
				        	toast.setGravity(Gravity.CENTER, 0, 0);
				        	toast.show();
				        	intent.setClass(SplashActivity.this,EdicolaActivity.class);
				        	// The extra tells the library screen it is running offline, alongside
				        	// the static offline flag.
				        	intent.putExtra("offline",true);
				        	startActivity(intent);
				        	finish();
						}
						else{ 
							AlertDialog primoAvvioAlert = new AlertDialog.Builder(SplashActivity.this).create();
							primoAvvioAlert.setTitle("Per il primo avvio devi essere connesso.");
							primoAvvioAlert.setMessage("Connettiti ad una rete, quindi riprova.");
							primoAvvioAlert.setIcon(R.drawable.icon);
							primoAvvioAlert.setButton(  "OK", new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int which) {
									finish();
								}
							});
							primoAvvioAlert.show();
						}
					}else {
						// The Handler is created in onPostExecute, which runs on the main thread,
						// so the delayed Runnable also runs there.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run() 
							{
								// Back during the splash opens no further screen.
								if(!parti)
									return;
								intent.setClassName(getPackageName(), getPackageName()+".EdicolaActivity");
								startActivity(intent);
								finish();
							}
						}, SPLASH_TIME);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Walks library/year/month/id and builds one Rivista per id folder. A file whose upper-cased
	 * name contains THUMB becomes the thumbnail path, and the last other file listed becomes the
	 * title. Example: 2011/5/42 holding thumb.jpg and rivista.pdf gives the thumbnail
	 * <library>/2011/5/42/thumb.jpg and the title rivista.pdf, 11 characters, so it is kept.
	 */
	private LinkedList<Rivista> inizializzaDatabase() {
		LinkedList<Rivista> riviste = new LinkedList<Rivista>();
		File path = Variabili.getInstance().getLibreria();
		if(path.exists()){
			String[] folder1 = path.list();
			for(int i=0;i<folder1.length;i++){
				String anno = folder1[i];
				File directory2 = new File(path.getAbsolutePath() + "/" + anno);
				if(directory2.isDirectory()){
					String[] folder2 = directory2.list();
					for(int j=0;j<folder2.length;j++){
						String mese = folder2[j];
						File directory3 = new File(path.getAbsolutePath() + "/" + anno + "/" + mese);
						if(directory3.isDirectory()){				
							String[] folder3 = directory3.list();
							for(int k=0;k<folder3.length;k++){
								String id = folder3[k];
								String thumb="";
								String titolo="";
								File directory4 = new File(path.getAbsolutePath() + "/" + anno + "/" + mese + "/" + id);
								if(directory4.isDirectory()){
									String[] folder4 = directory4.list();
									for(int m=0;m<folder4.length;m++){
										String fileName = folder4[m];
										if(fileName.toUpperCase().contains("THUMB")){
											thumb = path.getAbsolutePath() + "/" + anno + "/" + mese + "/" + id + "/"+fileName;
										}else{
											titolo=fileName;
										}
									}
								}
								Rivista rivista = new Rivista();
								// Folder names are parsed as integers, so a name that is not
								// numeric throws NumberFormatException.
								rivista.setAnno(Integer.parseInt(anno));
								rivista.setId(Integer.parseInt(id));
								rivista.setMese(Integer.parseInt(mese));
								rivista.setThumbSmall(thumb);
								rivista.setTitolo(titolo);
								rivista.setUrlDownload("");
								// Entries whose title has 5 or fewer characters, including ones
								// with no title file, are dropped.
								if(titolo.length()>5){
									riviste.add(rivista);
								}
							}
						}
					}
				}
			}
		}
		return riviste;
	}
	
	private void salvaDimensione(){
		// Anything other than small, normal or large, xlarge or undefined, is stored as
		// SCHERMO_XLARGE.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE){
			debugger.MyDebugger.print("LARGE");
			Variabili.getInstance().setDimensione(Variabili.SCHERMO_LARGE);
		}
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			Variabili.getInstance().setDimensione(Variabili.SCHERMO_NORMAL);
			debugger.MyDebugger.print("NORMAL");
		}
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL) {
			Variabili.getInstance().setDimensione(Variabili.SCHERMO_SMALL);
			debugger.MyDebugger.print("SMALL");
		}
		else {
			debugger.MyDebugger.print("XLARGE");
			Variabili.getInstance().setDimensione(Variabili.SCHERMO_XLARGE);
		}
	}
}
