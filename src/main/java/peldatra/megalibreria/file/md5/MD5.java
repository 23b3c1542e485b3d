/*
 * Streams a file through a digest in 8192-byte chunks and turns the resulting bytes into text.
 */
package peldatra.megalibreria.file.md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Impronta MD5 di un file.
 */
public class MD5
{
	/**
	 * Il file passa per un DigestOutputStream che scarta i byte dopo averli contati
	 * nell'impronta.
	 */
	public static byte[] getHash(File f) throws IOException, NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(f);
		OutputStream out = new DigestOutputStream(new NullOutputStream(), md);
		try
		{
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
		}
		finally
		{
			in.close();
			// Both streams close even if a read fails; the digest is taken only after the whole
			// file has passed through.
			out.close();
		}
		return md.digest();
	}

	/**
	 * Esadecimale minuscolo, due cifre per byte.
	 */
	public static String asHex(byte[] hash)
	{
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (byte b : hash)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
