/*
 * Constants shared by the book code: the database name and version, the ContentProvider authority,
 * and, inside BookTableMetaData, the table name, column names, content URI and MIME types.
 */
package it.lanlanix.android.restclient;

import android.net.Uri;

import it.welbevex.andlib.content.RestBaseColumns;

public interface BookCatalogMetaData {

    // Dettagli del DataBase
    public static final String BOOK_DB_NAME = "Books.db";

    public static final int DATABASE_VERSION = 2;

    // Autorità per il ContentProvider
    public static final String AUTHORITY = "it.lanlanix.bookapplication.content.BookCatalogMetaData";

    /**
     * These column names double as JSON keys in BookResourceRappresentationBinder and as the REST
     * id column in BookRestUriMapper, so renaming one changes which server fields are read and
     * sent.
     */
    public final class BookTableMetaData implements RestBaseColumns {

        public static final String TABLE_NAME = "BOOK";

        /**
         * BOOK_ID holds the server-side id, separate from the _ID row key that BookRestUriMapper
         * uses in Android URIs.
         */
        public static final String BOOK_ID = "id";
        public static final String TITLE = "title";
        public static final String ISBN = "isbn";
        public static final String PAGES = "pages";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
        public static final String DESCRIPTION = "description";
        public static final String ICON_URL = "iconUrl";
        public static final String WEB_URL = "webUrl";
        public static final String AUTHOR = "author";
        
        

        // URI per la tabella
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/book");
        // MIME type utilizzato per una collezione di libri
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.bookapplicationprovider.book";
        // MIME type utilizzato per un elemento
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.bookapplicationprovider.book";
    }

}
