/*
 * Describes one issue by title, year, month, id, thumbnail and download URLs, with a selection
 * flag. Both actions look for a PDF at library/year/month/id/title.pdf: a tap opens an existing
 * file in OpenFileActivity or, once the network check passes, asks EdicolaActivity to download it.
 * A long press offers deletion only when that file exists.
 */
package cx.hell.android.elementi;

import android.content.Intent;
import android.net.Uri;

import cx.hell.android.strumenti.Stringhe;
import cx.hell.android.strumenti.Variabili;

import it.h3g.tremagazinetablet.EdicolaActivity;
import it.h3g.tremagazinetablet.OpenFileActivity;

import java.io.File;

import peldatra.megalibreria.rete.VerificaStatoRete;

public class Rivista{

	private String titolo = "";
	private int anno = 0;
	private int mese = 0;
	private String thumbSmall = ""; 
	private String thumbBig = ""; 
	private String urlDownload = "";
	private int id = 0;
	private boolean selezionato = false;
	
	// GETTERS
	public String getTitolo() {
		return titolo;
	}
	
	public int getAnno() {
		return anno;
	}
	
	public int getMese() {
		return mese;
	}
	
	public String getThumbSmall() {
		return thumbSmall;
	}
	
	public String getThumbBig() {
		return thumbBig;
	}
	
	public String getUrlDownload() {
		return urlDownload;
	}
	
	// SETTERS
	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}
	
	public void setAnno(int anno) {
		this.anno = anno;
	}

	public void setMese(int mese) {
		this.mese = mese;
	}
	
	public void setUrlDownload(String urlDownload) {
		this.urlDownload = urlDownload;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setThumbSmall(String thumbSmall) {
		this.thumbSmall = thumbSmall;
	}

	public void setThumbBig(String thumbBig) {
		this.thumbBig = thumbBig;
	}
	
	public boolean isSelezionato() {
		return selezionato;
	}

	public void setSelezionato(boolean selezionato) {
		this.selezionato = selezionato;
	}

	@Override
	public String toString() {
		return "RIVISTA " + id + "; titolo " + titolo + "; anno " + anno + "; mese " + mese;
	}
	
	public void performAction(EdicolaActivity context){
		
		// Whether the PDF exists decides between opening and downloading; month 3 and id 45, for
		// example, give a path ending in /3/45/ followed by the title and .pdf under the year
		// folder.
		if (new File(Variabili.getInstance().getLibreria()+"/"+this.getAnno()+"/"+this.getMese()+"/"+this.getId()+"/"+ this.getTitolo() + ".pdf").exists()){
			// OPEN RIVISTA //
			Intent i = new Intent();
			File pdf = new File(Variabili.getInstance().getLibreria().getAbsolutePath()+"/"+this.getAnno()+"/"+this.getMese()+"/"+this.getId()+"/"+this.getTitolo() + ".pdf");
			String tipo = "";
			// The tariff sheet's id, ID_TARIFFE, gets the "Tariffario di " prefix in the title shown.
			if (this.id == EdicolaActivity.ID_TARIFFE){
				tipo = "Tariffario di ";
			}
			// The title extra indexes Stringhe.MESI with mese directly, so mese must be a valid
			// index into that array or this line throws.
			i.putExtra("titolo",tipo + Stringhe.MESI[mese] + " " + anno);
			i.setDataAndType(Uri.fromFile(pdf), "application/pdf");
			i.setClass(context, OpenFileActivity.class);
			context.startActivity(i);
		
		}else{
			// The download is requested only when verificaOnClick returns true; otherwise the tap
			// has no effect.
			if (VerificaStatoRete.getInstance().verificaOnClick(context,true)){
				context.downloadRivista(this,false);
			}
		}
	}
	
	public void performLongAction(EdicolaActivity context){
		
		// Without a local PDF a long press does nothing.
		if (new File(Variabili.getInstance().getLibreria()+"/"+this.getAnno()+"/"+this.getMese()+"/"+this.getId()+"/"+ this.getTitolo() + ".pdf").exists()){
			
			// CANCELLARE RIVISTA //
			context.cancellaRivistaDialog(context, this);
		}
	}
	
}
