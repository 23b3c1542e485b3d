/*
 * Builds and holds the thumbnail list: the constructor creates one Miniatura for each page index
 * from 0 to pageCount minus 1.
 */
package cx.hell.android.miniature;

import android.content.Context;

import java.util.LinkedList;

public class GestoreMiniature {

    private LinkedList<Miniatura> miniature = new LinkedList<Miniatura>();

    private int pageCount = 0;

    public GestoreMiniature(Context context, int pageCount) {
        this.pageCount = pageCount;
        generaListaMiniature();
    }

    /**
     * Appends without clearing, so a second call adds every page again.
     */
    public void generaListaMiniature() {
        for (int i = 0; i < pageCount; i++) {
            miniature.add(new Miniatura(i));
        }
    }

    public LinkedList<Miniatura> getMiniature() {
        return miniature;
    }

    public void setMiniature(LinkedList<Miniatura> miniature) {
        this.miniature = miniature;
    }

}
