package it.h3g.tremagazinetablet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import debugger.MyDebugger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class H3GPushService extends Service {
	/**
	 * Connect timeout is 5 s (TIMEOUT) and read timeout is 3 s (TIMEOUT_SO).
	 */
	private static final int CYCLE_TIME = 1000*60*2;
	private static final int TIMEOUT = 1000*5;
	private static final int TIMEOUT_SO = 1000*3;
	private static final String PATH_UPDATE = "http://push.example/webserver.aspx?versione=0";
	public static final String INTENT="reader.pdf.peldatra.intent.UPDATE";
 
	private static File vers;
	// One Handler runs the cycle, so that the pending cycle can be dropped.
	private final Handler handler = new Handler();
	private boolean fermato = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The first check runs two minutes after start (1000*60*2 = 120000 ms). Each later check
		// is scheduled from onPostExecute, so one chain keeps itself going; a pending cycle is
		// dropped first, so a second start does not add a chain.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(getService(), CYCLE_TIME);
		File path = new File(getExternalCacheDir().getAbsolutePath());
		path.mkdirs();
		// vers is assigned after the post, but the runnable only reads it two minutes later, so it
		// is set by then.
		vers = new File(getExternalCacheDir().getAbsolutePath()+"/versione");
	}

	@Override
	public void onDestroy() {
		// The pending cycle is dropped, and a cycle under way schedules no more.
		fermato = true;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
		
	
	private Runnable getService() {
		return new Runnable() {
			public void run() {
				new AsyncTask<Void ,Void,Boolean>() {

					private String message ="";
					private String idVersion="";
					@Override
					protected Boolean doInBackground(Void... params) {
						HttpResponse httpresp;
						boolean error = false;
						try {
							MyDebugger.setDebug(false);
							MyDebugger.print("Avviata nuova chiamata...");
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
							HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SO);
							HttpClient httpclient = new DefaultHttpClient(httpParameters);
							HttpGet httpget = new HttpGet();
							URI uri = new URI(PATH_UPDATE);
							httpget.setURI(uri);
							httpresp = httpclient.execute(httpget);
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							// no external entities from the downloaded document, where the parser supports it
							try {
								factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (ParserConfigurationException unsupported) {
							}
							DocumentBuilder builder = factory.newDocumentBuilder();
							Document doc = builder.parse(httpresp.getEntity().getContent());
							httpclient.getConnectionManager().shutdown();

							//gets the message text
							NodeList nl = doc.getElementsByTagName("response");
							if(nl.getLength()>0){
								for(int i=0; i<nl.getLength(); i++){
									Node n = nl.item(i);
									if(n.hasChildNodes()){
										NodeList values = n.getChildNodes();
										for(int t=0; t<values.getLength(); t++){
											Node value = values.item(t);
											if(value.getNodeValue().length()>0){
												MyDebugger.print("Got a message from H3G "+value.getNodeValue());
												// The last non-empty text node of any response
												// element wins.
												message = value.getNodeValue();
											}	
										}
									}
								}
							}
							//gets last update
							nl = doc.getElementsByTagName("version");
							if(nl.getLength()>0){
								for(int i=0; i<nl.getLength(); i++){
									Node n = nl.item(i);
									if(n.hasChildNodes()){
										NodeList values = n.getChildNodes();
										for(int t=0; t<values.getLength(); t++){
											Node value = values.item(t);
											if(value.getNodeValue().length()>0){
												MyDebugger.print("Latest update "+value.getNodeValue());
												// The last non-empty text node of any version
												// element wins.
												idVersion = value.getNodeValue();
											}	
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							error= true;
						}
						// The value is true when an exception occurred, not on success.
						return error;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						//First check--> if there are no errors , it's time for doing more checks
						if(!result && message!= "" && idVersion!=""){

							//check if file does exist
							if(vers.exists()){
								System.out.println("FILE FATTO");
								// Both the server version and the stored text must be in a format
								// that Date(String) accepts.
								Date d = new Date(idVersion);
								Date filaD = new Date(leggiFile(vers));
								//if the last update is after let's notify it
								if(d.after(filaD)){
									// The version is written before notifying, so the same version
									// is not announced again. Only a strictly later date notifies.
									scriviFile(vers, idVersion);
									notifica(message);
								}
								//else do nothing
							}else{
								System.out.println("NUOVO FILE");
								//let's write reference on file
								scriviFile(vers, idVersion);
								//first update
								notifica(message);
							}

						}
						//sets the new cycle time, unless the service has stopped; one chain runs
						if(!fermato){
							handler.removeCallbacksAndMessages(null);
							handler.postDelayed(getService(), CYCLE_TIME);
						}
					}
				}.execute();
			}
		};
	}	

	/**
	 * Joins all lines with no separator, which drops the newline that scriviFile adds. Returns ""
	 * if the file cannot be read.
	 */
	private String leggiFile(File f){
		String ret="";
		BufferedReader buffread;
		DataInputStream in;
		try {
			in = new DataInputStream(new FileInputStream(f));
			buffread = new BufferedReader(new InputStreamReader(in));
			String line="";
			while((line=buffread.readLine())!=null){
				ret+=line;
			}
			buffread.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Overwrites the file. Returns false only on IOException.
	 */
	private boolean scriviFile(File f, String str){
		PrintStream ps;
		try{
			FileOutputStream out = new FileOutputStream(f);
			ps = new PrintStream(out);
			ps.println(str);
			ps.close();
			return true;
		}catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	private void notifica(String str){
		int icon = R.drawable.icon;        // icon from resources
		CharSequence tickerText = str;              // ticker-text     
		CharSequence contentText = str;      // expanded message text 

		long when = System.currentTimeMillis();         // notification time     

		Intent notificationIntent = new Intent();		// Intent openActivity

		// Create Notification object
		MyDebugger.print("Nuovo messaggio ricevuto "+tickerText);
		Notification notification = new Notification(icon, tickerText, when);

		// Set pending activity of the splash screen
		notificationIntent.setClass(this, SplashActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		// Set notification fields (time stamp, strings, intents)
		notification.setLatestEventInfo(this,getResources().getString(R.string.app_name),contentText,contentIntent);	


		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Plain assignment replaces any earlier flags. Auto-cancel removes the notification once
		// it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;


		// Start Notification
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) getSystemService(ns);
		// Fixed id, so a new notification replaces the previous one
		int HELLO_ID = 1;
		nm.notify(HELLO_ID, notification);
	}
}
