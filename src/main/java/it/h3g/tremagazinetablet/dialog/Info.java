/*
 * Builds an untitled information dialog that fills six text views with the app name, the installed
 * version, a description and credit lines, all in the app's shared bold typeface. Touching outside
 * the dialog dismisses it.
 */
package it.h3g.tremagazinetablet.dialog;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import it.h3g.tremagazinetablet.R;
import it.h3g.tremagazinetablet.SfogliatoreApp;

public class Info extends Dialog {
	
	private TextView testo1 = null;
	private TextView testo1_2 = null;
	private TextView testo2 = null;
	private TextView testo5 = null;
	private TextView testo6 = null;
	private TextView testo7 = null;
	
	public Info(SfogliatoreApp home) {
		super(home);
		
		// The title feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.info);
		this.setCanceledOnTouchOutside(true);
		
		testo1 = (TextView) findViewById(R.id.info_1);
		testo1_2 = (TextView) findViewById(R.id.info_1_2);
		testo2 = (TextView) findViewById(R.id.info_2);
		testo5 = (TextView) findViewById(R.id.info_5);
		testo6 = (TextView) findViewById(R.id.info_6);
		testo7 = (TextView) findViewById(R.id.info_7);
		
		// This default is shown if the package lookup throws. The exception is only printed, so
		// the dialog still opens.
		String versione = "1.0";
		try {
			versione = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		testo1.setText(home.getResources().getString(R.string.app_name));
		testo1_2.setText(" per Android");
		testo2.setText("Versione "+versione);
		testo7.setText("Designed by Sample Studio");
		testo5.setText("L'app " + home.getResources().getString(R.string.app_name)
				+ " consente la consultazione del Magazine e del catalogo tariffe in formato digitale.");
		testo6.setText("Copyright © 2011 | ExampleTel S.p.A.");
		
		// Every text view takes its typeface from the one static field on SfogliatoreApp.
		testo1.setTypeface(SfogliatoreApp.helveticaBd);
		testo1_2.setTypeface(SfogliatoreApp.helveticaBd);
		testo2.setTypeface(SfogliatoreApp.helveticaBd);
		testo5.setTypeface(SfogliatoreApp.helveticaBd);
		testo6.setTypeface(SfogliatoreApp.helveticaBd);
		testo7.setTypeface(SfogliatoreApp.helveticaBd);
		
	}
}
