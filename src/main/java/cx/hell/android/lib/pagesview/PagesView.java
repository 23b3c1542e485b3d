package cx.hell.android.lib.pagesview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cx.hell.android.pdfview.PDFPagesProvider;

import debugger.MyDebugger;

/**
 * View di base che gestisce le tecniche di tocco dello schermo.<br>
 * Viene estesa da tutte le view grafiche per la visualizzazione di pagine di
 * documenti
 */
public abstract class PagesView extends View implements View.OnTouchListener,
		GestureDetector.OnDoubleTapListener {

	/**
	 * INIT (9999) is the starting value of defaultLeft and defaultTop. INIT_ZOOM (1000) is the
	 * zoom unit, so a zoom of 1000 draws the page at its real size.
	 */
	protected static final int INIT = 9999;
	protected static final int INIT_ZOOM = 1000;

	protected static final int MIN_TILE_HEIGHT = 5000;

	protected static final int ANDROID_BAR = 27;

	protected static final int TOLERANCE = 50;

	/**
	 * Zoom values share the INIT_ZOOM unit. One button or pinch step changes zoom by 250, a
	 * quarter of real size, and a double tap adds 750 to the fitted zoom.
	 */
	protected static final float ZOOM_STEP = 250;
	protected static final float DOUBLE_TAP = 750;
	protected static final float MAX_ZOOM = 3000;

	/**
	 * MAX_TILE_WIDTH equals MIN_TILE_WIDTH, so any split width is clamped back to 5000.
	 * MAX_TILE_PIXELS caps a tile's area at 25,000,000 pixels.
	 */
	protected static final int MIN_TILE_WIDTH = 5000;
	protected static final int MAX_TILE_WIDTH = MIN_TILE_WIDTH;
	protected static final int MAX_TILE_PIXELS = 25000000;

	/**
	 * Rappresenta l'ingrandimento con il quale viene mostrato il documento.
	 */
	protected float actualZoom = INIT_ZOOM;
	/**
	 * Rappresenta l'ingrandimento con il quale il documento si adatta allo
	 * spazio.
	 */
	protected float defaultZoom = 0;

	/**
	 * Parametri di posizione del documento nella view
	 */
	protected float left = 0;
	protected float top = 0;

	/**
	 * Parametri di posizione del documento nella view (utilizzati come
	 * convalida)
	 */
	protected float defaultLeft = INIT;
	protected float defaultTop = INIT;

	/**
	 * Area di ritaglio del documento.<br>
	 * Utilizzato con l'area della view per ridimensionare il documento nel
	 * palcone grafico
	 */
	protected Rect dst = new Rect();

	/**
	 * Indice della pagina corrente
	 */
	protected int currentPage = 0;

	/**
	 * Contesto del dominio applicativo
	 */
	protected Context context = null;

	/**
	 * Pagina corrente convertita e pronta per la visualizzazione
	 */
	protected Bitmap bitmapAttuale = null;

	/**
	 * Listener dell'evento tap singolo
	 */
	protected OnSingleTappedListener onSingleTappedListener = null;
	/**
	 * Listener relativo allo zoom a pizzicata
	 */
	protected OnPinchZoomingListener onPinchZoomingListener = null;

	/**
	 * Classe di comunicazione con il modulo esterno di conversione dei
	 * documenti
	 */
	protected PDFPagesProvider pagesProvider = null;

	/**
	 * Gestore dello zoom a pizzicata
	 */
	protected ScaleGestureDetector mScaleDetector = null;
	/**
	 * Gestore degli eventi di tocco sullo schermo
	 */
	protected GestureDetector gestureDetector = null;
	/**
	 * Classe di disegno
	 */
	protected Paint paint = new Paint();

	/**
	 * Dimensioni reali della pagina. Non vengono considerati gli attuali
	 * parametri di visualizzazione. Quest'area viene quindi utilizzata per la
	 * convalida delle relative trasformazioni che vengono fatte sulla pagina
	 */
	protected Dimension realPage;

	/**
	 * Dimensioni attuali del display
	 */
	protected Dimension display;

	/**
	 * Spostamento corrente del documento
	 */
	protected Point delta;
	/**
	 * Spostamento di default del documento (per convalida)
	 */
	protected Point defaultDelta;

	/**
	 * Punto nel quale appoggia il dito per lo scorrimento del documento
	 */
	protected Point down;
	/**
	 * Ultima posizione del documento per lo scorrimento
	 */
	protected Point last;

	/**
	 * pagesProvider and context must be non-null. realPage is read once here for currentPage and
	 * is not refreshed by anything in this class.
	 */
	public PagesView(Context context, PDFPagesProvider pagesProvider,
			int currentPage) {
		super(context);
		this.pagesProvider = pagesProvider;
		this.currentPage = currentPage;
		this.context = context;

		// inizializza le dimensioni reali della pagina (utilizzate nella
		// convalida)
		realPage = new Dimension(
				this.pagesProvider.getPageSizes(currentPage)[0],
				this.pagesProvider.getPageSizes(currentPage)[1]);

		// inizializza le dimensioni del display (utilizzate nella convalida)
		display = new Dimension(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels
						- ANDROID_BAR);

		delta = new Point(0, 0);
		defaultDelta = new Point(0, 0);
		down = new Point(0, 0);
		last = new Point(0, 0);
		defaultLeft = INIT;
		defaultTop = INIT;

		actualZoom = INIT_ZOOM;

		// Both detectors must exist before setOnTouchListener, because onTouch forwards events to
		// them.
		gestureDetector = new GestureDetector(context,
				new MyGestureDetector());
		mScaleDetector = new ScaleGestureDetector(context,
				new MyScaleListener());
		setOnTouchListener(this);
		gestureDetector.setOnDoubleTapListener(this);
	}

	/**
	 * Disegna il documento nella view.<br>
	 * Richiama i metodi astratti di implementazione.
	 * 
	 * @param canvas
	 */
	protected abstract void drawPage(Canvas canvas);

	/**
	 * Restituisce la descrizione della pagina visualizzata
	 * 
	 * @return
	 */
	public abstract String getPageDescription();

	/**
	 * Verifica se l'ingrandimento è permesso (parametri di convalida)
	 * 
	 * @param zoom
	 *            ingrandimento richiesto
	 * @return true se il ridimensionamento è permesso; false altrimenti
	 */
	protected abstract boolean isResizable(float zoom);

	/**
	 * Inizializza i parametri di default per l'adattamento del documento nella
	 * view (zoom di default e posizione)
	 */
	protected abstract void LeftAndTop();

	/**
	 * Gestore della ricezione degli eventi di tocco sul documento.<br>
	 * Viene utilizzato per lo scorrimento della mappa e l'attivazione degli
	 * altri eventi (in combinazione all'oggetto di tipo GestureDetector e
	 * OnDoubleTapListener)
	 */
	public boolean onTouch(View v, MotionEvent event) {

		// The scale detector sees every event first. While a pinch is in progress, the tap
		// detector and panning below are skipped, so two-finger moves do not drag the page.
		if (mScaleDetector != null)
			mScaleDetector.onTouchEvent(event);

		if (!mScaleDetector.isInProgress()) {

			if (gestureDetector != null)
				gestureDetector.onTouchEvent(event);

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				down.x = (int) event.getX();
				down.y = (int) event.getY();
				last.x = down.x;
				last.y = down.y;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {

				// The candidate offset is checked before it is applied. A rejected move leaves
				// delta unchanged.
				Point shift = new Point(delta.x + event.getX() - last.x,
						delta.y + event.getY() - last.y);
				if (convalidaSpostamento(shift.x, shift.y)) {
					delta.x += event.getX() - last.x;
					delta.y += event.getY() - last.y;
				}

				invalidate();

				// last follows the finger even when the move is rejected. The next move is then
				// measured from the current position, so rejected distance is not replayed.
				last.x = event.getX();
				last.y = event.getY();
			}

			// A finger lifted after a pinch: the next move is measured from the finger that stays.
			if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
				int resta = event.getActionIndex() == 0 ? 1 : 0;
				last.x = event.getX(resta);
				last.y = event.getY(resta);
			}
		}

		// Always consuming the event keeps ACTION_MOVE and later events coming to this listener.
		return (true);
	}

	/**
	 * Verifica l'eccessivo spostamento della pagina (se l'utente sposta la
	 * pagina mentre sono in corso le operazioni di zoom)
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	protected boolean convalidaSpostamento(float x, float y) {
		boolean ret = false;

		// Panning is refused whenever the page is fitted and no pinch is running, or no bitmap
		// exists yet.
		if ((!isFitted() || (mScaleDetector != null && mScaleDetector
				.isInProgress()))
				&& bitmapAttuale != null) {
			// The allowed offset is half the gap between display and bitmap. A 1500 px wide bitmap
			// on a 1080 px display gives leftTemp -210, so x may range from -210 to 210. Math.abs
			// applies the same rule when the bitmap is smaller than the display.
			int leftTemp = ((int) ((display.w - bitmapAttuale.getWidth()) / 2));
			int topTemp = ((int) ((display.h - bitmapAttuale.getHeight()) / 2));

			if (Math.abs(x) <= Math.abs(leftTemp)
					&& Math.abs(y) <= Math
							.abs(topTemp)) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Permette la riduzione del documento (sottrae un fattore incrementale di
	 * riduzione al fattore di ingrandimento attuale)
	 * 
	 * @return true se il documento è stato ridotto; false altrimenti
	 */
	public boolean zoomDown() {
		{
			if (isResizable(actualZoom - ZOOM_STEP)) {
				actualZoom -= ZOOM_STEP;
				// A zoom step changes the bitmap size and so the pan limits. delta is reset so the
				// old offset cannot exceed the new ones.
				delta.x = 0;
				delta.y = 0;
				invalidate();
				return (true);
			} else
				return (false);
		}
	}

	/**
	 * Permette l'ingrandimento del documento (aggiunge un fattore incrementale
	 * di ampliamento al fattore di ingrandimento attuale)
	 * 
	 * @return true se il documento è stato ingrandito; false altrimenti
	 */
	public boolean zoomUp() {
		{
			if (canZoomUp()) {
				actualZoom += ZOOM_STEP;
				delta.x = 0;
				delta.y = 0;
				invalidate();
				return (true);
			} else
				return (false);
		}
	}

	/**
	 * Determina l'adattamento del documento all'interno della view
	 */
	public boolean zoomFit() {
		// defaultZoom stays 0 until a subclass sets it, so calling this earlier sets actualZoom to
		// 0.
		actualZoom = defaultZoom;
		delta.x = 0;
		delta.y = 0;
		invalidate();

		return (true);
	}

	/**
	 * Verifica la possibilità di ingrandire il documento di un ulteriore step
	 * 
	 * @return
	 */
	public boolean canZoomUp() {
		return isResizable(actualZoom + ZOOM_STEP);
	}

	/**
	 * Verifica se il documento è 'adattato' allo spazio della view senza
	 * modifiche al fattore di ingrandimento
	 * 
	 * @return true se l'ingrandimento è quello di default; false altrimenti
	 */
	public boolean isFitted() {
		// This is an exact float comparison. It is true after zoomFit copies defaultZoom, until
		// any step changes actualZoom.
		return (actualZoom == defaultZoom);
	}

	/**
	 * The part of dst where a tile of the given grid sizes is drawn, cut at the page's edges; a
	 * page of a single tile gets the whole of dst.
	 */
	protected Rect tileDst(Tile tile, int[] tileSizes) {
		return new Rect(dst.left + tile.x, dst.top + tile.y, Math.min(dst.left + tile.x + tileSizes[0], dst.right),
				Math.min(dst.top + tile.y + tileSizes[1], dst.bottom));
	}

	/**
	 * Calcola la dimensione effettiva della tile da mostrare nella schermata
	 * dipendentemente dal fattore di ingrandimento
	 * 
	 * @param tileSizes
	 *            vettore di organizzazione
	 * @param width
	 *            larghezza della pagina
	 * @param height
	 *            altezza della pagina
	 */
	protected void getGoodTileSizes(int[] tileSizes, int width, int height) {
		tileSizes[0] = getGoodTileSize(width, MIN_TILE_WIDTH, MAX_TILE_WIDTH);
		// The height limit is the pixel budget divided by the chosen width. With a 5000 px width,
		// height is capped at 5000.
		tileSizes[1] = getGoodTileSize(height, MIN_TILE_HEIGHT,
				MAX_TILE_PIXELS / tileSizes[0]);
	}

	protected int getGoodTileSize(int size, int minTileSize, int maxTileSize) {
		int tileSize = size;

		// Sizes of 2 or less are raised to 2.
		if (size <= 2)
			tileSize = 2;
		else if (size > maxTileSize) {
			// Ceiling division finds the fewest tiles not above maxTileSize, then spreads the size
			// evenly, never below minTileSize. For example, 12000 with max 5000 gives 3 tiles of
			// 4000, raised to 5000.
			int howMany = (size + maxTileSize - 1) / maxTileSize;
			tileSize = (size + howMany - 1) / howMany;
			if (tileSize < minTileSize)
				tileSize = minTileSize;
		}

		return (tileSize);
	}

	/**
	 * Gestore per il doppio tocco.<br>
	 * Riporta lo spostamento al centro e alterna tra ingrandimento e
	 * adattamento del documento.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		delta.x = 0;
		delta.y = 0;

		// This is a toggle. A fitted page zooms to defaultZoom + 750 if the subclass allows it.
		// Any other state, or a refused zoom, returns to the fitted view. The offset is always
		// reset.
		if (isFitted() && isResizable(defaultZoom + DOUBLE_TAP)) {
			actualZoom = defaultZoom + DOUBLE_TAP;
		} else
			zoomFit();
		invalidate();

		return (false);
	}

	/**
	 * Eventi all'interno del doppio tocco (ignorati)
	 */
	public boolean onDoubleTapEvent(MotionEvent e) {
		return (false);
	}

	/**
	 * Richiama il listener (se presente) dell'evento di tocco singolo
	 */
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (onSingleTappedListener != null)
			onSingleTappedListener.onSingleTapped();

		return (false);
	}

	/**
	 * Gestore per il singolo tocco
	 */
	private class MyGestureDetector implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	/**
	 * Gestore zoom a pizzicata
	 */
	private class MyScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * Holds the product of the accepted scale factors of the current pinch. actualZoom itself
		 * does not change until the pinch ends.
		 */
		private float scale = 1;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();

			// Each factor is checked against the current zoom, not the accumulated scale. Factors
			// refused here, or arriving before a bitmap exists, are not accumulated.
			if (isResizable(actualZoom * scaleFactor)
					&& bitmapAttuale != null) {

				if (onPinchZoomingListener != null)
					onPinchZoomingListener.onPinch();

				scale *= scaleFactor;
			}

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			if (onPinchZoomingListener != null)
				onPinchZoomingListener.onPinchBegin();

			// Reset for each gesture so a previous pinch does not carry over.
			scale = 1;
			MyDebugger.print("INITIAL SCALE " + scale);

			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

			if (onPinchZoomingListener != null)
				onPinchZoomingListener.onPinchFinished();

			// A pinch turns into at most one ZOOM_STEP, whatever its size, and within ±5% it does
			// nothing. Factors 1.03 and 1.03 give 1.0609, so one zoomUp.
			if (scale > 1.05f) {
				MyDebugger.print("UP SCALE " + scale);
				zoomUp();
			} else if (scale < 0.95f) {
				MyDebugger.print("DOWN SCALE " + scale);
				zoomDown();
			}

			super.onScaleEnd(detector);
		}
	}

	/**
	 * Setta il listener relativo al tocco singolo
	 * 
	 * @param onSingleTappedListener
	 */
	public void setOnSingleTappedListener(
			OnSingleTappedListener onSingleTappedListener) {
		this.onSingleTappedListener = onSingleTappedListener;
	}

	/**
	 * Setta il listener per lo zoom a pizzicata
	 * 
	 * @param onPinchZoomingListener
	 */
	public void setOnPinchZoomingListener(
			OnPinchZoomingListener onPinchZoomingListener) {
		this.onPinchZoomingListener = onPinchZoomingListener;
	}

	/**
	 * Numero della pagina visualizzata
	 * 
	 * @return
	 */
	public int getPageNumber() {
		return currentPage;
	}

	/**
	 * Fattore di ingrandimento utilizzato per la pagina
	 * 
	 * @return
	 */
	public float getCurrentZoom() {
		return actualZoom;
	}

	/**
	 * Numero di pagine del documento
	 * 
	 * @return
	 */
	public int getPageCount() {
		return pagesProvider.getPageCount();
	}

	/**
	 * Ritorna la larghezza corrente della pagina dipendentemente dall'ingrandimento utilizzato
	 * 
	 * @return
	 */
	protected int getCurrentPageWidth() {
		// Page size is scaled by zoom in INIT_ZOOM units, and the cast truncates. A 600 px page at
		// zoom 1250 is 750 px wide.
		return (int) (realPage.w * actualZoom / INIT_ZOOM);
	}

	/**
	 * Ritorna l'altezza corrente della pagina dipendentemente dall'ingrandimento utilizzato
	 * 
	 * @return
	 */
	protected int getCurrentPageHeight() {
		return (int) (realPage.h * actualZoom / INIT_ZOOM);
	}

	/**
	 * Ritorna la larghezza di default della pagina rispetto alle dimensioni dello schermo
	 * 
	 * @return
	 */
	protected int getDefaultPageWidth() {
		return (int) (realPage.w * defaultZoom / INIT_ZOOM);
	}

	/**
	 * Ritorna l'altezza di default della pagina rispetto alle dimensioni dello schermo
	 * 
	 * @return
	 */
	protected int getDefaultPageHeight() {
		return (int) (realPage.h * defaultZoom / INIT_ZOOM);
	}
}
