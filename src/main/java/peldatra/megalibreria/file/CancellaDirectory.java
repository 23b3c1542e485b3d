/*
 * Deletes a file or a whole folder tree in the background and then, on the UI thread, notifies an
 * optional listener. Set the listener before execute so that it is in place when the task ends.
 */
package peldatra.megalibreria.file;

import android.os.AsyncTask;

import debugger.MyDebugger;

import java.io.File;

import peldatra.megalibreria.listener.OnFileCancellatoListener;

public class CancellaDirectory extends AsyncTask<Void, Void, Boolean>
{

	private String root ;
	private OnFileCancellatoListener onFileCancellatoListener ;
	
	public CancellaDirectory (String root)
	{
		this.root = root ;
	}
	
	
	
	/**
	 * The walk is depth-first, so children go before their folder, because File.delete fails on a
	 * folder that is not empty; failed deletes are ignored.
	 */
	private void cancella (String nodo) 
	{
		File fileNodo = new File (nodo) ;
		MyDebugger.print("DELETING "+fileNodo.getAbsolutePath()) ;
		
		if (fileNodo.isDirectory())
		{
			String[] contenuto = fileNodo.list() ;
			// A folder that cannot be listed is left as it is.
			for (int i = 0 ; contenuto != null && i<contenuto.length ; i++)
				cancella (fileNodo.getAbsolutePath()+ "/" + contenuto [i]) ;
		}
		
		fileNodo.delete() ;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		// false means only that root was missing; true does not promise that every entry was
		// removed.
		if (new File (root).exists())
		{
			cancella (root);
			return true;
		}
		else
			return false ;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// The listener is called whatever the result, even when root did not exist.
		if (onFileCancellatoListener != null)
			onFileCancellatoListener.onCancellato();
		super.onPostExecute(result);
	}
	
	public void setOnFileCancellatoListener(
			OnFileCancellatoListener onFileCancellato) {
		this.onFileCancellatoListener = onFileCancellato;
	}
}
