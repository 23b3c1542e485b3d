/*
 * Describes one page thumbnail and builds its list cell. The constructor picks the thumbnail
 * height from the screen size class. getView inflates the cell once and starts a
 * CreaImmagineMiniatura to fill its image in the background. On later calls it returns the same
 * cell, reading the child views back through the Holder in its tag.
 */
package cx.hell.android.miniature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cx.hell.android.pdfview.PDF;
import cx.hell.android.strumenti.Variabili;

import peldatra.megalibreria.R;

public class Miniatura {

    private int numeroPagina = 0;
    private int altezzaMiniatura = 0;
    private LayoutInflater inflater;

    private View view;

    /**
     * Keeps the cell's child views so later calls skip findViewById.
     */
    private static class Holder {
        ImageView thumb, selezione;
        TextView testo;
    }

    public Miniatura(int pagina) {

        numeroPagina = pagina;

        // An unknown size class falls back to 150, the same height as large screens.
        switch (Variabili.getInstance().getDimensione()) {
            case Variabili.SCHERMO_SMALL:
                altezzaMiniatura = 110;
                break;
            case Variabili.SCHERMO_NORMAL:
                altezzaMiniatura = 160;
                break;
            case Variabili.SCHERMO_LARGE:
                altezzaMiniatura = 150;
                break;
            case Variabili.SCHERMO_XLARGE:
                altezzaMiniatura = 180;
                break;
            default:
                altezzaMiniatura = 150;
                break;
        }
    }

    public View getView(Context context, boolean selezionata, PDF pdf) {

        Miniatura.Holder holder;

        // A null inflater marks the first call; after it, view and its tag are set.
        if (inflater == null) {

            holder = new Miniatura.Holder();

            PDF.Size pageSize = new PDF.Size();
            pdf.getPageSize(numeroPagina, pageSize);

            // Width follows the page ratio at the fixed height: a 600 by 800 page at height 160
            // gives 120. It sizes the cell before the bitmap arrives.
            int larghezzaScalata = (pageSize.width * altezzaMiniatura)
                    / pageSize.height;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.miniatura, null);

            holder.thumb = (ImageView) view.findViewById(R.id.miniatura_thumb);
            holder.selezione = (ImageView) view
                    .findViewById(R.id.miniatura_selezione);
            holder.testo = (TextView) view.findViewById(R.id.miniatura_testo);

            CreaImmagineMiniatura cim = new CreaImmagineMiniatura(this,
                    holder.thumb, altezzaMiniatura, pdf);
            cim.execute();

            // The label is 1-based while numeroPagina is 0-based.
            holder.testo.setText("Pagina " + (numeroPagina + 1));

            view.setLayoutParams(new Gallery.LayoutParams(larghezzaScalata,
                    altezzaMiniatura));

            view.setTag(holder);
        } else {
            holder = (Miniatura.Holder) view.getTag();
        }

        if (selezionata) {
            holder.selezione.setVisibility(View.VISIBLE);
        }

        return view;
    }


    public int getNumeroPagina() {
        return numeroPagina;
    }


}
