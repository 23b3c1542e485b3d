/*
 * Gathers file helpers behind one lazily created instance. They copy streams to files, read files
 * as text, download a URL to a file through ChiamataHTTP, write a string and compute a hex MD5
 * checksum. They also estimate whether a file fits in the native heap. The methods share no state.
 */
package peldatra.megalibreria.file;

import android.os.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;

import org.apache.http.util.ByteArrayBuffer;

import peldatra.megalibreria.connessione.ChiamataHTTP;
import peldatra.megalibreria.file.md5.MD5;

public class GestoreFile {
	
	private static GestoreFile instance  = null ;
	
	private GestoreFile()
	{
		
	}
	
	public static GestoreFile getInstance ()
	{
		if (instance == null)
			instance = new GestoreFile ();
		return instance ;
	}
	
	/**
	 * Copies in 1 KB chunks and closes both streams, also when the copy fails; the error then
	 * reaches the caller.
	 */
	public void scriviFile (BufferedInputStream inputStream,File output) throws IOException
    {
    	FileOutputStream out = new FileOutputStream(output);
    	try
    	{
	        byte[] buf = new byte[1024];
	        int len;
	        // read returns -1 at the end of the stream, and that ends the loop.
	        while(( len = inputStream.read(buf)) > 0)
	        {
	            out.write(buf, 0, len);
	        }
	        out.flush();
    	}
    	finally
    	{
            out.close();
            inputStream.close();
		}
    }
    
    public BufferedReader leggiFile (String percorsoFile) throws MalformedURLException, IOException
    {
    	// The file path becomes a file: URL whose stream the caller must close; the text is
    	// decoded with the platform default charset.
    	return new BufferedReader(new InputStreamReader(new File(percorsoFile).toURL().openStream()));
    }
    
    public String leggiFile (File toRead)
    {
    	String contenuto = "" ;
    	BufferedReader br = null ;
    	try 
    	{
    		br = new BufferedReader(new InputStreamReader(new DataInputStream(new FileInputStream(toRead)))) ;
    		String strLine = "";
      		while ((strLine = br.readLine()) != null){
    			// readLine strips line endings, so lines are joined with no separator: "a\nb"
    			// reads as "ab". On an error the text read so far is returned.
    			contenuto += strLine ;
      		}
      		br.close();
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			// A read error also closes the file.
			try { if (br != null) br.close(); } catch (IOException e2) { }
		}
    	
    	return contenuto ;
    }
    
    public File scriviInputStreamSuFile (String url, String fileName) throws Exception
    {
    	File file = new File( fileName );
    	// A status of 400 or more makes doGet throw before anything is written.
    	BufferedInputStream bis = new BufferedInputStream( new ChiamataHTTP().doGet(url) ); 
    	ByteArrayBuffer baf = new ByteArrayBuffer( 128 );  
        int current = 0;  
        // The whole body is buffered in memory one byte at a time before any of it is written.
        while( ( current = bis.read() ) != -1 )
        {  
        	baf.append( (byte) current ); 
        }  
        bis.close();
        // The file is opened once the download has ended, so a failed one leaves it alone.
        FileOutputStream fos = new FileOutputStream( file );
        fos.write( baf.toByteArray() ); 
        fos.flush();
        fos.close();
        return file ;
    }
    
    public File scriviInputStreamSuFile (InputStream in, String fileName) throws Exception
    {
    	File file = new File( fileName );
    	// Unlike the URL variant, this one leaves the given stream open for the caller to close.
    	BufferedInputStream bis = new BufferedInputStream( in );
    	ByteArrayBuffer baf = new ByteArrayBuffer( 128 );  
        int current = 0;  
        while( ( current = bis.read() ) != -1 )
        {  
        	baf.append( (byte) current ); 
        }  
        FileOutputStream fos = new FileOutputStream( file );
        fos.write( baf.toByteArray() ); 
        fos.flush();
        fos.close();
        return file ;
    }
    
    public  boolean scriviFile(File dest, String toWrite) throws FileNotFoundException
    {
    	// dest is overwritten, and println adds a line separator after toWrite; a file that cannot
    	// be opened throws, otherwise the result is true.
    	PrintStream ps = new PrintStream(new FileOutputStream(dest)) ;
    	ps.println(toWrite) ;
    	ps.close() ;
    	return true ;
    }
    
    public String calcolaCheckSum (File f)
    {
    	String checkSum = "" ;
    	try 
    	{
			// On any error the exception is printed and "" is returned, so callers must treat an
			// empty result as no checksum.
			checkSum = MD5.asHex (MD5.getHash(f));
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
		}
		return checkSum ;
    		
    }
    
    /**
     * All values are in bytes. Example: a 16 MB heap with 12 MB used and a 3 MB
     * file returns true.
     */
    public boolean guessVMBudget (File f)
    {
    	long usedBytes = Debug.getNativeHeapAllocatedSize() ;
		long freeBytes = Debug.getNativeHeapFreeSize() ;
		long totBytes = Debug.getNativeHeapSize() ;
		long reqSize = f.length() ;
		System.out.println ("CARICARE: TOT "+totBytes+" USED "+usedBytes+" FREE "+freeBytes+" REQ "+reqSize);
		// The room must be strictly greater than reqSize + 1, so a file only 1 byte smaller than
		// the room gives false.
		long maxSize = totBytes - usedBytes ;
		return (maxSize > 1 + reqSize) ;
    }
    
    
}
