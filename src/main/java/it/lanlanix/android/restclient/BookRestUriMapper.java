/*
 * Maps between content URIs of the book table and HTTP URIs of the REST server. fromUri turns the
 * collection URI into the books endpoint and an item URI into books/{server id}, finding the
 * server id through the ContentResolver from the row's _ID. fromURI goes the other way, finding
 * the _ID from the server id in the path. The server host comes from the books.server system
 * property, with a built-in default.
 */
package it.lanlanix.android.restclient;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import it.lanlanix.android.restclient.BookCatalogMetaData.BookTableMetaData;
import it.welbevex.andlib.net.RestUriMapper;

import java.net.URI;
import java.net.URISyntaxException;

public class BookRestUriMapper implements RestUriMapper {

    private static final UriMatcher uriMatcher;

    // Costanti
    private static final int BOOK_COLLECTION_URI_INDICATOR = 1;

    private static final int BOOK_ITEM_URI_INDICATOR = 2;

    /**
     * host:port of the books server; the system property books.server points it elsewhere.
     */
    private static final String SERVER = System.getProperty("books.server", "192.168.168.189:8080");

    static {
        // Only the authority's book and book/# paths are registered; anything else yields
        // NO_MATCH, which fromUri rejects with IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(BookCatalogMetaData.AUTHORITY, "book",
                BOOK_COLLECTION_URI_INDICATOR);
        uriMatcher.addURI(BookCatalogMetaData.AUTHORITY, "book/#",
                BOOK_ITEM_URI_INDICATOR);
    }

    /** {@inheritDoc} **/
    @Override
    public URI getPostURI() {
        URI bookURI = null;
        try {
            // Costruiamo l'URI per l'inserimento alla REST API
            bookURI = new URI("http://" + SERVER + "/RestSimpleServer/books");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return bookURI;
    }

    /** {@inheritDoc} **/
    @Override
    public URI fromUri(Uri uri, ContentResolver cr) {
        // bookURI stays null if building the URI fails, because the exception is only printed.
        URI bookURI = null;
        switch (uriMatcher.match(uri)) {
            case BOOK_COLLECTION_URI_INDICATOR:
                try {
                    // Costruiamo l'URI per la richiesta di tutti i libri alla
                    // REST API
                    bookURI = new URI("http://" + SERVER + "/RestSimpleServer/books");
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                break;
            case BOOK_ITEM_URI_INDICATOR:
                // Dall'Uri Android dobbiamo recuperare il riferimento REST
                String idValue = uri.getPathSegments().get(1);
                Log.d("REST   _ID"," _id: "+ idValue);
                Cursor cursor = cr.query(uri, new String[] {
                    getColumnIdName()
                }, BaseColumns._ID + "=?", new String[] {
                    idValue
                }, null);
                // If no row has that _ID, id stays 0 and the request goes to books/0.
                Integer id = 0;
                // Verifico se c'è il dato che stavo cercando
                if (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex(getColumnIdName()));
                    Log.d("REST   ID"," id: "+ id);
                }
                cursor.close();
                try {
                    // Costruiamo l'URI per la richiesta del dato attraverso il
                    // suo ID REST
                    bookURI = new URI("http://" + SERVER + "/RestSimpleServer/books/"
                            + id);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                break;
            default:
                throw new IllegalArgumentException("Uri non valido per questa risorsa");
        }
        return bookURI;
    }

    /** {@inheritDoc} **/
    @Override
    public String getColumnIdName() {
        return BookTableMetaData.BOOK_ID;
    }

    public Uri fromURI(URI uri, ContentResolver cr) {
	     Uri androidURI;
		 String path = uri.getPath();
		 
		 androidURI = BookTableMetaData.CONTENT_URI;
		 // Example: /RestSimpleServer/books/42 queries for the row whose id column is 42 and
		 // returns CONTENT_URI/<that row's _ID>, or CONTENT_URI/0 when no row matches.
		 if(path.matches("/RestSimpleServer/books/[0-9]+"))
		 { 
		 	String restId = path.substring(path.lastIndexOf("/") + 1);
		 	Log.d("REST   ID","restId "+ restId);
		 	Cursor cursor = cr.query(androidURI,new String[]{BaseColumns._ID},getColumnIdName() + "=?", new String[]{restId},null);
		    Integer id = 0;
	        // Dall'id REST si ricava la chiave del db Android
	        if (cursor.moveToNext()) {
	        	id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
	        	Log.d("REST   _ID", "_id: "+id);
	        }
	        cursor.close();
	        androidURI = Uri.withAppendedPath(androidURI, ""+id);    
	    }else if(!path.matches("/RestSimpleServer/books")){
	    		 throw new IllegalArgumentException("URI non valido per questa risorsa");
	         }		 
		 
	 return androidURI;
	}

}
