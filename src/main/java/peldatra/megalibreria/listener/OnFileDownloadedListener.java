package peldatra.megalibreria.listener;

import peldatra.megalibreria.strumenti.CaricamentoProgressivoDialog;

/**
 * Download lifecycle callbacks. onDownloadStarted hands the caller the dialog used while the user
 * waits.
 */
public interface OnFileDownloadedListener
{
	/**
	 * funzione passatami da chi usa il listener per sapere quando il download del file è completato
	 */
	public void onFileDownloaded();
	/**
	 * funzione passatami da chi usa il listener per sapere se ci sono stati errori nello scaricamento
	 */
	public void onDownloadError();
	/**
	 * funzione passatami da chi usa il listener per mettere in attesa l'utente mentre scarico il file
	 */
	public void onDownloadStarted(CaricamentoProgressivoDialog pgd);
}
