/*
 * Singleton that sends page-view hits as HTTP GET requests to a stats endpoint, each on its own
 * background AsyncTask. setAccount must first be given a non-empty account; until then track does
 * nothing.
 */
package debugger;

import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.Random;

import peldatra.megalibreria.connessione.ChiamataHTTP;

public class PeldatraAnalytics
{
	private static PeldatraAnalytics instance;
	private static String userAccount="";
	private static String basAccount="http://stats.example/ga.aspx";
	
	
	private PeldatraAnalytics()
	{
		
	}
	
	public static PeldatraAnalytics getInstance()
	{
		if (instance==null) instance=new PeldatraAnalytics();
		return instance;
	}
	
	public void track (final String toTrack)
	{		
		if (userAccount.length()>0)
			new AsyncTask<Void, Void, Boolean>()
		{
			private String url="";
			@Override
			protected void onPreExecute()
			{
				// The URL is built on the thread that called track, with a fresh random utmn per
				// hit and the page name URL-encoded.
				url+=basAccount;
				url+="?utmac="+userAccount;
				Random r=new Random();
				url+="&utmn="+r.nextInt(Integer.MAX_VALUE);
				url+="&utmr=-";
				url+="&utmp="+URLEncoder.encode(toTrack);
				url+="&guid=ON";
			}
			
			@Override
			protected Boolean doInBackground(Void... params)
			{
				MyDebugger.print("TRACKING "+url);
				try
				{
					new ChiamataHTTP().doGet(url);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// True means the request failed and false means it succeeded; the result is
					// only printed.
					return true;
				}
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result)
			{
				System.out.println("result: "+result);
			}	
		}.execute();
	}
	
	public void setAccount(String userAccount)
	{
		PeldatraAnalytics.userAccount=userAccount;
	}
}
