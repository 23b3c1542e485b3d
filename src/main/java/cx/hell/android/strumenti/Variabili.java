/*
 * Process-wide singleton holding state shared across the app: display size, screen-size category,
 * working folders, and the data Parser stores after reading the root file (tariffa, ultima, the
 * magazine list and the banner). Fields are plain get/set pairs, except the two folder setters,
 * which also create the directory, and getCacheImmagini, which derives its folder from
 * cartellaPrincipale. Two helpers ask ConnectivityManager about the network state.
 */
package cx.hell.android.strumenti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cx.hell.android.elementi.Banner;
import cx.hell.android.elementi.Rivista;

import java.io.File;
import java.util.LinkedList;

public class Variabili 
{
	/**
	 * The single shared instance, created by the first getInstance call and reused afterwards.
	 */
	private static Variabili variabili=null;
	
	private int displayHeight=0;
	private int displayWidth=0;
	private File cacheImmagini=null;
	private File cartellaPrincipale=null;
	private File libreria=null;
	private Rivista tariffa=null;
	private Banner banner=new Banner();
	private Rivista ultima=null;
	private LinkedList<Rivista> listaRiviste=new LinkedList<Rivista>();
	/**
	 * Starts at -1 and keeps that value until setDimensione is called.
	 */
	private int dimensione=-1;

	
	/**
	 * Screen size categories, numbered 0 to 3 from smallest to largest.
	 */
	public static final int SCHERMO_SMALL=0;
	public static final int SCHERMO_NORMAL=1;
	public static final int SCHERMO_LARGE=2;
	public static final int SCHERMO_XLARGE=3;
	
	
	private Variabili()
	{
		
	}
	
	public static Variabili getInstance()
	{
		if (variabili==null) variabili=new Variabili();
		return variabili;
	}
	
	/**
	 * f must be non-null, since mkdirs is called on it; mkdirs also creates any missing parent
	 * folders.
	 */
	public void setCartellaPrincipale(File f)
	{
		this.cartellaPrincipale=f;
		f.mkdirs();
	}
	
	public void setLibreria(File f)
	{
		this.libreria=f;
		f.mkdirs();
	}
	
	/**
	 * The first call builds cartellaPrincipale plus "/Immagini", so /sdcard/app gives
	 * /sdcard/app/Immagini. setCartellaPrincipale must come first, or the dereference of a null
	 * folder throws. Once built, later changes to cartellaPrincipale do not move it.
	 */
	public File getCacheImmagini()
	{
		if (cacheImmagini==null)
		{
			this.cacheImmagini=new File(this.cartellaPrincipale.getAbsolutePath()+"/Immagini");
			this.cacheImmagini.mkdirs();
		}
		return cacheImmagini;
	}
	
	/**
	 * The folder is stored as given and is not created here; passing null makes the next
	 * getCacheImmagini rebuild the default folder.
	 */
	public void setCacheImmagini (File f)
	{
		this.cacheImmagini=f;
	}
	
	
	public File getCartellaPrincipale()
	{
		return this.cartellaPrincipale;
	}
	
	public File getLibreria()
	{
		return this.libreria;
	}
	
	public int getDisplayHeight() {
		return displayHeight;
	}
	public int getDisplayWidth() {
		return displayWidth;
	}
	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}
	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	/**
	 * Null until Parser.parsaFileRoot sets it.
	 */
	public Rivista getTariffa() {
		return tariffa;
	}

	public Rivista getUltima() {
		return ultima;
	}

	public void setTariffa(Rivista tariffa) {
		this.tariffa = tariffa;
	}

	public void setUltima(Rivista ultima) {
		this.ultima = ultima;
	}

	public LinkedList<Rivista> getListaRiviste() {
		return listaRiviste;
	}

	/**
	 * Stores the reference itself, so the list returned by getListaRiviste is shared with whoever
	 * built or reads it.
	 */
	public void setListaRiviste(LinkedList<Rivista> listaRiviste) {
		this.listaRiviste = listaRiviste;
	}

	public Banner getBanner() {
		return banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}
	
	/**
	 * Verifica la disponibilità della connessione.
	 * @param context
	 * @param avvisa
	 * @return false se non si è connessi
	 */
	public boolean verificaStatoRete (Context context, boolean avvisa)
	{
		
		// A new dialog is built on every call, but it is shown only when the check fails and
		// avvisa is true.
		final AlertDialog builder= new AlertDialog.Builder(context).create();
		
		builder.setTitle("Errore di rete.");
		builder.setMessage("Si prega di riprovare pi\u00f9 tardi.");
        builder.setButton("OK", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {
            	builder.dismiss();
            }
        });
        
		boolean disponibile=false;
		try
    	{    		
    		// With no active network, getActiveNetworkInfo returns null. The resulting exception
    		// lands in the catch, which shows the dialog when avvisa asks for it and returns false.
    		ConnectivityManager cm= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		
    		// A connected network gives true; a present but disconnected one gives false.
    		disponibile=cm.getActiveNetworkInfo().isConnected();
    			if (!disponibile && avvisa)
    			{
    				builder.show();
    			}
    		
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		if (avvisa)
    			builder.show();
    	}
    	// True only when the active network reported itself connected.
    	return disponibile;
	}
	
	/**
	 * Returns the type name of the connected network, for example "WIFI" or "MOBILE", or
	 * "disconnesso" when there is no active network or it is not connected.
	 */
	public String getTipoConnessione(Context context)
	{
		String ret="disconnesso";
		ConnectivityManager cm= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni=cm.getActiveNetworkInfo();
		if (ni!=null)
		{
			if (ni.isConnected()) ret=ni.getTypeName();
		}
		return ret;
	}
	
	

	public int getDimensione() {
		return dimensione;
	}

	public void setDimensione(int dimensione) {
		this.dimensione = dimensione;
	}
	
	
	
}
