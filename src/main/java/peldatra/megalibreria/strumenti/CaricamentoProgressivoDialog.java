/*
 * Builds a dialog without a title bar from the mega_caricamento layout and keeps its title text
 * and progress bar, so the setters can restyle them and push progress values. Every cancel goes
 * through the overridden cancel(), which records a flag. Callers doing the loading poll
 * isCaricamentoAnnullato to stop their work.
 */
package peldatra.megalibreria.strumenti;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import peldatra.megalibreria.R;

/**
 * Dialog con titolo e barra di avanzamento da 0 a 100. Ricorda se l'utente l'ha annullato.
 */
public class CaricamentoProgressivoDialog extends Dialog
{
	private TextView titolo;
	private ProgressBar barra;
	/**
	 * Never reset to false, so an instance reports a cancel for the rest of its life.
	 */
	private boolean caricamentoAnnullato = false;

	public CaricamentoProgressivoDialog(Context context)
	{
		super(context);
		// Window features must be requested before setContentView; the platform throws if content
		// is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mega_caricamento);
		titolo = (TextView) findViewById(R.id.mega_libreria_caricamento_custom_titolo);
		barra = (ProgressBar) findViewById(R.id.mega_libreria_caricamento_custom_prog);
	}

	/**
	 * Back e il tocco fuori dal dialog passano di qui; il listener di annullamento viene poi
	 * chiamato come sempre.
	 */
	@Override
	public void cancel()
	{
		// Set before super.cancel() so that a cancel listener already sees the flag as true.
		caricamentoAnnullato = true;
		super.cancel();
	}

	public boolean isCaricamentoAnnullato()
	{
		return caricamentoAnnullato;
	}

	public void setCustomBackgroundResource(int resId)
	{
		// Looked up on each call, so the background view must exist in the layout whenever this
		// runs.
		findViewById(R.id.mega_libreria_sfondo_dialog).setBackgroundResource(resId);
	}

	public void setCustomTitle(String testo)
	{
		titolo.setText(testo);
	}

	public void setCustomTitleColor(int colore)
	{
		titolo.setTextColor(colore);
	}

	public void setCustomBackgroundBarDrawable(Drawable drawable)
	{
		barra.setProgressDrawable(drawable);
	}

	public void setProgress(int progresso)
	{
		barra.setProgress(progresso);
	}
}
