/*
 * Static helper for one blocking download: the stream is closed in finally whether decoding
 * succeeds or not, and any exception, including a malformed url, becomes null.
 */
package it.welbevex.andlib.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class NetUtility {

	/**
	 * Downloads the image at the url and decodes it.
	 * @return the Bitmap, null when it cannot be downloaded or decoded
	 */
	public static Bitmap loadBitmapfromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
