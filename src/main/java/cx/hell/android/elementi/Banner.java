/*
 * Holds an image URL and a link URL as plain strings, both starting empty and changed only through
 * the setters.
 */
package cx.hell.android.elementi;

public class Banner {
	
	private String urlImmagine = "";
	private String urlLink = "";
	
	public String getUrlImmagine() {
		return urlImmagine;
	}
	public String getUrlLink() {
		return urlLink;
	}
	public void setUrlImmagine(String urlImmagine) {
		this.urlImmagine = urlImmagine;
	}
	public void setUrlLink(String urlLink) {
		this.urlLink = urlLink;
	}
	
}
