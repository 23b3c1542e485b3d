/*
 * Holds a named group of Rivista entries plus a download URL string, all starting empty;
 * setRiviste stores the given list reference itself, so later changes to that list show through
 * getRiviste.
 */
package cx.hell.android.elementi;

import java.util.LinkedList;

public class Annualita {
	
	private String nome = "";
	private String urldownload = "";
	private LinkedList<Rivista> riviste = new LinkedList<Rivista>();

	public String getNome() {
		return nome;
	}

	public LinkedList<Rivista> getRiviste() {
		return riviste;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setRiviste(LinkedList<Rivista> riviste) {
		this.riviste = riviste;
	}

	public String getUrldownload() {
		return urldownload;
	}

	public void setUrldownload(String urldownload) {
		this.urldownload = urldownload;
	}
	
}
