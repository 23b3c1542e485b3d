/*
 * Renders one page thumbnail off the UI thread and hands it to an ImageView. doInBackground asks
 * the PDF for the page size and scales the width to the requested height. It then renders the
 * pixels, wraps them in an RGB_565 bitmap and stores it in the shared BitmapCache under a per-view
 * key. onPostExecute sets that bitmap on the view if the view still exists.
 */
package cx.hell.android.miniature;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import cx.hell.android.pdfview.PDF;

import debugger.MyDebugger;

import java.lang.ref.WeakReference;

import peldatra.megalibreria.file.BitmapCache;

public class CreaImmagineMiniatura extends AsyncTask<Void, Void, Bitmap> {

    private Miniatura miniatura;

    private int altezzaMiniatura = 0;

    /**
     * Held weakly so a view discarded before rendering ends is not kept alive; onPostExecute then
     * gets null and does nothing.
     */
    private WeakReference<ImageView> ivr = null;

    private String path = "";

    private PDF pdf;

    public CreaImmagineMiniatura(Miniatura m, ImageView iv,
                                 int altezzaMiniatura, PDF pdf) {
        this.miniatura = m;
        this.altezzaMiniatura = altezzaMiniatura;
        this.pdf = pdf;
        ivr = new WeakReference<ImageView>(iv);
        // The key joins page, height and the view's toString, so each view gets its own cache
        // entry.
        this.path = "thumb_" + m.getNumeroPagina() + "_" + altezzaMiniatura
                + "_" + iv.toString();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bmp = null;

        try {

            // If the key is already cached, bmp stays null and the view is left unchanged.
            if (!BitmapCache.getInstance().contains(path)) {

                // ##########################################
                // recupera la dimensione scalata della pagina
                // ##########################################
                PDF.Size pageSize = new PDF.Size();
                pdf.getPageSize(miniatura.getNumeroPagina(), pageSize);

                // Keeps the page's aspect ratio with integer division: a 600 by 800 page at height
                // 160 gives width 120.
                int larghezzaScalata = (pageSize.width * altezzaMiniatura)
                        / pageSize.height;

                // The zoom multiplies first, as the width does, so the whole page fits the
                // height: a 420 pt page at height 150 gives zoom 357.
                int zoom = 1000 * altezzaMiniatura / pageSize.height;

                // ######################
                // recupera la miniatura
                // ######################
                int[] pixels = pdf.renderPage(miniatura.getNumeroPagina(),
                        zoom, 0, 0, 0, false, false, new PDF.Size(
                        larghezzaScalata, altezzaMiniatura));

                BitmapCache.getInstance().put(
                        path,
                        Bitmap.createBitmap(pixels, larghezzaScalata,
                                altezzaMiniatura, Bitmap.Config.RGB_565));

                bmp = BitmapCache.getInstance().get(path);

            }

        } catch (Exception e) {
            // Any failure, such as a page height of zero in the divisions above, ends here and
            // returns null.
            e.printStackTrace();
        }

        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        if (bmp != null) {
            if (ivr != null) {
                MyDebugger.print("Thumbnail " + path + " created");
                ImageView iv = ivr.get();
                if (iv != null) {
                    iv.setImageBitmap(bmp);
                }
            }
        }
    }

}
