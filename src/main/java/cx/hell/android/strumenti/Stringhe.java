/*
 * Holds shared string constants; MESI is indexed by month number directly, e.g. MESI[3] gives
 * Marzo.
 */
package cx.hell.android.strumenti;

public class Stringhe
{
	/**
	 * Nomi dei mesi indicizzati dal numero del mese come lo dà l'XML, da 1 a 12; l'indice 0 non
	 * è usato.
	 */
	public static final String[] MESI = { "", "Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio",
			"Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre" };
}
