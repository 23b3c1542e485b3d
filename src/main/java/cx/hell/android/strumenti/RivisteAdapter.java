package cx.hell.android.strumenti;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cx.hell.android.elementi.Rivista;

import it.h3g.tremagazinetablet.EdicolaActivity;

import java.util.LinkedList;

import peldatra.megalibreria.file.ScaricaImmaginiSuFile;

public class RivisteAdapter extends BaseAdapter
{
	// The list of magazines to show
	private LinkedList<Rivista> riviste = new LinkedList<Rivista>();
	private EdicolaActivity edicola=null;
	
	public RivisteAdapter(EdicolaActivity edicola, LinkedList<Rivista> riviste ) 
	{
		super();
		// Keeps the caller's list without copying it, so later changes to it show up in the count
		// and the items.
		this.riviste = riviste;
		this.edicola=edicola;
	}
	
	// Returns the number of magazines
	public int getCount() 
	{
		return riviste.size();
	}

	// Returns the magazine at the given position
	public Object getItem(int position) 
	{
		return riviste.get(position);
	}

	/**
	 * The id is just the position, so it is not stable if the list changes.
	 */
	public long getItemId(int position) 
	{
		return position;
	}

	// Returns an ImageView that loads the magazine's small thumbnail
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// convertView is ignored: each call builds a new view and starts a new thumbnail download.
		ImageView img=new ImageView(edicola);
		ScaricaImmaginiSuFile scaricaImmaginiSuFile= new ScaricaImmaginiSuFile(edicola, img, this.riviste.get(position).getThumbSmall());
		scaricaImmaginiSuFile.execute();
		return img;
	}
	
	
    /*  Returns the scale of a view depending on its distance from center:
    *  1.0 at the center, halved for each slot of offset.
    */
    public float getScale(boolean focused, int offset)
    {
    	// Offsets 0, 1, 2 and -2 give 1.0, 0.5, 0.25 and 0.25. The focused flag does not affect
    	// the result.
    	return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    }
}
