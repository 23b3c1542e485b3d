package it.h3g.tremagazinetablet;

import static it.h3g.tremagazinetablet.EdicolaActivityTest.pdf;
import static it.h3g.tremagazinetablet.EdicolaActivityTest.risorsa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import peldatra.megalibreria.strumenti.CaricamentoProgressivoDialog;

/**
 * Download, open and delete an issue from the newsstand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class ScaricaRivistaTest {

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	private EdicolaActivity edicola;
	private final File novembre = pdf(2011, 11, 103, "Magazine Novembre 2011");

	private Intent lettore() {
		return shadowOf(edicola).getNextStartedActivity();
	}

	private void aspettaLaFine(final CaricamentoProgressivoDialog dialog) throws InterruptedException {
		Ambiente.aspetta(() -> !dialog.isShowing());
	}

	@Test
	public void senzaReteAvvisaENonScarica() throws Exception {
		edicola = Ambiente.apriEdicola().get();
		ConnectivityManager cm = (ConnectivityManager) edicola.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		edicola.findViewById(R.id.edicola_ultima_pulsante).performClick();
		assertEquals("Non sei connesso a nessuna rete.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(ShadowDialog.getLatestDialog() instanceof CaricamentoProgressivoDialog);
		assertFalse(novembre.exists());
	}

	@Test
	public void scaricaConLaBarraSalvaEApreIlLettore() throws Exception {
		edicola = Ambiente.apriEdicola().get();
		edicola.findViewById(R.id.edicola_ultima_pulsante).performClick();
		CaricamentoProgressivoDialog dialog = (CaricamentoProgressivoDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Download in corso...", ((TextView) dialog.findViewById(R.id.mega_libreria_caricamento_custom_titolo)).getText().toString());
		aspettaLaFine(dialog);
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.mega_libreria_caricamento_custom_prog)).getProgress());
		assertEquals(new File("stubs/data/edicola/riviste/novembre/rivista.pdf").length(), novembre.length());
		assertTrue(new File(novembre.getParentFile(), "thumb").length() > 0);
		assertEquals(R.drawable.leggi_click, risorsa(edicola, R.id.edicola_ultima_pulsante));
		Intent lettore = lettore();
		assertEquals(OpenFileActivity.class.getName(), lettore.getComponent().getClassName());
		assertEquals("Novembre 2011", lettore.getStringExtra("titolo"));
		assertEquals(Uri.fromFile(novembre), lettore.getData());

		edicola.findViewById(R.id.edicola_tariffe_immagine_click).performClick();
		aspettaLaFine((CaricamentoProgressivoDialog) ShadowDialog.getLatestDialog());
		assertEquals("Tariffario di Novembre 2011", lettore().getStringExtra("titolo"));
		assertTrue(pdf(2011, 11, EdicolaActivity.ID_TARIFFE, "Tariffe Novembre 2011").exists());
	}

	@Test
	public void erroreDelServerAvvisaEOkToglieIlFile() throws Exception {
		edicola = Ambiente.apriEdicola().get();
		server.ferma();
		edicola.findViewById(R.id.edicola_ultima_pulsante).performClick();
		aspettaLaFine((CaricamentoProgressivoDialog) ShadowDialog.getLatestDialog());
		AlertDialog errore = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Errore del download del file", shadowOf(errore).getTitle());
		errore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ambiente.aspetta(() -> !novembre.exists());
		assertEquals(R.drawable.scarica_click, risorsa(edicola, R.id.edicola_ultima_pulsante));
		assertNull(lettore());
	}

	@Test
	public void annullareIlDownloadToglieIlFile() throws Exception {
		edicola = Ambiente.apriEdicola().get();
		edicola.findViewById(R.id.edicola_ultima_pulsante).performClick();
		CaricamentoProgressivoDialog dialog = (CaricamentoProgressivoDialog) ShadowDialog.getLatestDialog();
		dialog.cancel();
		assertTrue(dialog.isCaricamentoAnnullato());
		aspettaLaFine(dialog);
		Ambiente.aspetta(() -> !novembre.exists());
		assertEquals(R.drawable.scarica_click, risorsa(edicola, R.id.edicola_ultima_pulsante));
		assertNull(lettore());
	}

	@Test
	public void leggiApreLaRivistaGiaScaricata() throws Exception {
		novembre.createNewFile();
		File settembre = pdf(2011, 9, 101, "Magazine Settembre 2011");
		settembre.createNewFile();
		edicola = Ambiente.apriEdicola().get();
		edicola.findViewById(R.id.edicola_ultima_pulsante).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof CaricamentoProgressivoDialog);
		Intent lettore = lettore();
		assertEquals("Novembre 2011", lettore.getStringExtra("titolo"));
		assertEquals(Uri.fromFile(novembre), lettore.getData());

		Gallery galleria = (Gallery) edicola.findViewById(R.id.edicola_galleria);
		galleria.performItemClick(galleria.getSelectedView(), 0, 0);
		lettore = lettore();
		assertEquals("Settembre 2011", lettore.getStringExtra("titolo"));
		assertEquals(Uri.fromFile(settembre), lettore.getData());
	}

	@Test
	public void tenerePremutoCancellaSoloDopoSi() throws Exception {
		novembre.createNewFile();
		edicola = Ambiente.apriEdicola().get();
		edicola.findViewById(R.id.edicola_ultima_pulsante).performLongClick();
		AlertDialog domanda = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stai per cancellare la rivista.", shadowOf(domanda).getTitle());
		assertEquals("Sei sicuro?", shadowOf(domanda).getMessage().toString());
		domanda.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(novembre.exists());

		edicola.findViewById(R.id.edicola_ultima_immagine_click).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ambiente.aspetta(() -> "Rivista cancellata con successo.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(novembre.getParentFile().exists());
		assertEquals(R.drawable.scarica_click, risorsa(edicola, R.id.edicola_ultima_pulsante));
	}

	@Test
	public void tenerePremutoUnaRivistaNonScaricataNonFaNulla() throws Exception {
		edicola = Ambiente.apriEdicola().get();
		Gallery galleria = (Gallery) edicola.findViewById(R.id.edicola_galleria);
		AdapterView.OnItemLongClickListener lungo = galleria.getOnItemLongClickListener();
		lungo.onItemLongClick(galleria, galleria.getSelectedView(), 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
