/*
 * Robolectric tests of OpenFileActivity on PDFs built at run time with PDFBox. crea draws each
 * page as a 600 by 800 point sheet and fills a 570 by 760 rectangle from (30, 40). In PDF's
 * bottom-up coordinates this leaves the left 30 points and the bottom 40 points white, and the
 * pixel checks read from these regions. The tests cover the pager in portrait and in landscape,
 * reopening and recent files, content URIs, the tile cache, zoom steps and panning, the thumbnail
 * drawer and the bars that hide themselves. aggiorna must follow every navigation, because it
 * fetches the activity and pager again and runs the refresh loop.
 */
package it.h3g.tremagazinetablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import cx.hell.android.lib.pagesview.PagesView;
import cx.hell.android.pdfview.DoubleBitmapCache;
import cx.hell.android.pdfview.Recent;
import cx.hell.android.strumenti.Variabili;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import peldatra.megalibreria.file.BitmapCacheValue;

/**
 * The reader on a PDF of six pages, each filled with its own colour but for a stripe along its
 * left edge and one along its foot, left blank.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-port")
public class OpenFileActivityTest {

	private static final int PAGINE = 6;
	/**
	 * RGB values without alpha, to match the masked reads of colore; page i is filled with
	 * COLORI[i].
	 */
	private static final int[] COLORI = { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0xff00ff, 0x00ffff };

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	private File pdf;
	private ActivityController<OpenFileActivity> controller;
	private OpenFileActivity lettore;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		// paginaAttuale is static, so it is reset here to make each test's reader start on the
		// first page.
		ReflectionHelpers.setStaticField(OpenFileActivity.class, "paginaAttuale", 0);
		pdf = crea("rivista.pdf", COLORI);
	}

	private File crea(String nome, int[] colori) throws Exception {
		File f = cartella.newFile(nome);
		try (PDDocument doc = new PDDocument()) {
			for (int colore : colori) {
				PDPage page = new PDPage(new PDRectangle(600, 800));
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.setNonStrokingColor(new Color(colore));
					// addRect takes x, y, width and height from the bottom-left corner, so the
					// fill spans x 30 to 600 and y 40 to 800 and leaves white stripes at the left
					// edge and the foot.
					cs.addRect(30, 40, 570, 760);
					cs.fill();
				}
			}
			doc.save(f);
		}
		return f;
	}

	private void apri() {
		// The titolo extra becomes the reader's title.
		Intent intent = new Intent().setDataAndType(Uri.fromFile(pdf), "application/pdf").putExtra("titolo", "Novembre 2011");
		controller = Robolectric.buildActivity(OpenFileActivity.class, intent).setup();
		aggiorna();
	}

	/**
	 * Lets the reader's refresh loop run once, as it does every second.
	 */
	private void aggiorna() {
		// The activity and pager are fetched again because recreate() replaces both.
		lettore = controller.get();
		pager = (ViewPager) lettore.findViewById(R.id.pager);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String testo(int id) {
		return ((TextView) lettore.findViewById(id)).getText().toString();
	}

	private PagesView pagina() {
		for (int i = 0; i < pager.getChildCount(); i++) {
			PagesView v = (PagesView) pager.getChildAt(i);
			// The pager keeps neighbouring pages as children too; the current one is the child
			// whose left edge equals the pager's scroll offset.
			if (v.getLeft() == pager.getScrollX()) {
				return v;
			}
		}
		throw new AssertionError("nessuna pagina corrente");
	}

	/**
	 * The page as the screen shows it; a page view lays itself out on its first drawing.
	 */
	private static Bitmap disegna(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The first draw only lets the page lay itself out. The bitmap is then cleared to
		// transparent and drawn again, so only the second drawing's pixels count.
		b.eraseColor(0);
		v.draw(new Canvas(b));
		return b;
	}

	private static int colore(Bitmap b, int x, int y) {
		// Dropping the alpha byte lets results compare with the 24-bit values in COLORI.
		return b.getPixel(x, y) & 0xffffff;
	}

	private static void tocca(View v, long quando, int azione, float x, float y) {
		// The given time is used as both the down time and the event time, with no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(quando, quando, azione, x, y, 0));
	}

	private static void doppioTocco(View v) {
		// Two taps at the same point, with the second down 150 ms after the first, inside the
		// platform's double-tap timeout, so the gesture detector sees a double tap.
		long t = SystemClock.uptimeMillis();
		tocca(v, t, MotionEvent.ACTION_DOWN, 300, 300);
		tocca(v, t + 50, MotionEvent.ACTION_UP, 300, 300);
		tocca(v, t + 150, MotionEvent.ACTION_DOWN, 300, 300);
		tocca(v, t + 200, MotionEvent.ACTION_UP, 300, 300);
	}

	@Test
	public void inVerticaleUnaPaginaPerVoceLargaQuantoLoSchermo() throws Exception {
		apri();
		assertEquals(PAGINE, pager.getAdapter().getCount());
		assertEquals("Novembre 2011", testo(R.id.reader_title));
		assertEquals("Pagina 1 di 6", testo(R.id.reader_page));
		Bitmap prima = disegna(pagina());
		assertEquals(COLORI[0], colore(prima, prima.getWidth() / 2, prima.getHeight() / 2));
		// x 0 falls in the white left stripe, while the right edge is coloured because the fill
		// reaches the page's right side; the page spans the screen's whole width.
		assertEquals(0xffffff, colore(prima, 0, prima.getHeight() / 2));
		assertEquals(COLORI[0], colore(prima, prima.getWidth() - 1, prima.getHeight() / 2));
		pager.setCurrentItem(3, false);
		aggiorna();
		assertEquals("Pagina 4 di 6", testo(R.id.reader_page));
		assertEquals(COLORI[3], colore(disegna(pagina()), 360, 480));
		// Opening a file by path puts it first among the recent files.
		assertEquals(pdf.getPath(), new Recent(lettore).get(0));
		// Paused and resumed without a rotation, it stays on the same page.
		controller.pause().resume();
		aggiorna();
		assertEquals("Pagina 4 di 6", testo(R.id.reader_page));

		// Rotated to landscape, page 4 is in the spread of pages 4 and 5.
		RuntimeEnvironment.setQualifiers("xlarge-land");
		// recreate rebuilds the activity under the new qualifiers, as a rotation does.
		controller.recreate();
		aggiorna();
		// Six pages in landscape make four items: page 1 alone, the pairs 2-3 and 4-5, then page 6
		// alone. Page 4 therefore falls in item 2.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("Pagine 4-5 di 6", testo(R.id.reader_page));
		controller.pause().resume();
		aggiorna();
		assertEquals("Pagine 4-5 di 6", testo(R.id.reader_page));

		// After back, a new opening starts again from page 1.
		lettore.onBackPressed();
		assertTrue(lettore.isFinishing());
		apri();
		assertEquals("Pagina 1 di 6", testo(R.id.reader_page));
	}

	@Test
	public void unFileMancanteChiudeIlLettore() throws Exception {
		Intent intent = new Intent().setDataAndType(Uri.fromFile(new File(cartella.getRoot(), "mancante.pdf")), "application/pdf");
		// A file that does not exist makes the reader finish during setup.
		assertTrue(Robolectric.buildActivity(OpenFileActivity.class, intent).setup().get().isFinishing());
	}

	/**
	 * Another app's provider that hands out the test's PDF.
	 */
	public static class Fornitore extends ContentProvider {
		/**
		 * Static so the test can hand the file to the provider instance that Robolectric creates.
		 */
		static File pdf;

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Every uri and mode gets a read-only descriptor on the same file.
			return ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return "application/pdf";
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void apreAncheDaUnUriContent() throws Exception {
		Fornitore.pdf = pdf;
		// Registers the provider under the authority used in the uri below.
		Robolectric.setupContentProvider(Fornitore.class, "it.example.allegati");
		Intent intent = new Intent().setDataAndType(Uri.parse("content://it.example.allegati/rivista.pdf"), "application/pdf");
		controller = Robolectric.buildActivity(OpenFileActivity.class, intent).setup();
		aggiorna();
		assertEquals("Pagina 1 di 6", testo(R.id.reader_page));
		assertEquals(COLORI[0], colore(disegna(pagina()), 360, 480));
		// A content uri is opened but not added to the recent files.
		assertTrue(new Recent(lettore).isEmpty());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void inOrizzontaleLePagineAffiancateTraLaPrimaELUltima() throws Exception {
		apri();
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("Pagina 1 di 6", testo(R.id.reader_page));
		// Item 1 in landscape is the spread of pages 2 and 3.
		pager.setCurrentItem(1, false);
		aggiorna();
		assertEquals("Pagine 2-3 di 6", testo(R.id.reader_page));
		Bitmap coppia = disegna(pagina());
		int centro = coppia.getHeight() / 2;
		// The left quarter falls on the spread's left page and the right quarter on its right
		// page.
		assertEquals(COLORI[1], colore(coppia, coppia.getWidth() / 4, centro));
		assertEquals(COLORI[2], colore(coppia, coppia.getWidth() * 3 / 4, centro));

		// A spread whose bitmap the collector freed is joined again.
		for (Object valore : ReflectionHelpers.<Map<String, BitmapCacheValue>>getField(DoubleBitmapCache.getInstance(), "cache").values()) {
			((BitmapCacheValue) valore).bitmap.clear();
		}
		// The same right-half point is read again after the cache's references are cleared, so the
		// redraw must bring the right page back.
		assertEquals(COLORI[2], colore(disegna(pagina()), coppia.getWidth() * 3 / 4, centro));
		pager.setCurrentItem(3, false);
		aggiorna();
		assertEquals("Pagina 6 di 6", testo(R.id.reader_page));
		// Item 3 is page 6 alone, read at the centre of the view.
		assertEquals(COLORI[5], colore(disegna(pagina()), coppia.getWidth() / 2, centro));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void unaSecondaRivistaMostraLeSuePagineAffiancate() throws Exception {
		apri();
		pager.setCurrentItem(1, false);
		aggiorna();
		// Drawing fills DoubleBitmapCache with the first file's spread before the second file
		// opens.
		disegna(pagina());
		lettore.onBackPressed();
		// Four pages make three items, and item 1 is again pages 2 and 3. Here those are yellow
		// and black, so a spread served from the first file's cache would show the wrong colours.
		pdf = crea("altra.pdf", new int[] { 0x0000ff, 0xffff00, 0x000000, 0xff0000 });
		apri();
		pager.setCurrentItem(1, false);
		aggiorna();
		Bitmap coppia = disegna(pagina());
		assertEquals(0xffff00, colore(coppia, coppia.getWidth() / 4, coppia.getHeight() / 2));
		assertEquals(0x000000, colore(coppia, coppia.getWidth() * 3 / 4, coppia.getHeight() / 2));
	}

	@Test
	public void zoomAPassiSenzaScendereSottoLAdattamento() throws Exception {
		apri();
		pager.setCurrentItem(1, false);
		aggiorna();
		PagesView pagina = pagina();
		// The fitted zoom; every step below is measured from it.
		float adattato = pagina.getCurrentZoom();
		lettore.findViewById(R.id.reader_zoom_down).performClick();
		// At the fitted zoom, zooming out changes nothing: the fit is the lower bound.
		assertEquals(adattato, pagina.getCurrentZoom(), 0);
		lettore.findViewById(R.id.reader_zoom_up).performClick();
		// Each step up adds 250 to the zoom value.
		assertEquals(adattato + 250, pagina.getCurrentZoom(), 0);
		lettore.findViewById(R.id.reader_zoom_up).performClick();
		lettore.findViewById(R.id.reader_zoom_down).performClick();
		// Up then down returns to one step above the fit.
		assertEquals(adattato + 250, pagina.getCurrentZoom(), 0);

		// Zoomed, the page takes the pager's touches: a drag sideways pans it instead of turning it.
		aggiorna();
		int meta = pagina.getHeight() / 2;
		// Zoomed in, x 10 still shows the page's colour; after the pan below it shows the white
		// left stripe.
		assertEquals(COLORI[1], colore(disegna(pagina), 10, meta));
		long t = SystemClock.uptimeMillis();
		// A 75-pixel drag to the right in three 25-pixel moves, 20 ms apart.
		tocca(pager, t, MotionEvent.ACTION_DOWN, 300, meta);
		for (int passo = 1; passo <= 3; passo++) {
			tocca(pager, t + 20 * passo, MotionEvent.ACTION_MOVE, 300 + 25 * passo, meta);
		}
		tocca(pager, t + 80, MotionEvent.ACTION_UP, 375, meta);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager stays on item 1 because the page panned instead of turning.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xffffff, colore(disegna(pagina), 10, meta));

		// The fit-width button brings the zoom back to the fit.
		lettore.findViewById(R.id.reader_zoom_width).performClick();
		assertEquals(adattato, pagina.getCurrentZoom(), 0);
		assertTrue(pagina.isFitted());

		// A double tap zooms in, a second one fits the page again.
		for (int volta = 1; volta <= 2; volta++) {
			doppioTocco(pagina);
			// The first double tap adds 750, three steps of 250; the second returns to the fit.
			assertEquals(volta == 1 ? adattato + 750 : adattato, pagina.getCurrentZoom(), 0);
			// 400 ms is longer than the double-tap timeout, so the next pair starts a new gesture.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
	}

	/**
	 * A page zoomed wider than a tile is drawn from two tiles, each in its own part of the page.
	 */
	@Test
	public void unaPaginaPiuLargaDiUnaTessera() throws Exception {
		// One page 6000 by 1200 points, red on its left half and blue on its right.
		pdf = cartella.newFile("larga.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(6000, 1200));
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.setNonStrokingColor(Color.RED);
				cs.addRect(0, 0, 3000, 1200);
				cs.fill();
				cs.setNonStrokingColor(Color.BLUE);
				cs.addRect(3000, 0, 3000, 1200);
				cs.fill();
			}
			doc.save(pdf);
		}
		apri();
		// In landscape too, where the first page stands alone.
		for (String orientamento : new String[] { "xlarge-port", "xlarge-land" }) {
			RuntimeEnvironment.setQualifiers(orientamento);
			controller.recreate();
			aggiorna();
			PagesView pagina = pagina();
			doppioTocco(pagina);
			assertTrue(pagina.getCurrentZoom() * 6 > 5000);
			Bitmap vista = disegna(pagina);
			int meta = vista.getHeight() / 2;
			// Points 50 pixels either side of the view's centre fall on the two halves, so each
			// tile is drawn in its own place.
			assertEquals(0xff0000, colore(vista, vista.getWidth() / 2 - 50, meta));
			assertEquals(0x0000ff, colore(vista, vista.getWidth() / 2 + 50, meta));
		}
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void miniatureDelCassettoPortanoAllaPagina() throws Exception {
		Variabili.getInstance().setDimensione(Variabili.SCHERMO_XLARGE);
		apri();
		final Gallery miniature = (Gallery) lettore.findViewById(R.id.reader_content);
		assertEquals(PAGINE, miniature.getAdapter().getCount());
		// getView builds a fresh row for position 3, outside the gallery's own layout.
		View quarta = miniature.getAdapter().getView(3, null, miniature);
		assertEquals("Pagina 4", ((TextView) quarta.findViewById(R.id.miniatura_testo)).getText().toString());
		final ImageView immagine = (ImageView) quarta.findViewById(R.id.miniatura_thumb);
		// The thumbnail is rendered asynchronously, so the test waits for it.
		Ambiente.aspetta(() -> immagine.getDrawable() != null);
		Bitmap miniatura = ((BitmapDrawable) immagine.getDrawable()).getBitmap();
		assertEquals(180, miniatura.getHeight());
		assertEquals(COLORI[3], colore(miniatura, miniatura.getWidth() / 2, 90));
		// The 40-point foot of an 800-point page takes 9 of 180 rows, so row 178 is white while
		// row 90 shows the page's colour.
		assertEquals(0xffffff, colore(miniatura, miniatura.getWidth() / 2, 178));

		// Item 2 in landscape is the spread of pages 4 and 5.
		pager.setCurrentItem(2, false);
		aggiorna();
		SlidingDrawer cassetto = (SlidingDrawer) lettore.findViewById(R.id.reader_slider);
		cassetto.open();
		assertEquals(R.drawable.freccia_chiudi, shadowOf(((ImageView) lettore.findViewById(R.id.reader_handle_img)).getDrawable()).getCreatedFromResId());
		// Opening the drawer selects the thumbnail of the current spread's first page: index 3 for
		// page 4.
		assertEquals(3, miniature.getSelectedItemPosition());

		// The position argument, 1, picks page 2 even though the view is page 4's row, and page 2
		// lies in item 1, the spread of pages 2 and 3.
		miniature.performItemClick(quarta, 1, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Pagine 2-3 di 6", testo(R.id.reader_page));
		cassetto.close();
		assertEquals(R.drawable.freccia_apri, shadowOf(((ImageView) lettore.findViewById(R.id.reader_handle_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void barreSiNascondonoEMostranoColTocco() throws Exception {
		apri();
		View hud = lettore.findViewById(R.id.reader_hud);
		// Both bars share one background colour, which must be one of the five section colours.
		int colore = ((ColorDrawable) lettore.findViewById(R.id.reader_bar).getBackground()).getColor();
		assertEquals(colore, ((ColorDrawable) lettore.findViewById(R.id.reader_bar2).getBackground()).getColor());
		assertTrue(Arrays.asList(R.color.arancio_iscrizione, R.color.azzurro_info, R.color.fucsia, R.color.rosso_archivio,
				R.color.verde_libreria).stream().anyMatch(c -> lettore.getResources().getColor(c) == colore));

		assertEquals(View.VISIBLE, hud.getVisibility());
		long t = SystemClock.uptimeMillis();
		// A single tap with no second tap, then a second of looper time, hides the bars.
		tocca(pagina(), t, MotionEvent.ACTION_DOWN, 300, 300);
		tocca(pagina(), t + 50, MotionEvent.ACTION_UP, 300, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, hud.getVisibility());

		// Menu brings the bars back; they are still shown after four seconds and gone by six.
		lettore.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, hud.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.VISIBLE, hud.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, hud.getVisibility());
		// Menu is handled without finishing the reader or dropping the pager's adapter.
		assertFalse(lettore.isFinishing());
		assertNotNull(pager.getAdapter());
	}
}
