/*
 * Shows a PDF as a swipeable magazine. onResume opens the document from the launching intent,
 * builds a list of page views (one per page in portrait, one per spread in landscape) and gives it
 * to a ViewPager, while a drawer holds a thumbnail gallery that jumps to a page. A HUD with title,
 * page number and zoom buttons fades out five seconds after the last interaction. A runnable
 * repeating every second decides whether touches go to the pager to swipe or to the zoomed current
 * page to pan. onCreate wires views, animation, listeners and timers once; onPause saves the
 * current item and list size so the next build, possibly in the other orientation, can convert the
 * position, and onBackPressed clears everything and resets it to the first page.
 */
package it.h3g.tremagazinetablet;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import cx.hell.android.elementi.PageAdapter;
import cx.hell.android.lib.pagesview.OnPinchZoomingListener;
import cx.hell.android.lib.pagesview.OnSingleTappedListener;
import cx.hell.android.lib.pagesview.PageLandscape;
import cx.hell.android.lib.pagesview.PagePortrait;
import cx.hell.android.lib.pagesview.PagesView;
import cx.hell.android.miniature.GestoreMiniature;
import cx.hell.android.miniature.MiniatureAdapter;
import cx.hell.android.pdfview.PDF;
import cx.hell.android.pdfview.PDFPagesProvider;
import cx.hell.android.pdfview.Recent;

import debugger.MyDebugger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.Random;

/**
 * Builds on SfogliatoreApp: the overrides of init and initAnimation call the superclass first, and
 * disapperAnimation is inherited from it.
 */
public class OpenFileActivity extends SfogliatoreApp {

	/**
	 * Period in milliseconds of the pager refresh runnable, and the delay before it restarts after
	 * a pinch.
	 */
	private static final int REFRESH_FLIPPER = 1000;
	/**
	 * Milliseconds without interaction before the HUD starts its fade-out; restartHandler pushes
	 * this deadline back.
	 */
	private static final int DELAY_DISAPPEAR = 5000;
	/**
	 * Static so the position outlives this instance and the pager rebuild after a rotation.
	 * onPause stores the pager item here and the next initializer converts it after a rotation.
	 */
	private static int paginaAttuale = 0;
	/**
	 * Number of pager items when paginaAttuale was stored; a list of another size on the next
	 * build means the orientation changed and the index must be converted.
	 */
	private static int sizeAttuale = 0;
	/**
	 * Attributi delle pagine.
	 */
	private LinkedList<PagesView> pages = new LinkedList<PagesView>();

	/**
	 * Attributi del pdf.
	 */
	private PDF pdf = null;
	/**
	 * Root of the inflated layout, set by every setContentView overload so onDestroy can strip
	 * drawables from the whole tree.
	 */
	private ViewGroup m_contentView = null;
	/**
	 * Created in onResume and read by both initializers for the page count, so it must exist
	 * before they run.
	 */
	private PDFPagesProvider pdfPagesProvider = null;

	/**
	 * La struttura dell'applicazione.
	 */
	private ViewPager pager;
	private SlidingDrawer slidingDrawer;
	private ImageButton zoomWidthButton;
	private ImageButton zoomDownButton;
	private ImageButton zoomUpButton;
	private ImageView handleView;
	private TextView pageNumberTextView;
	private TextView titleTextView;
	private ProgressBar progressBar;

	/**
	 * Shown and hidden as a whole; GONE is the state showMenu tests to choose between showing it
	 * and fading it out.
	 */
	private RelativeLayout hud;

	/**
	 * Layout 1 e 2 del drawer per cambiare il colore per ogni PDF
	 */
	private LinearLayout bar1;
	private LinearLayout bar2;
	/**
	 * Resource ids of the five bar colors; paintThis picks one at random on each creation.
	 */
	private int[] colors = new int[] { R.color.arancio_iscrizione, R.color.azzurro_info,
			R.color.fucsia, R.color.rosso_archivio, R.color.verde_libreria };

	/**
	 * Nome del pdf e file path.
	 */
	private String filePath = "/";
	/**
	 * Stays empty unless the intent carries a titolo extra.
	 */
	private String titolo = "";

	/**
	 * Booleano che indice se il pdf è chiuso.
	 */
	private boolean closed = false;

	/**
	 * Handler e runnable che aggiornano periodicamente il pager,
	 * handler e runnable che nascondono l'action bar e la galleria di miniature.
	 */
	private Handler aggiornaFlipper;
	private Handler disattivaHud;
	private Runnable aggiornaFlipperRunnable;
	private Runnable disattivaHudRunnable;

	/**
	 * Gestore delle miniature.
	 */
	private GestoreMiniature gestoreMiniature = null;
	private Gallery galleryMiniature = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reader);

		// The title is optional; finding one also switches debug printing on.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("titolo") != null) {
			this.titolo = extras.getString("titolo");
			MyDebugger.setDebug(true);
			MyDebugger.print("TITOLO " + this.titolo);
		}

		// Order matters: init looks up the views that the animation listener, the listeners, the
		// timers and paintThis then use.
		init();
		initAnimation();
		initListener();
		initHandler();
		paintThis();
	}

	/**
	 * Inizializzatore portrait.
	 */
	private void portraitInizializer() {
		MyDebugger.print("INITIALIZING PORTRAIT...");

		// One page view per PDF page, so pager item i shows page i and the list size equals the
		// page count.
		for (int i = 0; i < pdfPagesProvider.getPageCount(); i++) {
			PagesView pagina = new PagePortrait(this, pdfPagesProvider, i);
			pagina.setOnSingleTappedListener(new OnSingleTappedListener() {
				@Override
				public void onSingleTapped() {
					showMenu();
				}
			});

			pagina.setOnPinchZoomingListener(new OnPinchZoomingListener() {

				@Override
				public void onPinchFinished() {
					// Pinch over: the refresh loop resumes, the pager takes its own touches again
					// and the progress bar is shown.
					aggiornaFlipper.postDelayed(aggiornaFlipperRunnable, REFRESH_FLIPPER);
					pager.setOnTouchListener(null);
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPinchBegin() {
					// Stops the refresh loop so it cannot reset the pager's touch listener during
					// the pinch.
					aggiornaFlipper.removeCallbacks(aggiornaFlipperRunnable);

					final PagesView current = pages.get(pager.getCurrentItem());

					// Every pager touch is handed to the page being pinched and consumed, so the
					// pager cannot swipe while zooming.
					pager.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							current.dispatchTouchEvent(event);
							return true;
						}

					});
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onPinch() {
					// Same capture as onPinchBegin, renewed on each pinch step, without touching
					// the progress bar.
					aggiornaFlipper.removeCallbacks(aggiornaFlipperRunnable);

					final PagesView current = pages.get(pager.getCurrentItem());

					pager.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							current.dispatchTouchEvent(event);
							return true;
						}

					});
				}
			});

			pages.add(pagina);
		}

		pager.setAdapter(new PageAdapter(pages));
		// After a rotation (a list of another size) the stored index is read as a landscape item.
		// Item k, other than the last, starts its spread at page 2k-1, so item 3 becomes page 5.
		// The last item maps to the last page.
		if (paginaAttuale != 0 && sizeAttuale != pages.size()) {
			if (paginaAttuale == sizeAttuale - 1) {
				paginaAttuale = pages.size() - 1;
			} else {
				paginaAttuale *= 2;
				paginaAttuale--;
			}
		}
		pager.setCurrentItem(paginaAttuale);

	}

	/**
	 * Inizializzatore landscape.
	 */
	private void landscapeInizializer() {
		MyDebugger.print("INITIALIZING LANDSCAPE...");

		// Page 0 gets an item of its own; in landscape a pinch only pauses and resumes the refresh
		// loop, without capturing pager touches or toggling the progress bar.
		PagesView prima = new PageLandscape(this, pdfPagesProvider, 0);
		prima.setOnSingleTappedListener(new OnSingleTappedListener() {
			@Override
			public void onSingleTapped() {
				showMenu();
			}
		});
		prima.setOnPinchZoomingListener(new OnPinchZoomingListener() {

			@Override
			public void onPinchFinished() {
				aggiornaFlipper.postDelayed(aggiornaFlipperRunnable, REFRESH_FLIPPER);

			}

			@Override
			public void onPinchBegin() {
				aggiornaFlipper.removeCallbacks(aggiornaFlipperRunnable);

			}

			@Override
			public void onPinch() {
				aggiornaFlipper.removeCallbacks(aggiornaFlipperRunnable);
			}
		});
		pages.add(prima);

		// One item per spread starting at each odd page below the last page: with 7 pages items
		// start at 1, 3 and 5, with 6 pages only at 1 and 3.
		for (int i = 1; i < pdfPagesProvider.getPageCount() - 1; i += 2) {
			PagesView pagina = new PageLandscape(this, pdfPagesProvider, i);
			pagina.setOnSingleTappedListener(new OnSingleTappedListener() {
				@Override
				public void onSingleTapped() {
					showMenu();
				}
			});
			pagina.setOnPinchZoomingListener(new OnPinchZoomingListener() {

				@Override
				public void onPinchFinished() {
					aggiornaFlipper.postDelayed(aggiornaFlipperRunnable, REFRESH_FLIPPER);

				}

				@Override
				public void onPinchBegin() {
					aggiornaFlipper.removeCallbacks(aggiornaFlipperRunnable);

				}

				@Override
				public void onPinch() {
					aggiornaFlipper.removeCallbacks(aggiornaFlipperRunnable);
				}
			});
			pages.add(pagina);
		}

		// With an odd page count the last page closes the last spread and gets no item of its own.
		PagesView ultima = new PageLandscape(this, pdfPagesProvider,
				pdfPagesProvider.getPageCount() - 1);
		ultima.setOnSingleTappedListener(new OnSingleTappedListener() {
			@Override
			public void onSingleTapped() {
				showMenu();
			}
		});
		ultima.setOnPinchZoomingListener(new OnPinchZoomingListener() {

			@Override
			public void onPinchFinished() {
				aggiornaFlipper.postDelayed(aggiornaFlipperRunnable, REFRESH_FLIPPER);

			}

			@Override
			public void onPinchBegin() {
				aggiornaFlipper.removeCallbacks(aggiornaFlipperRunnable);

			}

			@Override
			public void onPinch() {
				aggiornaFlipper.removeCallbacks(aggiornaFlipperRunnable);
			}
		});
		// With 6 pages the loop stops before page 5, so it is appended here, giving items at pages
		// 0, 1, 3 and 5.
		if (pdfPagesProvider.getPageCount() % 2 == 0)
			pages.add(ultima);

		pager.setAdapter(new PageAdapter(pages));
		// After a rotation (a list of another size) a stored portrait page becomes the spread
		// holding it. Odd pages are raised first, so 5 becomes 3 (pages 5-6) and 4 becomes 2
		// (pages 3-4). The last page maps to the last item.
		if (paginaAttuale != 0 && sizeAttuale != pages.size()) {
			if (paginaAttuale == sizeAttuale - 1) {
				paginaAttuale = pages.size() - 1;
			} else {
				if (paginaAttuale % 2 == 1) {
					paginaAttuale++;
				}

				paginaAttuale /= 2;
			}
		}
		pager.setCurrentItem(paginaAttuale);
	}

	@Override
	protected void onResume() {
		// Re-read on each resume; onPause cleared the pages, so everything below is rebuilt from
		// scratch.
		pdf = getPDF();
		// A file that cannot be opened closes the reader.
		if (pdf == null) {
			// super.onResume is still required by the framework before the activity finishes.
			super.onResume();
			finish();
			return;
		}

		// Thumbnails are rebuilt on every resume for the document's page count.
		gestoreMiniature = new GestoreMiniature(this, pdf.getPageCount());
		galleryMiniature.setAdapter(new MiniatureAdapter(this, gestoreMiniature.getMiniature(),
				pdf));

		pdfPagesProvider = new PDFPagesProvider(this, pdf);

		// Restarts the refresh loop that onPause removed.
		aggiornaFlipper.postDelayed(aggiornaFlipperRunnable, REFRESH_FLIPPER);

		// Any orientation other than portrait, landscape included, uses spreads.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			portraitInizializer();
		} else {
			landscapeInizializer();
		}

		// showPageNumber reads the current item, so it is guarded by the page count.
		if (pdfPagesProvider.getPageCount() > 0) {
			hud.setVisibility(View.VISIBLE);
			showPageNumber();
		}
		super.onResume();

	}

	@Override
	protected void onPause() {
		System.gc();
		// After onBackPressed the list is already empty and the timers cleared, so nothing is
		// saved.
		if (!closed) {
			aggiornaFlipper.removeCallbacks(aggiornaFlipperRunnable);
			// Item and list size are saved together so the next initializer can tell a rotation
			// from a plain resume by comparing sizes.
			paginaAttuale = pager.getCurrentItem();
			sizeAttuale = (pages.size());
			if (pager.getChildCount() > 0) {
				paginaAttuale = pager.getCurrentItem();
			}
			// Each resume appends to pages, so the list is replaced here; otherwise the next
			// resume would add a second copy of every page.
			pager.removeAllViews();
			pages = new LinkedList<PagesView>();
		}
		super.onPause();
	}

	private void showMenu() {
		// From GONE the HUD appears and the hide timer restarts; otherwise the fade-out plays and
		// its end listener sets GONE.
		if (hud.getVisibility() == View.GONE) {
			hud.setVisibility(View.VISIBLE);
			restartHandler();
		} else {
			hud.startAnimation(disapperAnimation);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean done = false;
		// The menu key toggles the HUD on key down and is always reported handled; other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				showMenu();
			}
			done = true;
		} else {
			done = super.onKeyDown(keyCode, event);
		}
		return done;
	}

	protected void initListener() {
		galleryMiniature.setOnItemClickListener(new Gallery.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Gallery positions are page numbers, which in portrait equal pager items.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					pager.setCurrentItem(position);
				} else {
					// In landscape page 0 is item 0, an even page p is item p/2 and an odd page p
					// is item p/2+1: page 4 goes to item 2 (pages 3-4) and page 5 to item 3 (pages
					// 5-6).
					if (position == 0) {
						pager.setCurrentItem(0);
					} else if (position == pdfPagesProvider.getPageCount() - 1) {
						pager.setCurrentItem(pdfPagesProvider.getPageCount() - 1);
					} else if (position % 2 == 0) {
						pager.setCurrentItem(position / 2);
					} else {
						pager.setCurrentItem((position / 2) + 1);
					}
				}

				showPageNumber();
				restartHandler();
			}
		});

		// Returns false so the gallery still scrolls and handles clicks; touching it only keeps
		// the HUD alive and refreshes the page number.
		galleryMiniature.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				restartHandler();
				showPageNumber();
				return false;
			}
		});

		zoomDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zooms the current item's page; the next refresh tick sees whether it is still
				// fitted and routes touches accordingly.
				pages.get(pager.getCurrentItem()).zoomDown();
				showPageNumber();
				restartHandler();
			}
		});

		zoomWidthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pages.get(pager.getCurrentItem()).zoomFit();
				showPageNumber();
				restartHandler();
			}
		});

		zoomUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pages.get(pager.getCurrentItem()).zoomUp();
				showPageNumber();
				restartHandler();
			}
		});

		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				handleView.setImageResource(R.drawable.freccia_chiudi);
				// Maps the current item back to its page number to scroll the thumbnails to it.
				galleryMiniature.setSelection(pages.get(pager.getCurrentItem()).getPageNumber());
				restartHandler();
			}

		});

		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				handleView.setImageResource(R.drawable.freccia_apri);
				restartHandler();
			}

		});
	}

	@Override
	protected void init() {
		super.init();
		zoomDownButton = (ImageButton) findViewById(R.id.reader_zoom_down);
		zoomWidthButton = (ImageButton) findViewById(R.id.reader_zoom_width);
		zoomUpButton = (ImageButton) findViewById(R.id.reader_zoom_up);
		pager = (ViewPager) findViewById(R.id.pager);
		pageNumberTextView = (TextView) findViewById(R.id.reader_page);
		titleTextView = (TextView) findViewById(R.id.reader_title);
		handleView = (ImageView) findViewById(R.id.reader_handle_img);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.reader_slider);
		hud = (RelativeLayout) findViewById(R.id.reader_hud);
		bar1 = (LinearLayout) findViewById(R.id.reader_bar);
		bar2 = (LinearLayout) findViewById(R.id.reader_bar2);
		galleryMiniature = (Gallery) findViewById(R.id.reader_content);
		progressBar = (ProgressBar) findViewById(R.id.reader_progress);

		// The title is applied only here, so it must be read from the intent before init runs.
		titleTextView.setText(titolo);

	}

	@Override
	protected void initAnimation() {
		super.initAnimation();

		// The end of this animation is what actually hides the HUD; the timer and showMenu only
		// start it.
		disapperAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {

				hud.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

	}

	private void initHandler() {
		aggiornaFlipper = new Handler();
		disattivaHud = new Handler();

		aggiornaFlipperRunnable = new Runnable() {
			@Override
			public void run() {

				// Needs a non-empty list; the Handler created above runs this on the UI thread.
				final PagesView current = pages.get(pager.getCurrentItem());

				// A fitted page leaves touches to the pager so it can swipe; a zoomed page gets
				// every touch, consumed, so dragging pans instead of changing page.
				if (current.isFitted()) {
					pager.setOnTouchListener(null);
				}

				else {
					pager.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							current.dispatchTouchEvent(event);
							return true;
						}

					});
				}

				showPageNumber();
				// Reposts itself every second until onBackPressed sets closed.
				if (!closed) {
					aggiornaFlipper.postDelayed(this, REFRESH_FLIPPER);
				}

				// Redraws the current page on every tick.
				current.invalidate();

			}
		};

		disattivaHudRunnable = new Runnable() {
			@Override
			public void run() {
				// Only a visible HUD is faded, so a timer firing after it was hidden does nothing.
				if (hud.getVisibility() == View.VISIBLE) {
					hud.startAnimation(disapperAnimation);
				}
			}
		};
		// Both timers start at creation, so the HUD fades five seconds after launch unless
		// touched.
		disattivaHud.postDelayed(disattivaHudRunnable, DELAY_DISAPPEAR);
		aggiornaFlipper.postDelayed(aggiornaFlipperRunnable, REFRESH_FLIPPER);
	}

	private void restartHandler() {
		// clearAnimation cancels a fade-out in progress so the HUD stays; the pending hide is then
		// dropped and rescheduled a full 5000 ms later.
		hud.clearAnimation();
		disattivaHud.removeCallbacks(disattivaHudRunnable);
		disattivaHud.postDelayed(disattivaHudRunnable, DELAY_DISAPPEAR);
	}

	private void paintThis() {
		Random rand = new Random();
		// nextInt(5) returns 0 to 4, so any of the five colors can be chosen; both bars get the
		// same one.
		int index = rand.nextInt(colors.length);
		int colore = colors[index];
		bar1.setBackgroundColor(getResources().getColor(colore));
		bar2.setBackgroundColor(getResources().getColor(colore));
	}

	/**
	 * Recupero il pdf dall'intent
	 * 
	 * @return un oggetto PDF per il lettore
	 */
	private PDF getPDF() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// The path is normalized even for content URIs, though only the file branch uses it:
		// /a/b.pdf.pdf becomes /a/b.pdf, and /a/b, with no .pdf anywhere, becomes /a/b.pdf.
		filePath = uri.getPath();

		if (filePath.contains(".pdf.pdf")) {
			filePath = filePath.replace(".pdf.pdf", ".pdf");
		} else if (!filePath.contains(".pdf")) {
			filePath += ".pdf";
		}

		PDF mPdf;
		if (uri.getScheme().equals("file")) {

			// The file goes to the front of the recent list before it is known whether it opens.
			Recent recent = new Recent(this);
			recent.add(0, filePath);
			recent.commit();

			mPdf = null;
			// Any failure is only logged and leaves null, which makes onResume finish the
			// activity.
			try {
				mPdf = new PDF(new File(filePath));
			} catch (Exception e) {
				MyDebugger.print("Errore: " + e);
			}

		} else if (uri.getScheme().equals("content")) {
			ContentResolver cr = getContentResolver();
			FileDescriptor fileDescriptor;
			try {
				// Opened read-only; a missing document ends in an unchecked exception rather than
				// null.
				fileDescriptor = cr.openFileDescriptor(uri, "r").getFileDescriptor();
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			}
			mPdf = new PDF(fileDescriptor);
		} else {
			// Schemes other than file and content are rejected with an exception.
			throw new RuntimeException("don't know how to get filename from " + uri);
		}
		return mPdf;
	}

	/**
	 * Setta la stringa di pagine pdf/ pagine totali.
	 */
	private void showPageNumber() {
		// LinkedList.get throws on an empty list, so this needs the pages to be built.
		String pagina = pages.get(pager.getCurrentItem()).getPageDescription();
		pageNumberTextView.setText(pagina);
	}

	/**
	 * Rimuove tutti i riferimenti per la gestione del garbage collector. Setta
	 *" paginaAttuale =0" perchè in caso di riapertura del Magazine ritorni
	 * alla prima pagina.
	 */
	public void onBackPressed() {
		MyDebugger.print("CLEANING...");
		// Drops the document, provider and page views so they can be collected.
		pdf = null;
		pdfPagesProvider = null;
		pages = new LinkedList<PagesView>();
		pager.removeAllViews();

		// Reset so the next opening starts at page 0 and skips the rotation conversion, which
		// needs a nonzero index.
		paginaAttuale = 0;

		// Tells onPause to skip saving and the refresh loop to stop reposting.
		closed = true;

		disattivaHud.removeCallbacks(disattivaHudRunnable);
		aggiornaFlipper.removeCallbacks(aggiornaFlipperRunnable);
		// super.onBackPressed is not called; finish closes the activity directly.
		OpenFileActivity.this.finish();

	}

	/**
	 * Each overload ends by setting m_contentView, so it always holds the current root.
	 */
	public void setContentView(int layoutResID) {
		// content view - it may consists of multiple views,
		// but has only one parent
		// -- this is very important for layouts! use
		// setContentView( View view ) instead with "merge" layouts
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null);
		// add to layout (do it always this way instead of
		// setContentView( int resourceId ) because of
		// the field m_contentView)
		setContentView(contentView);
	}

	public void setContentView(View view) {
		// add to layout
		super.setContentView(view);
		// keep reference to main layout control
		m_contentView = (ViewGroup) view;
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// add to layout
		super.setContentView(view, params);
		// keep reference to main layout (it can be sub view of "view")
		m_contentView = (ViewGroup) view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyDebugger.print("ON DESTROY");
		// Clears the drawables of the whole tree after super.onDestroy, then drops the root
		// reference.
		nullViewDrawablesRecursive(m_contentView);
		m_contentView = null;
		System.gc();
	}

	private void nullViewDrawablesRecursive(View view) {
		if (view != null) {
			try {
				// A leaf view fails this cast; the exception is swallowed and only its own
				// drawables are cleared, so children are always cleared before their parent.
				ViewGroup viewGroup = (ViewGroup) view;
				int childCount = viewGroup.getChildCount();
				for (int index = 0; index < childCount; index++) {
					View child = viewGroup.getChildAt(index);
					nullViewDrawablesRecursive(child);
				}

			}
			catch (Exception e) {
			}

			nullViewDrawable(view);
		}
	}

	private void nullViewDrawable(View view) {
		try {
			view.setBackgroundDrawable(null);
		}
		catch (Exception e) {
		}
		// The cast fails for views that are not ImageView, which skips image clearing; their
		// background was already cleared above.
		try {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		}
		catch (Exception e) {
		}
	}
}
