/*
 * Tests the GestoreFile singleton's helpers for writing, reading, checksumming and downloading
 * files, its guess of whether a file fits in the free native heap, and CancellaDirectory's
 * background deletion of a directory tree. Files live in a JUnit temporary folder, downloads come
 * from the server rule, and the heap figures come from the HeapDa16MB shadow of android.os.Debug,
 * so the budget check sees fixed numbers.
 */
package peldatra.megalibreria.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Debug;
import android.os.Looper;

import it.h3g.tremagazinetablet.Ambiente;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GestoreFile's files and checksum, and CancellaDirectory.
 */
@RunWith(RobolectricTestRunner.class)
public class GestoreFileTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	private final GestoreFile gestore = GestoreFile.getInstance();

	@Test
	public void scriveRileggeEScaricaFile() throws Exception {
		File testo = cartella.newFile("testo.txt");
		gestore.scriviFile(new BufferedInputStream(new ByteArrayInputStream("prima riga\nseconda riga\n".getBytes("UTF-8"))), testo);
		// leggiFile on a File joins the lines without their line breaks, while the String overload
		// returns something read line by line, here giving the first line.
		assertEquals("prima rigaseconda riga", gestore.leggiFile(testo));
		assertEquals("prima riga", gestore.leggiFile(testo.getPath()).readLine());

		File abc = cartella.newFile("abc.txt");
		gestore.scriviFile(abc, "abc");
		// The checksum comes as a hex string; a file that does not exist gives an empty string
		// instead of an exception.
		assertEquals("0bee89b07a248e27c83fc3d5951213c1", gestore.calcolaCheckSum(abc));
		assertEquals("", gestore.calcolaCheckSum(new File(cartella.getRoot(), "manca.txt")));

		// Both binary files must come back byte for byte equal to the originals the server rule
		// serves, with equal checksums.
		for (String nome : new String[] { "rivista.pdf", "copertina.png" }) {
			File originale = new File("stubs/data/edicola/tariffa/" + nome);
			File scaricato = gestore.scriviInputStreamSuFile("http://webservice.example/file/tariffa/" + nome, cartella.getRoot() + "/" + nome);
			assertArrayEquals(Files.readAllBytes(originale.toPath()), Files.readAllBytes(scaricato.toPath()));
			assertEquals(gestore.calcolaCheckSum(originale), gestore.calcolaCheckSum(scaricato));
		}

		// A missing page, or a stream that fails, is an error for the caller; a file already
		// downloaded stays as it was.
		File copertina = new File(cartella.getRoot(), "copertina.png");
		assertThrows(IOException.class, () -> gestore.scriviInputStreamSuFile("http://webservice.example/file/tariffa/mancante.png", copertina.getPath()));
		// The failed download left the copertina.png fetched in the loop unchanged.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/edicola/tariffa/copertina.png")), Files.readAllBytes(copertina.toPath()));
		InputStream rotto = new InputStream() {
			public int read() throws IOException {
				throw new IOException("connessione persa");
			}
		};
		// A stream that throws on its first read makes scriviFile throw too.
		assertThrows(IOException.class, () -> gestore.scriviFile(new BufferedInputStream(rotto), testo));
	}

	/**
	 * A device whose native heap is 16 MB with 12 MB in use.
	 */
	@Implements(Debug.class)
	public static class HeapDa16MB {
		@Implementation
		protected static long getNativeHeapSize() {
			// 16 << 20 is 16 MiB; 12 MiB allocated plus 4 MiB free add up to it.
			return 16 << 20;
		}

		@Implementation
		protected static long getNativeHeapAllocatedSize() {
			return 12 << 20;
		}

		@Implementation
		protected static long getNativeHeapFreeSize() {
			return 4 << 20;
		}
	}

	@Test
	@Config(shadows = HeapDa16MB.class)
	public void unFileSiCaricaSeStaNelloSpazioLibero() throws Exception {
		RandomAccessFile file = new RandomAccessFile(cartella.newFile("grande.pdf"), "rw");
		// A 3 MiB file fits in the 4 MiB free while a 4 MiB file does not, so a file exactly the
		// size of the free heap is already refused.
		file.setLength(3 << 20);
		assertTrue(gestore.guessVMBudget(new File(cartella.getRoot(), "grande.pdf")));
		file.setLength(4 << 20);
		assertFalse(gestore.guessVMBudget(new File(cartella.getRoot(), "grande.pdf")));
		file.close();
	}

	@Test
	public void cancellaLAlberoEAvvisa() throws Exception {
		// The tree holds a file two levels down and an empty branch, so the deletion must go into
		// every level.
		File radice = cartella.newFolder("2011");
		new File(radice, "11/103").mkdirs();
		new File(radice, "11/103/rivista.pdf").createNewFile();
		new File(radice, "9/101").mkdirs();
		final AtomicInteger avvisi = new AtomicInteger();
		CancellaDirectory cancella = new CancellaDirectory(radice.getPath());
		cancella.setOnFileCancellatoListener(avvisi::incrementAndGet);
		cancella.execute();
		// Waits for the first notice from the task before checking the disk.
		Ambiente.aspetta(() -> avvisi.get() == 1);
		assertFalse(radice.exists());
		// Only the given directory goes; the folder holding it stays.
		assertTrue(cartella.getRoot().exists());

		// Deleting a path that no longer exists still notifies the listener, and the task's result
		// is false.
		CancellaDirectory manca = new CancellaDirectory(radice.getPath());
		manca.setOnFileCancellatoListener(avvisi::incrementAndGet);
		manca.execute();
		Ambiente.aspetta(() -> avvisi.get() == 2);
		assertFalse(manca.get());
		// Drains the main looper so no callback the task posted is left to run after the test.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
