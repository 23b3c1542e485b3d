/*
 * Robolectric tests of the newsstand screen on a landscape tablet. Each test opens the screen
 * through Ambiente.apriEdicola against the server the Server rule starts. They check the cover
 * colours and action buttons, the issue gallery and how its selection drives the title and button,
 * the fallback for a missing cover, the banner's browser intent, the back and start-error alerts,
 * the info dialog, and where the archive bubble is laid out in each orientation. An issue counts
 * as downloaded once an empty file exists at its path.
 */
package it.h3g.tremagazinetablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cx.hell.android.strumenti.Variabili;
import it.h3g.tremagazinetablet.dialog.Info;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics are needed because assertColore reads real pixels from the decoded bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class EdicolaActivityTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	/**
	 * The PDF of an issue as the newsstand saves it, libreria/anno/mese/id/titolo.pdf.
	 */
	static File pdf(int anno, int mese, int id, String titolo) {
		File f = new File(RuntimeEnvironment.getApplication().getDir("EdicolaH3G", 0),
				"H3G/" + anno + "/" + mese + "/" + id + "/" + titolo + ".pdf");
		// mkdirs creates the year, month and id folders, so the caller can create the file
		// directly.
		f.getParentFile().mkdirs();
		return f;
	}

	static int risorsa(EdicolaActivity edicola, int id) {
		// getCreatedFromResId gives the resource the drawable was inflated from, so buttons are
		// compared by resource rather than by pixels.
		return shadowOf(((ImageView) edicola.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The colour a cover shows; the newsstand keeps the covers it downloads as JPEG, so a cover
	 * read back from its file is a few steps off.
	 */
	private static void assertColore(int atteso, ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int colore = b.getPixel(b.getWidth() / 2, b.getHeight() / 4);
		// Checks blue, green, then red by shifting 0, 8 and 16 bits; alpha is never compared. Each
		// channel may be off by up to 6. For example, an expected 0xe3 accepts 0xdd through 0xe9.
		for (int spostamento = 0; spostamento < 24; spostamento += 8) {
			// The message is the whole sampled colour in hex, so a failure shows all three
			// channels at once.
			assertEquals(Integer.toHexString(colore), (atteso >> spostamento) & 0xff, (colore >> spostamento) & 0xff, 6);
		}
	}

	@Test
	public void edicolaMostraCopertineGalleriaEPulsanti() throws Exception {
		// An empty file at the issue's path is enough for the newsstand to offer reading instead
		// of downloading, as the leggi_click assertions below show.
		pdf(2011, 11, 103, "Magazine Novembre 2011").createNewFile();
		EdicolaActivity edicola = Ambiente.apriEdicola().get();
		assertColore(0xe30613, (ImageView) edicola.findViewById(R.id.edicola_tariffe_immagine));
		assertColore(0x009fe3, (ImageView) edicola.findViewById(R.id.edicola_ultima_immagine));
		assertEquals(R.drawable.scarica_click, risorsa(edicola, R.id.edicola_tariffe_pulsante));
		assertEquals(R.drawable.leggi_click, risorsa(edicola, R.id.edicola_ultima_pulsante));

		final Gallery galleria = (Gallery) edicola.findViewById(R.id.edicola_galleria);
		assertEquals(3, galleria.getAdapter().getCount());
		// The selected cell's cover loads asynchronously, so the test waits for it before
		// sampling.
		Ambiente.aspetta(() -> ((ImageView) galleria.getSelectedView()).getDrawable() != null);
		assertColore(0x3aaa35, (ImageView) galleria.getSelectedView());
		TextView titolo = (TextView) edicola.findViewById(R.id.edicola_rivista_testo);
		assertEquals("Magazine Settembre 2011", titolo.getText().toString());
		assertEquals(R.drawable.scarica_click, risorsa(edicola, R.id.edicola_rivista_pulsante));
		// Selecting index 2, the issue whose file was created above, must switch both the title
		// and the button to the read state.
		galleria.setSelection(2);
		// The looper is idled so that work queued by the selection change runs before the title is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Magazine Novembre 2011", titolo.getText().toString());
		assertEquals(R.drawable.leggi_click, risorsa(edicola, R.id.edicola_rivista_pulsante));
	}

	@Test
	public void copertinaMancanteMostraLIconaIncorniciata() throws Exception {
		// Working on a copy keeps the deletion below out of the shared data folder.
		File dati = Ambiente.copiaDati(cartella.getRoot());
		new File(dati, "edicola/tariffa/copertina.png").delete();
		// Restarting the rule's server on the copy makes it answer without the cover file.
		server.avvia(dati);
		EdicolaActivity edicola = Ambiente.apriEdicola().get();
		Bitmap icona = ((BitmapDrawable) ((ImageView) edicola.findViewById(R.id.edicola_tariffe_immagine)).getDrawable()).getBitmap();
		// The 72-pixel width marks the fallback icon rather than a downloaded cover, and the
		// border view shows the bordino_fucsia frame around it.
		assertEquals(72, icona.getWidth());
		assertEquals(R.drawable.bordino_fucsia, risorsa(edicola, R.id.edicola_tariffe_immagine_bordo));
	}

	@Test
	public void bannerMostraLImmagineEApreIlBrowser() throws Exception {
		final EdicolaActivity edicola = Ambiente.apriEdicola().get();
		final ImageView banner = (ImageView) edicola.findViewById(R.id.edicola_adv_layout);
		// The banner image arrives after the screen opens, so the test waits for its drawable.
		Ambiente.aspetta(() -> banner.getDrawable() != null);
		assertColore(0x6a1b9a, banner);
		banner.performClick();
		// The click records the browser intent without launching anything, so the test inspects
		// its action and data.
		Intent browser = shadowOf(edicola).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://webservice.example/offerte"), browser.getData());
	}

	@Test
	public void indietroChiedeSeChiudereESiChiude() throws Exception {
		EdicolaActivity edicola = Ambiente.apriEdicola().get();
		// Back does not finish the screen right away; it first shows the confirmation alert read
		// below.
		edicola.onBackPressed();
		AlertDialog domanda = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vuoi chiudere l'applicazione?", shadowOf(domanda).getMessage().toString());
		domanda.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs anything the click queued before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edicola.isFinishing());
	}

	@Test
	public void unErroreAllAvvioAvvisaERipartiDalloSplash() throws Exception {
		// With no tariff in Variabili and the activity built directly, without the splash, its
		// start fails and it shows the restart alert.
		Variabili.getInstance().setTariffa(null);
		EdicolaActivity edicola = Robolectric.buildActivity(EdicolaActivity.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Si è verificato un errore imprevisto. L'applicazione verrà riavviata.", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edicola.isFinishing());
		// The positive button both finishes the newsstand and starts the splash again.
		assertEquals(SplashActivity.class.getName(), shadowOf(edicola).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoMostraNomeVersioneECrediti() throws Exception {
		EdicolaActivity edicola = Ambiente.apriEdicola().get();
		edicola.findViewById(R.id.edicola_info).performClick();
		// The cast fails if the click showed any dialog other than Info.
		Info info = (Info) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Edicola Digitale", ((TextView) info.findViewById(R.id.info_1)).getText().toString());
		assertEquals("Versione 1.0", ((TextView) info.findViewById(R.id.info_2)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.info_5)).getText().toString().contains("Edicola Digitale"));
	}

	@Test
	public void inOrizzontaleIlFumettoStaInUnaRiga() throws Exception {
		EdicolaActivity edicola = Ambiente.apriEdicola().get();
		Object parametri = edicola.findViewById(R.id.edicola_fumetto_archivio).getLayoutParams();
		assertEquals(LinearLayout.LayoutParams.class, parametri.getClass());
		// The width is 35% of the screen width, truncated to int; a 1280-pixel width gives 448.
		assertEquals((int) (edicola.getResources().getDisplayMetrics().widthPixels * 0.35), ((LinearLayout.LayoutParams) parametri).width);
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void inVerticaleIlFumettoStaInUnRelativeLayout() throws Exception {
		EdicolaActivity edicola = Ambiente.apriEdicola().get();
		Object parametri = edicola.findViewById(R.id.edicola_fumetto_archivio).getLayoutParams();
		assertEquals(RelativeLayout.LayoutParams.class, parametri.getClass());
		assertEquals((int) (edicola.getResources().getDisplayMetrics().widthPixels * 0.35), ((RelativeLayout.LayoutParams) parametri).width);
	}
}
