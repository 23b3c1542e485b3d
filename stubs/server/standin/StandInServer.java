/*
 * Stand-in for the servers the app and its libraries call, which cannot be had here: one small
 * HTTP server on this machine (127.0.0.1) that answers, from a data folder, as
 * - the catalogue web service (webserver.aspx?all=1): the XML of the newsstand, built from the
 *   issues in data/edicola, and the files it names (/file/...);
 * - the push service (webserver.aspx?versione=0): the message in data/push/messaggio.txt, with the
 *   time it was written as its version;
 * - the statistics service (/ga.aspx): it records every hit;
 * - the books REST server (/RestSimpleServer/books): list, get, post, put and delete on an
 *   in-memory store seeded from data/books.json.
 * The tests and the start run it; the hosts file beside this folder maps the app's host names here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	private static final String CATALOGO = "http://webservice.example";

	private final File dati;
	private final HttpServer server;
	private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
	private final TreeMap<Integer, JSONObject> libri = new TreeMap<Integer, JSONObject>();

	public StandInServer(File dati, int porta) throws Exception {
		this.dati = dati;
		JSONArray seme = new JSONObject(leggi(new File(dati, "books.json"))).getJSONArray("books");
		for (int i = 0; i < seme.length(); i++) {
			libri.put(seme.getJSONObject(i).getInt("id"), seme.getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), porta), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/webserver.aspx", this::webService);
		server.createContext("/file/", this::file);
		server.createContext("/ga.aspx", this::statistiche);
		server.createContext("/RestSimpleServer/books", this::libri);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The query strings of the statistics hits received so far.
	 */
	public List<String> getHits() {
		return new ArrayList<String>(hits);
	}

	private void webService(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		if (query != null && query.startsWith("all=")) {
			rispondi(ex, 200, "text/xml", catalogo());
		} else if (query != null && query.startsWith("versione=")) {
			rispondi(ex, 200, "text/xml", push());
		} else {
			rispondi(ex, 404, "text/plain", "");
		}
	}

	/**
	 * The newsstand's XML: the tariff sheet, the latest issue (the one of the latest month), every
	 * issue and the banner. Each element stands on its own line, as the app's parser needs.
	 */
	private String catalogo() throws IOException {
		File edicola = new File(dati, "edicola");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<edicola>\n");
		xml.append(rivista("tariffa", new File(edicola, "tariffa")));
		TreeMap<Integer, File> riviste = new TreeMap<Integer, File>();
		TreeMap<Integer, File> perData = new TreeMap<Integer, File>();
		for (File cartella : new File(edicola, "riviste").listFiles()) {
			Properties p = proprieta(cartella);
			riviste.put(Integer.parseInt(p.getProperty("id")), cartella);
			perData.put(Integer.parseInt(p.getProperty("anno")) * 100 + Integer.parseInt(p.getProperty("mese")), cartella);
		}
		xml.append(rivista("ultimo_numero", perData.lastEntry().getValue()));
		xml.append("\t<riviste>\n");
		for (File cartella : riviste.values()) {
			xml.append(rivista("rivista", cartella));
		}
		xml.append("\t</riviste>\n");
		Properties banner = proprieta(new File(edicola, "banner"));
		xml.append("\t<banner>\n\t\t<url_image>" + url(new File(edicola, "banner"), "banner.png")
				+ "</url_image>\n\t\t<link>" + banner.getProperty("link") + "</link>\n\t</banner>\n");
		return xml.append("</edicola>\n").toString();
	}

	private String rivista(String elemento, File cartella) throws IOException {
		Properties p = proprieta(cartella);
		return "\t<" + elemento + ">\n"
				+ "\t\t<url_file>" + url(cartella, "rivista.pdf") + "</url_file>\n"
				+ "\t\t<thumbnail_small>" + url(cartella, "miniatura.png") + "</thumbnail_small>\n"
				+ "\t\t<thumbnail_big>" + url(cartella, "copertina.png") + "</thumbnail_big>\n"
				+ "\t\t<data_anno>" + p.getProperty("anno") + "</data_anno>\n"
				+ "\t\t<data_mese>" + p.getProperty("mese") + "</data_mese>\n"
				+ "\t\t<titolo>" + p.getProperty("titolo") + "</titolo>\n"
				+ "\t\t<id>" + p.getProperty("id") + "</id>\n"
				+ "\t</" + elemento + ">\n";
	}

	private String url(File cartella, String nome) throws IOException {
		String percorso = new File(dati, "edicola").getCanonicalFile().toPath().relativize(cartella.getCanonicalFile().toPath()).toString();
		return CATALOGO + "/file/" + percorso + "/" + nome;
	}

	private Properties proprieta(File cartella) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(cartella, "info.properties"))) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return p;
	}

	private void file(HttpExchange ex) throws IOException {
		File edicola = new File(dati, "edicola").getCanonicalFile();
		File f = new File(edicola, ex.getRequestURI().getPath().substring("/file/".length())).getCanonicalFile();
		if (!f.isFile() || !f.getPath().startsWith(edicola.getPath() + File.separator)) {
			rispondi(ex, 404, "text/plain", "");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", f.getName().endsWith(".pdf") ? "application/pdf" : "image/png");
		ex.sendResponseHeaders(200, f.length());
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(f.toPath(), out);
		}
	}

	/**
	 * The latest message and, as its version, when it was written, in a form Date(String) reads.
	 */
	private String push() throws IOException {
		File messaggio = new File(dati, "push/messaggio.txt");
		SimpleDateFormat formato = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		formato.setTimeZone(TimeZone.getTimeZone("GMT"));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n\t<response>" + leggi(messaggio).trim()
				+ "</response>\n\t<version>" + formato.format(new Date(messaggio.lastModified()))
				+ "</version>\n</update>\n";
	}

	private void statistiche(HttpExchange ex) throws IOException {
		hits.add(ex.getRequestURI().getRawQuery());
		rispondi(ex, 200, "text/plain", "");
	}

	private void libri(HttpExchange ex) throws IOException {
		try {
			rest(ex);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void rest(HttpExchange ex) throws IOException, JSONException {
		String[] parti = ex.getRequestURI().getPath().split("/");
		String metodo = ex.getRequestMethod();
		synchronized (libri) {
			if (parti.length == 3) {
				if (metodo.equals("GET")) {
					JSONObject lista = new JSONObject();
					lista.put("size", "" + libri.size());
					lista.put("books", libri.size() == 1 ? libri.firstEntry().getValue() : new JSONArray(libri.values()));
					rispondi(ex, 200, "application/json", lista.toString());
				} else if (metodo.equals("POST")) {
					int id = libri.isEmpty() ? 1 : libri.lastKey() + 1;
					JSONObject libro = new JSONObject().put("id", id);
					modifica(libro, parametri(ex));
					libri.put(id, libro);
					rispondi(ex, 200, "application/json", libro.toString());
				} else {
					rispondi(ex, 405, "text/plain", "");
				}
				return;
			}
			JSONObject libro = parti.length == 4 && parti[3].matches("[0-9]+") ? libri.get(Integer.parseInt(parti[3])) : null;
			if (libro == null) {
				rispondi(ex, 404, "text/plain", "");
			} else if (metodo.equals("GET")) {
				rispondi(ex, 200, "application/json", libro.toString());
			} else if (metodo.equals("PUT")) {
				modifica(libro, parametri(ex));
				rispondi(ex, 200, "application/json", libro.toString());
			} else if (metodo.equals("DELETE")) {
				libri.remove(libro.getInt("id"));
				rispondi(ex, 200, "application/json", libro.toString());
			} else {
				rispondi(ex, 405, "text/plain", "");
			}
		}
	}

	private void modifica(JSONObject libro, Map<String, String> parametri) throws JSONException {
		for (Map.Entry<String, String> p : parametri.entrySet()) {
			if (p.getKey().equals("pages")) {
				libro.put(p.getKey(), Integer.parseInt(p.getValue()));
			} else if (p.getKey().equals("price")) {
				libro.put(p.getKey(), Double.parseDouble(p.getValue()));
			} else if (!p.getKey().equals("id")) {
				libro.put(p.getKey(), p.getValue());
			}
		}
	}

	/**
	 * The form-encoded parameters of the request's body.
	 */
	private Map<String, String> parametri(HttpExchange ex) throws IOException {
		Map<String, String> parametri = new HashMap<String, String>();
		String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String coppia : corpo.split("&")) {
			int uguale = coppia.indexOf('=');
			if (uguale > 0) {
				parametri.put(URLDecoder.decode(coppia.substring(0, uguale), "UTF-8"),
						URLDecoder.decode(coppia.substring(uguale + 1), "UTF-8"));
			}
		}
		return parametri;
	}

	private static String leggi(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static void rispondi(HttpExchange ex, int stato, String tipo, String corpo) throws IOException {
		byte[] byteCorpo = corpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo + "; charset=UTF-8");
		ex.sendResponseHeaders(stato, byteCorpo.length == 0 ? -1 : byteCorpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(byteCorpo);
		}
	}
}
