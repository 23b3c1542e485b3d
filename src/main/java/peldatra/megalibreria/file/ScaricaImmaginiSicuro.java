/*
 * Downloads an image from a URL into a file under the app's cache directory, and checks whether
 * such a file already exists. The constructor turns the URL into a directory and a file name
 * inside the cache, rejects any result outside the cache and creates the directory. execute then
 * fetches and writes the file only when it is not there yet. The cache root is a static field set
 * by each constructor, so rivelaEsistenzaUrl depends on an instance having been built before it is
 * called.
 */
package peldatra.megalibreria.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

import peldatra.megalibreria.strumenti.SystemInfo;

public class ScaricaImmaginiSicuro {

	private static final int TIMEOUT_IMG = 6000;
	private static final int TIMEOUT_SO_IMG = 4000;
	private File container = null;
	private static File cache = null;
	private String id;
	private String nome;
	private String newId;
	
	public ScaricaImmaginiSicuro(String id) {
		
		this.id = id;
		init();
	}

	private void init() {

		cache = SystemInfo.getInstance().getCacheDir();
		if (!id.equalsIgnoreCase("")) {
			newId = "" + id;

			newId = newId.replaceAll(":", "");
			for (int i = 0; i < newId.length(); i++) {
				if (newId.charAt(i) == '?' || newId.charAt(i) == '%') {
					newId = newId.substring(0, i) + newId.substring(i + 1);
				}
			}
			container = new File(cache + "/"
					+ newId.substring(0, newId.lastIndexOf("/")));
			// The index comes from newId, which has lost the colon after the scheme, so the +2
			// lands just past the last slash of the original id. In the example that slash is at
			// 13 in newId and 14 in id, so the name starts at 15.
			nome = id.substring(newId.lastIndexOf("/") + 2);
			nome = nome.replaceAll(":", "");

			for (int i = 0; i < nome.length(); i++) {
				if (nome.charAt(i) == '?' || nome.charAt(i) == '%') {
					nome = nome.substring(0, i) + nome.substring(i + 1);
				}
			}
			if (!interno(container) || !interno(new File(container + "/" + nome))) {
				throw new IllegalArgumentException("Percorso non valido: " + id);
			}
			container.mkdirs();
		}
	}

	/**
	 * True only when the canonical path is the cache root or lies below it. Canonicalising
	 * resolves '..' first, and a path that cannot be resolved counts as outside.
	 */
	private static boolean interno(File f) {
		try {
			String base = new File(String.valueOf(cache)).getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void execute() throws Exception {
		if (!verifica())
			aggiungi();

	}

	private boolean verifica() {

		File f = new File(container + "/" + nome);
		return f.exists();
	}

	private void aggiungi() throws Exception  {

		HttpParams params = new BasicHttpParams();
		// Both timeouts are in milliseconds: six seconds to connect and four seconds between
		// reads.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_IMG);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_SO_IMG);
		HttpClient client = new DefaultHttpClient(params);

		HttpGet req = new HttpGet();

		req.setURI(new URI(id));
		
		HttpResponse response = client.execute(req);
		// An error page is not an image: nothing is written, and the next call tries again.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			client.getConnectionManager().shutdown();
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " " + id);
		}

		// The whole body is kept in memory before the file is written, so a failed download
		// leaves no file behind.
		BufferedInputStream bis = new BufferedInputStream(response.getEntity()
				.getContent());
		ByteArrayBuffer baf = new ByteArrayBuffer(128);
		int current = 0;

		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		bis.close();
		client.getConnectionManager().shutdown();
		
		FileOutputStream fos = new FileOutputStream(new File(container + "/"
				+ nome));
		fos.write(baf.toByteArray());
		fos.flush();
		fos.close();
	}
	
	public static boolean rivelaEsistenzaUrl(String urlDaCercare){

		String s = urlDaCercare.replaceAll(":", "");
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '?' || s.charAt(i) == '%') {
				s = s.substring(0, i) + s.substring(i + 1);
			}
		}
		
		File f = new File(cache + "/" + s);
		return interno(f) && f.exists();
	}
}
