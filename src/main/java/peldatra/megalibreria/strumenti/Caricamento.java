/*
 * Indeterminate progress dialog whose message is the caricamento string, looked up through the
 * given context when the dialog is built.
 */
package peldatra.megalibreria.strumenti;

import android.app.ProgressDialog;
import android.content.Context;

import peldatra.megalibreria.R;

/**
 * Dialog di attesa con la rotella e il testo di caricamento; back lo annulla.
 */
public class Caricamento extends ProgressDialog
{
	public Caricamento(Context context)
	{
		super(context);
		setIndeterminate(true);
		setMessage(context.getString(R.string.caricamento));
	}
}
