/*
 * Draws a PDF in landscape, showing the first and last pages alone and each other page beside its
 * successor as one spread. Each onDraw positions the page with LeftAndTop and checks the zoom with
 * isResizable. It then stretches the last bitmap during a pinch, tiles a single page, or builds
 * spread tiles through joinImages, which caches joined bitmaps in DoubleBitmapCache; a refused
 * zoom calls zoomDown instead.
 */
package cx.hell.android.lib.pagesview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import cx.hell.android.pdfview.DoubleBitmapCache;
import cx.hell.android.pdfview.PDFPagesProvider;

import debugger.MyDebugger;

import java.util.LinkedList;

public class PageLandscape extends PagesView {

	public PageLandscape(Context context,PDFPagesProvider pagesProvider,int currentPage) {
		super(context,pagesProvider,currentPage);
		display = new Dimension(context.getResources().getDisplayMetrics().widthPixels,context.getResources().getDisplayMetrics().heightPixels);
		// Starts fitted to the display height, unlike PagePortrait, which fits the width.
		this.defaultZoom = display.h / getCurrentPageHeight() * INIT_ZOOM;
		this.actualZoom = defaultZoom;
		this.invalidate();
		this.zoomFit();
	}

	@Override
	protected boolean isResizable(float nextZoom) { //PAGINE X2
		float w = realPage.w;
		float h = realPage.h;
		// Inner pages are shown as spreads, so their memory estimate uses twice the page width.
		if (currentPage!=0 && currentPage!=this.pagesProvider.getPageCount()-1)
			w = realPage.w*2;
		 
		// Zoom is accepted only between defaultZoom and MAX_ZOOM inclusive.
		if (nextZoom < defaultZoom || nextZoom>MAX_ZOOM) 
			return false;
		Dimension realWithZoom = new Dimension(w * nextZoom/INIT_ZOOM, h * nextZoom/INIT_ZOOM);
		// Estimate in whole megabytes at 2 bytes per pixel: a 2000 by 1400 spread at INIT_ZOOM
		// gives 5,600,000 bytes, truncated to 5. Above the printVMBudget figure the method
		// requests garbage collection and still refuses the zoom.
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
			if (currentPage!=0 && currentPage!=this.pagesProvider.getPageCount()-1)
				w = w*2;
			// Centres the page, or the double-width spread, on the display, shifts it by the pan
			// offset delta and lifts it by ANDROID_BAR.
			left = ((display.w-w)/2) + delta.x;
			top = ((display.h-h)/2) + delta.y - ANDROID_BAR;
			dst.left = (int) left;
			dst.top = (int) top;
			dst.bottom = dst.top + h;
			dst.right = dst.left + w;

			// The defaults are captured only while still INIT, so the first computed position
			// sticks.
			if (defaultLeft == INIT)
				defaultLeft = left;

			if (defaultTop == INIT)
				defaultTop = top;

		}
	}

	protected void onDraw (Canvas canvas){
		// A zero defaultZoom is recomputed to fit the display width, not the height used by the
		// constructor.
		if(this.defaultZoom == 0){
			this.defaultZoom = display.w * INIT_ZOOM / getCurrentPageWidth();
			this.actualZoom = defaultZoom;
		}

		LeftAndTop();

		canvas.save();

		if (isResizable(actualZoom) && actualZoom >= defaultZoom) {
			// During a pinch the last fetched bitmap is stretched into dst instead of rendering
			// tiles.
			if (mScaleDetector.isInProgress() ){
				if(bitmapAttuale != null){
					canvas.drawBitmap(bitmapAttuale, null, dst, paint);
				}	        	 
			}
			else {
				/* prima pagina: singola */
				if (currentPage==0){
					drawJustAPage(canvas);
				}
				/* ultima pagina: singola */
				else if (currentPage==this.pagesProvider.getPageCount()-1){
					drawJustAPage(canvas);
				}
				/* due pagine affiancate */
				else {
					drawPage(canvas);
				}
			}
		}
		else
		{
			zoomDown();
		}
	}

	private void drawJustAPage(Canvas canvas) {

		if(this.defaultZoom == 0){
			this.defaultZoom = display.w * INIT_ZOOM / getCurrentPageWidth();
			this.actualZoom = defaultZoom;
		}
		LeftAndTop();

		LinkedList<Tile> visibleTiles = new LinkedList<Tile>();

        int[] tileSizes = new int[2];
        getGoodTileSizes(tileSizes, getCurrentPageWidth(), getCurrentPageHeight());

        // Ceiling division: a 1000 pixel wide page with 256 pixel tiles needs (1000+255)/256 = 4
        // columns.
        int tilesx = (getCurrentPageWidth() + tileSizes[0] - 1) / tileSizes[0];
        int tilesy = (getCurrentPageHeight() + tileSizes[1] - 1) / tileSizes[1];
        for (int tileix = 0; tileix < tilesx; ++tileix) {
            for (int tileiy = 0; tileiy < tilesy; ++tileiy) {

                Tile tile = new Tile(currentPage,(int)actualZoom,tileSizes[0] * tileix, tileSizes[1] * tileiy, 0, tileSizes[0], tileSizes[1]);
                // bitmapAttuale ends up holding the last tile fetched, which LeftAndTop and pinch
                // drawing rely on.
                bitmapAttuale = pagesProvider.getPageBitmap(tile);

                if (bitmapAttuale != null) {
                	canvas.drawBitmap(bitmapAttuale, null, tileDst(tile, tileSizes), paint);
                }            
                visibleTiles.add(tile);
            }
        }
        pagesProvider.setVisibleTiles(visibleTiles);
	}

	@Override
	protected void drawPage(Canvas canvas) {
		LinkedList<Tile> visibleTiles = new LinkedList<Tile>();
        int[] tileSizes = new int[2];
        getGoodTileSizes(tileSizes, getCurrentPageWidth(), getCurrentPageHeight());

        int tilesx = (getCurrentPageWidth() + tileSizes[0] - 1) / tileSizes[0];
        int tilesy = (getCurrentPageHeight() + tileSizes[1] - 1) / tileSizes[1];
        for (int tileix = 0; tileix < tilesx; ++tileix) {
            for (int tileiy = 0; tileiy < tilesy; ++tileiy) {

                Tile tile1 = new Tile(currentPage,(int)actualZoom,tileSizes[0] * tileix, tileSizes[1] * tileiy, 0, tileSizes[0], tileSizes[1]);
                // The same tile position is taken from both pages of the spread, and the joined
                // result is drawn into the whole dst rectangle.
                Tile tile2 = new Tile(currentPage+1,(int)actualZoom,tileSizes[0] * tileix, tileSizes[1] * tileiy, 0, tileSizes[0], tileSizes[1]);
                
                bitmapAttuale = joinImages(tile1,tile2);

                if (bitmapAttuale != null) {
                	canvas.drawBitmap(bitmapAttuale, null,dst, paint);
                }
                
                visibleTiles.add(tile1);
                visibleTiles.add(tile2);
            }
        }
        pagesProvider.setVisibleTiles(visibleTiles);
	}
	
	protected Bitmap joinImages(Tile tile1, Tile tile2) {
		
		Bitmap img1 = pagesProvider.getPageBitmap(tile1);
		Bitmap img2 = pagesProvider.getPageBitmap(tile2);
		// check se c'è in cache .. 
		String id = tile1.toString() + tile2.toString();
		Bitmap map = null;
		if (DoubleBitmapCache.getInstance().contains(id)){
			map = DoubleBitmapCache.getInstance().get(id);
		}else{
			// altrimenti lo stampa 
			if(img1 != null && img2 != null){
				int w = img1.getWidth() + img2.getWidth();
				if(img1.getHeight() < img2.getHeight()){
					int h = img2.getHeight();
					// When fitted and wider than the display, both halves are rescaled keeping the
					// aspect: 800+800 by 1100 on a 1280 display gives aspect 1.4545, so a 1280 by
					// 880 spread of two 640 by 880 halves.
					if (this.isFitted() &&  w > display.w){ 
						// recalcolo la proporzione...
						float aspect = (float)w/h;
						w = (int)display.w;
						h = (int)( w  / aspect); // recalcolo
						img1 = Bitmap.createScaledBitmap(img1, w/2, h, true);
						img2 = Bitmap.createScaledBitmap(img2, w/2, h, true);
					}
					
					MyDebugger.print("CAREFUL! CRATING DOUBLE BITMAP!");
					// RGB_565 stores 2 bytes per pixel, matching the isResizable estimate; the
					// taller height is used, so the shorter page leaves its lower part unpainted.
					map = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					Canvas c = new Canvas(map);
					c.drawBitmap(img1, 0, 0, null);
					c.drawBitmap(img2, img1.getWidth(), 0, null);
					DoubleBitmapCache.getInstance().put(id,map);
					// Both inputs, or their scaled copies, are recycled once drawn into the cached
					// result.
					img1.recycle();img2.recycle();
					
				}else{
					int h = img1.getHeight();
					if (this.isFitted () && w > display.w){
						// recalcolo la proporzione...
						float aspect = (float)w/h;
						w = (int)display.w;
						h = (int)( w  / aspect); // recalcolo
						img1 = Bitmap.createScaledBitmap(img1, w/2, h, true);
						img2 = Bitmap.createScaledBitmap(img2, w/2, h, true);
					}
					MyDebugger.print("CAREFUL! CRATING DOUBLE BITMAP!");
					map = Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);
					Canvas c = new Canvas(map);
					c.drawBitmap(img1, 0, 0, null);
					c.drawBitmap(img2, img1.getWidth(), 0, null);
					DoubleBitmapCache.getInstance().put(id,map);
					img1.recycle();img2.recycle();
				}
			}
		}
		return map;
	}

	@Override
	public String getPageDescription() {
		int start = currentPage + 1;
		int end = start + 1;
		// With 10 pages: currentPage 0 gives Pagina 1 di 10, currentPage 9 gives Pagina 10 di 10,
		// currentPage 3 gives Pagine 4-5 di 10.
		return currentPage == 0?"Pagina "+start + " di " + this.pagesProvider.getPageCount():(start==this.pagesProvider.getPageCount()?"Pagina "+start + " di " + this.pagesProvider.getPageCount():"Pagine "+start + "-" + end + " di " + this.pagesProvider.getPageCount());
	}
}
