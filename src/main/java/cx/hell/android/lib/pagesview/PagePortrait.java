/*
 * Draws one PDF page at a time in portrait, fitted at first to the display width. onDraw positions
 * the page with LeftAndTop and checks the zoom with isResizable. It then stretches the last bitmap
 * during a pinch or renders the page as tiles fetched from the pages provider, reporting them as
 * visible; a refused zoom calls zoomDown.
 */
package cx.hell.android.lib.pagesview;

import android.content.Context;
import android.graphics.Canvas;

import cx.hell.android.pdfview.PDFPagesProvider;

import debugger.MyDebugger;

import java.util.LinkedList;

public class PagePortrait extends PagesView{

	public PagePortrait(Context context,PDFPagesProvider pagesProvider,int currentPage) {
		super(context,pagesProvider,currentPage);
		display = new Dimension(context.getResources().getDisplayMetrics().widthPixels,context.getResources().getDisplayMetrics().heightPixels);
		this.defaultZoom = display.w / getCurrentPageWidth() * INIT_ZOOM;
		this.actualZoom = defaultZoom;
		this.invalidate();
		this.zoomFit();
	}
	@Override
	protected boolean isResizable(float nextZoom) {
		float w = realPage.w;
		float h = realPage.h;
		if (nextZoom < defaultZoom || nextZoom>MAX_ZOOM) 
			return false;
		Dimension realWithZoom = new Dimension(w * nextZoom/INIT_ZOOM, h * nextZoom/INIT_ZOOM);
		// Whole-megabyte estimate at 2 bytes per pixel: a 1000 by 1400 page at INIT_ZOOM gives
		// 2,800,000 bytes, truncated to 2. Above the printVMBudget figure the zoom is refused
		// after a garbage collection request.
		long required = (long)(realWithZoom.w * realWithZoom.h * 8 / 4) / (1024 * 1024);
		long current = MyDebugger.printVMBudget(false);
		if (required > current) // FIXME : OOM in arrivo, bisognerebbbe zoomare di meno
			System.gc();
		else
			return true;
		return false;
	}

	protected void LeftAndTop() {
		if(bitmapAttuale != null){
			int w = getCurrentPageWidth();
			int h = getCurrentPageHeight();
			left = ((display.w-w)/2) + delta.x;
			top = ((display.h-h)/2) + delta.y - ANDROID_BAR;
			dst.left = (int) left;
			dst.top = (int) top;
			dst.bottom = dst.top + h;
			dst.right = dst.left + w;

			// The first computed position becomes the default and is also copied into
			// defaultDelta.
			if (defaultLeft == INIT){
				defaultLeft = left;
				defaultDelta.x = defaultLeft;
			}
			if (defaultTop == INIT)	{
				defaultTop = top;
				defaultDelta.y = defaultTop;
			}
		}
	}
	protected void onDraw (Canvas canvas){
		if(this.defaultZoom == 0){
			this.defaultZoom = display.w * INIT_ZOOM / getCurrentPageWidth();
			this.actualZoom = defaultZoom;
		}
		LeftAndTop();

		canvas.save();
		if (isResizable(actualZoom) && actualZoom >= defaultZoom) {
			if (mScaleDetector.isInProgress() ){
				if(bitmapAttuale != null){
					canvas.drawBitmap(bitmapAttuale, null, dst, paint);
				}        	 
			} else {
				drawPage(canvas);
			}
		}
		else
			zoomDown();
		// Pairs with the save before drawing, so canvas state does not carry into the next frame.
		canvas.restore();
	}
	
	@Override
	protected void drawPage(Canvas canvas) {
		if(this.defaultZoom == 0){
			this.defaultZoom = display.w * INIT_ZOOM / getCurrentPageWidth();
			this.actualZoom = defaultZoom;
		}

		LinkedList<Tile> visibleTiles = new LinkedList<Tile>();
        int[] tileSizes = new int[2];
        getGoodTileSizes(tileSizes, getCurrentPageWidth(), getCurrentPageHeight());

        // Ceiling division: a 900 pixel tall page with 256 pixel tiles gives (900+255)/256 = 4
        // rows.
        int tilesx = (getCurrentPageWidth() + tileSizes[0] - 1) / tileSizes[0];
        int tilesy = (getCurrentPageHeight() + tileSizes[1] - 1) / tileSizes[1];
        for (int tileix = 0; tileix < tilesx; ++tileix) {
            for (int tileiy = 0; tileiy < tilesy; ++tileiy) {

                Tile tile = new Tile(currentPage,(int)actualZoom,tileSizes[0] * tileix, tileSizes[1] * tileiy, 0, tileSizes[0], tileSizes[1]);
                bitmapAttuale = pagesProvider.getPageBitmap(tile);

                if (bitmapAttuale != null) {
                	canvas.drawBitmap(bitmapAttuale, null, tileDst(tile, tileSizes), paint);
                }            
                visibleTiles.add(tile);
            }
        }
        // All tiles of the page are reported, even those whose bitmap was still null.
        pagesProvider.setVisibleTiles(visibleTiles);
        
	}
	@Override
	public String getPageDescription() {
		int start = currentPage + 1;
		// Page numbers are one-based: currentPage 0 of 12 reads Pagina 1 di 12.
		return "Pagina "+start + " di " + this.pagesProvider.getPageCount();
	}
}
