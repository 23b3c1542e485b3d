/*
 * Feeds the Miniatura list to an Android list widget. Each item's id is its position, and each
 * cell is built by that item's own getView.
 */
package cx.hell.android.miniature;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cx.hell.android.pdfview.PDF;

import java.util.LinkedList;

public class MiniatureAdapter extends BaseAdapter {

    private Context context = null;
    private LinkedList<Miniatura> miniature = new LinkedList<Miniatura>();

    private PDF pdf;

    public MiniatureAdapter(Context context, LinkedList<Miniatura> miniature,
                            PDF pdf) {
        this.miniature = miniature;
        this.context = context;
        this.pdf = pdf;
    }

    @Override
    public int getCount() {
        return miniature.size();
    }

    @Override
    public Object getItem(int position) {
        return miniature.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View v, ViewGroup vg) {

        boolean selezionata = false;

        // A recycled view is returned as it stands. Only an empty slot builds a cell, and it
        // passes selezionata as false.
        if (v == null) {
            v = miniature.get(pos).getView(context, selezionata, pdf);
        }

        return v;
    }

}
