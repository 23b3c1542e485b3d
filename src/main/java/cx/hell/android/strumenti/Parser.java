package cx.hell.android.strumenti;

import cx.hell.android.elementi.Banner;
import cx.hell.android.elementi.Rivista;

import debugger.MyDebugger;

import it.h3g.tremagazinetablet.EdicolaActivity;
import it.h3g.tremagazinetablet.SfogliatoreApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import peldatra.megalibreria.connessione.ChiamataHTTP;
import peldatra.megalibreria.file.GestoreFile;

public class Parser
{
	/**
	 * TIMEOUT = 10 sec.
	 */
	public static final int TIMEOUT=10000;
	/**
	 * TIMEOUT_SO = 7 sec.
	 */
	public static final int TIMEOUT_SO=7000;
	/**
	 * URL Web Service root.
	 */
	private static final String URL="http://webservice.example/webserver.aspx?all=1";
	
	/**
	 * Istanza del singleton.
	 */
	private static Parser parser;
	
	private Parser()
	{
		
	}
	
	/**
	 * Restituisce l'istanza del singleton.
	 * @return l'istanza del singleton
	 */
	public static Parser getInstance()
	{
		if (parser==null) parser=new Parser();
		return parser;
	}
	
	/**
	 * Parsa un nodo riviste e restituisce la rivista relativa.
	 * @param toParsa il nodo DOM
	 * @return la rivista parsata
	 */
	private Rivista parsaRivista(Node toParsa)
	{
		Rivista ret=new Rivista();
		NodeList childNumero=toParsa.getChildNodes();
		// gli elementi sono negli indici dispari, i pari sono il testo tra un elemento e l'altro
		for (int i=1;i<childNumero.getLength();i+=2)
		{
			// Relies on whitespace text between elements; in compact XML with no whitespace,
			// elements sit at even indices and are skipped. An empty element has no first child,
			// so reading its value throws.
			if (childNumero.item(i).getNodeName().equals("url_file")) ret.setUrlDownload(childNumero.item(i).getFirstChild().getNodeValue());
			if (childNumero.item(i).getNodeName().equals("thumbnail_small")) ret.setThumbSmall(childNumero.item(i).getFirstChild().getNodeValue());
			if (childNumero.item(i).getNodeName().equals("thumbnail_big")) ret.setThumbBig(childNumero.item(i).getFirstChild().getNodeValue());			
			// Year, month and id must be plain integers, or parseInt throws and the whole parse
			// fails.
			if (childNumero.item(i).getNodeName().equals("data_anno")) ret.setAnno(Integer.parseInt(childNumero.item(i).getFirstChild().getNodeValue()));
			if (childNumero.item(i).getNodeName().equals("data_mese")) ret.setMese(Integer.parseInt(childNumero.item(i).getFirstChild().getNodeValue()));
			if (childNumero.item(i).getNodeName().equals("titolo")) ret.setTitolo(childNumero.item(i).getFirstChild().getNodeValue());
			if (childNumero.item(i).getNodeName().equals("id")) ret.setId(Integer.parseInt(childNumero.item(i).getFirstChild().getNodeValue()));
		}
		MyDebugger.print(ret.toString());
		return ret;
	}
	
	/**
	 * Avvia tutto il parsing dell'XML
	 * @throws Exception 
	 */
	public void parsaTutto() throws Exception
	{
		// The response is saved to root.xml in the main folder, replacing the previous copy, and
		// then parsed from disk. The main folder must already be set.
		InputStream is=new ChiamataHTTP().doGet(URL);
		File f=new File(Variabili.getInstance().getCartellaPrincipale()+SfogliatoreApp.FILEROOT);
		GestoreFile.getInstance().scriviFile(new BufferedInputStream(is), f);
		parsaFileRoot(f);
	}
	
	
	/**
	 * Parsa il file root scaricato dal server per definire tariffa, ultimo numero, riviste e banner della libreria
	 *@param f il file da parsare
	 * @throws Exception 
	 */
	public void parsaFileRoot(File f) throws Exception
	{
		MyDebugger.print("PARSING "+f.getAbsolutePath());
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Blocks external entity resolution where the parser supports it. Where it does not,
			// parsing still goes ahead.
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// il parser non supporta queste feature
		}
		DocumentBuilder builder = domFactory.newDocumentBuilder();
		Document doc = builder.parse(f);
		// If no tariffa node has children, an empty Rivista is stored rather than null.
		Rivista tariffeRivista=new Rivista();
		NodeList tariffe=doc.getElementsByTagName("tariffa");
		for (int i=0;i<tariffe.getLength();i++)
		{
			Node tariffa=tariffe.item(i);
			// When several nodes have children, the last one wins.
			if (tariffa.hasChildNodes())
			{
				tariffeRivista=parsaRivista(tariffa);
				// The id read from the XML is always overwritten with ID_TARIFFE.
				tariffeRivista.setId(EdicolaActivity.ID_TARIFFE);
			}
		}
		// Each result is stored as soon as it is ready. A failure later on leaves the earlier
		// values replaced and the later ones as they were.
		Variabili.getInstance().setTariffa(tariffeRivista);
		Rivista ultimaRivista=new Rivista();
		NodeList numeri=doc.getElementsByTagName("ultimo_numero");
		for (int i=0;i<numeri.getLength();i++)
		{
			Node numero=numeri.item(i);
			if (numero.hasChildNodes())
			{
				ultimaRivista=parsaRivista(numero);
			}
		}
		Variabili.getInstance().setUltima(ultimaRivista);
		// getElementsByTagName matches at any depth, so every rivista element in the document is
		// collected, in document order.
		numeri=doc.getElementsByTagName("rivista");
		LinkedList<Rivista> listaRiviste=new LinkedList<Rivista>();
		for (int i=0;i<numeri.getLength();i++)
		{
			Node numero=numeri.item(i);
			if (numero.hasChildNodes())
			{
				listaRiviste.add(parsaRivista(numero));
			}
		}
		Variabili.getInstance().setListaRiviste(listaRiviste);
		parsaBanner(doc);
		
	}
	
	private void parsaBanner(Document doc)
	{
		NodeList banners=doc.getElementsByTagName("banner");
		// A single Banner is filled from all banner nodes. Later values overwrite earlier ones,
		// and fields never found stay unset.
		Banner banner=new Banner();
		for (int i=0;i<banners.getLength();i++)
		{
			Node bannerNodo=banners.item(i);
			if (bannerNodo.hasChildNodes())
			{
				 NodeList attrs=bannerNodo.getChildNodes();
				 for (int j=0;j<attrs.getLength();j++)
				 {
					 if (attrs.item(j).getNodeName().equals("url_image")) banner.setUrlImmagine(attrs.item(j).getFirstChild().getNodeValue());
					 if (attrs.item(j).getNodeName().equals("link")) banner.setUrlLink(attrs.item(j).getFirstChild().getNodeValue());
				  }
			}	
		}
		Variabili.getInstance().setBanner(banner);
	}

	

	
}
