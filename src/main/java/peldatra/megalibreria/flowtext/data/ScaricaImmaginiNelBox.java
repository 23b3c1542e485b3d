/*
 * Downloads an image from a URL into a folder under the app's cache directory, then decodes it
 * from disk and hands it to an Image. The constructor builds the local folder and file name from
 * the URL. doInBackground downloads only when that file is missing, and onPostExecute, on the UI
 * thread, sizes the Image's box with padding and redraws the view. The cache folder is static and
 * shared by every instance, and each constructor sets it again.
 */
package peldatra.megalibreria.flowtext.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

import peldatra.megalibreria.flowtext.boxlayout.Box;

public class ScaricaImmaginiNelBox extends AsyncTask<Void, Void, Bitmap>
{

	/**
	 * Connection timeout; TIMEOUT_SO_IMG below is the socket read timeout, both in milliseconds.
	 */
	private static final int		TIMEOUT_IMG	= 6000;			// ms
	private static final int		TIMEOUT_SO_IMG	= 4000;			// ms
	private static final String		CACHE_DIR	= "/immagini";
	private static File				cache
									= null;

	private String					id
									= "";
	private ImageFormat				format;
	private String					newId
									= "";
	private String					nome
									= "";
	private Image					image;
	private Bitmap					bit
									= null;
	private File					container
									= null;

	private View					containerView = null;

	public ScaricaImmaginiNelBox(Context context, Image image, String id, ImageFormat format, View containerView)
	{
		this.id = id;
		this.image = image;
		this.format = format;
		this.containerView = containerView;
		// Prefers external cache storage and falls back to internal cache when there is none.
		if (context.getExternalCacheDir() != null)
		{
			cache = new File(context.getExternalCacheDir().getAbsolutePath() + CACHE_DIR);
		}
		else
		{
			cache = new File(context.getCacheDir().getAbsolutePath() + CACHE_DIR);
		}

		// With an empty id no folder or name is built, so container stays null and nome stays
		// empty.
		if (!id.equalsIgnoreCase(""))
		{
			newId = "" + id;
			newId = newId.replaceAll(":", "");
			for (int i = 0; i < newId.length(); i++)
			{
				if (newId.charAt(i) == '?' || newId.charAt(i) == '%')
					newId = newId.substring(0, i) + newId.substring(i + 1);
			}

			container = new File(cache + "/" + newId.substring(0, newId.lastIndexOf("/")));
			// Creates the folder only when it resolves inside the cache directory.
			if (dentroCache(container))
			{
				container.mkdirs();
			}

			nome = id.substring(newId.lastIndexOf("/") + 2);
			nome = nome.replaceAll(":", "");
			for (int i = 0; i < nome.length(); i++)
			{
				if (nome.charAt(i) == '?' || nome.charAt(i) == '%')
					nome = nome.substring(0, i) + nome.substring(i + 1);
			}
		}
	}

	protected Bitmap doInBackground(Void... arg0)
	{
		try
		{

			// Nothing is read or written when the target resolves outside the cache directory, and
			// bit then stays null.
			if (dentroCache(new File(container + "/" + nome)))
			{
				// Downloads only on a cache miss, so a file already on disk is reused without
				// network access.
				if (!verifica())
				{
					aggiungi();
				}

				bit = BitmapFactory.decodeFile(container + "/" + nome);
			}
		}
		catch (Exception e)
		{
			// Any failure, including a non-200 reply or a timeout, is printed and leaves bit null,
			// which onPostExecute treats as no image.
			e.printStackTrace();
		}
		return bit;
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		// The box grows by padding on each side: a 100 by 60 bitmap with padding 5 gives 110 by
		// 70.
		if (bit != null)
		{
			image.box = new Box(0, 0, result.getWidth() + 2 * format.getPadding(), result.getHeight() + 2 * format.getPadding());
			image.bmp = result;
			containerView.invalidate();
		}
	}

	/**
	 * Compares canonical paths, which resolve dot segments and links. With cache /c/immagini,
	 * /c/immagini/x/a.png passes but /c/immagini2/a.png fails, because a separator is required
	 * after the base. An I/O error counts as outside.
	 */
	private static boolean dentroCache(File file)
	{
		try
		{
			String base = cache.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private boolean verifica()
	{
		return new File(container + "/" + nome).exists();
	}

	private void aggiungi() throws Exception
	{
		// Builds a fresh client for each download and shuts its connection manager down both on
		// the error path and after the body is read.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_IMG);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SO_IMG);
		HttpClient http = new DefaultHttpClient(httpParameters); // settaggio timeout

		HttpGet get = new HttpGet();
		get.setURI(new URI(id));
		HttpResponse rispGet = http.execute(get);
		// An error page is not an image: nothing is cached, and the next box tries again.
		if (rispGet.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		{
			http.getConnectionManager().shutdown();
			throw new IOException("HTTP " + rispGet.getStatusLine().getStatusCode() + " " + id);
		}
		HttpEntity resEnt = rispGet.getEntity();

		int current;
		BufferedInputStream bis = new BufferedInputStream(resEnt.getContent());
		ByteArrayBuffer baf = new ByteArrayBuffer(128);
		// Reads the whole body into memory before writing the file, so a failed download leaves
		// no file behind.
		while ((current = bis.read()) != -1)
		{
			baf.append((byte) current);
		}
		bis.close();
		http.getConnectionManager().shutdown();
		// Overwrites any existing file of that name; the folder was created in the constructor.
		FileOutputStream fos = new FileOutputStream(new File(container + "/" + nome));
		fos.write(baf.toByteArray());
		fos.flush();
		fos.close();
	}

	/**
	 * Returns the folder set by the most recent constructor call, or null before any instance
	 * exists.
	 */
	public static File getCacheDir()
	{
		return cache;
	}

}
