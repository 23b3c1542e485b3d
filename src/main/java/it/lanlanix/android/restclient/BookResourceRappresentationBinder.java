/*
 * Converts between Book objects and the other forms the REST layer handles: JSON strings from the
 * server, request parameter maps, and ContentValues for the local table. Parsing fills only the
 * keys present in the JSON and leaves the Book's defaults otherwise. fromRappresentationList reads
 * a response object whose size field decides whether books is a single object or an array. The id
 * comes from JSON in getIdFromRappresentation and from the object in getIdFromResource.
 */
package it.lanlanix.android.restclient;

import android.content.ContentValues;

import it.lanlanix.android.restclient.BookCatalogMetaData.BookTableMetaData;
import it.welbevex.andlib.content.DefaultResourceRappresentationBinder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method casts its Object argument to Book or String, so an argument of any other type throws
 * ClassCastException.
 */
public class BookResourceRappresentationBinder extends DefaultResourceRappresentationBinder {

    /** {@inheritDoc} **/
    @Override
    public Map<String, String> asParams(Object resource) {
        // The id is left out of the parameter map, unlike in getContentValues, so only the
        // descriptive fields go into it.
        Book book = (Book) resource;
        Map<String, String> params = new HashMap<String, String>();
        add(params, BookTableMetaData.AUTHOR, book.author);
        add(params, BookTableMetaData.CURRENCY, book.currency);
        add(params, BookTableMetaData.DESCRIPTION, book.description);
        add(params, BookTableMetaData.ICON_URL, book.iconUrl);
        add(params, BookTableMetaData.ISBN, book.isbn);
        add(params, BookTableMetaData.TITLE, book.title);
        add(params, BookTableMetaData.WEB_URL, book.webUrl);
        add(params, BookTableMetaData.PAGES, book.pages);
        add(params, BookTableMetaData.PRICE, book.price);
        return params;
    }

    /** {@inheritDoc} **/
    @Override
    public Object fromRappresentation(Object rappresentation) throws Exception {
        String jsonRappresentation = (String) rappresentation;
        Book book = new Book();
        // Throws JSONException, passed on as Exception, if the text is not a JSON object or if a
        // present key holds an unconvertible value, such as pages set to "abc".
        JSONObject item = new JSONObject(jsonRappresentation);
        		
        // A field is set only when its key exists, so a reply without price keeps price at 0.0
        // from the Book defaults.
        if (item.has(BookTableMetaData.AUTHOR)) {
            book.author = item.getString(BookTableMetaData.AUTHOR);
        }
        if (item.has(BookTableMetaData.CURRENCY)) {
            book.currency = item.getString(BookTableMetaData.CURRENCY);
        }
        if (item.has(BookTableMetaData.DESCRIPTION)) {
            book.description = item.getString(BookTableMetaData.DESCRIPTION);
        }
        if (item.has(BookTableMetaData.ICON_URL)) {
            book.iconUrl = item.getString(BookTableMetaData.ICON_URL);
        }
        if (item.has(BookTableMetaData.BOOK_ID)) {
            book.id = item.getInt(BookTableMetaData.BOOK_ID);
        }
        if (item.has(BookTableMetaData.ISBN)) {
            book.isbn = item.getString(BookTableMetaData.ISBN);
        }
        if (item.has(BookTableMetaData.PAGES)) {
            book.pages = item.getInt(BookTableMetaData.PAGES);
        }
        if (item.has(BookTableMetaData.PRICE)) {
            book.price = item.getDouble(BookTableMetaData.PRICE);
        }
        if (item.has(BookTableMetaData.TITLE)) {
            book.title = item.getString(BookTableMetaData.TITLE);
        }
        if (item.has(BookTableMetaData.WEB_URL)) {
            book.webUrl = item.getString(BookTableMetaData.WEB_URL);
        }
        return book;
    }

    /** {@inheritDoc} **/
    @Override
    public List fromRappresentationList(Object rappresentation) throws Exception {
        // Costruiamo una lista Java usando org.json; con un solo libro
        // "books" è un oggetto, altrimenti è un array
        List resourceList = new LinkedList();
        // The top-level object must contain size and books, or getString and getJSONObject throw;
        // toString lets any object whose text is JSON be passed.
        JSONObject jsonObj = new JSONObject(rappresentation.toString());
        String size = jsonObj.getString("size");
        // size is compared as text: {"size":"1","books":{...}} gives a one-element list, while
        // {"size":"2","books":[{...},{...}]} takes the array branch.
        if ("1".equals(size)) {
            JSONObject item = jsonObj.getJSONObject("books");
            Book book = new Book();
            // The book goes into the list before its fields are set; the list holds the same
            // reference, so the assignments below still show up in it.
            resourceList.add(book);
            if (item.has(BookTableMetaData.AUTHOR)) {
                book.author = item.getString(BookTableMetaData.AUTHOR);
            }
            if (item.has(BookTableMetaData.CURRENCY)) {
                book.currency = item.getString(BookTableMetaData.CURRENCY);
            }
            if (item.has(BookTableMetaData.DESCRIPTION)) {
                book.description = item.getString(BookTableMetaData.DESCRIPTION);
            }
            if (item.has(BookTableMetaData.ICON_URL)) {
                book.iconUrl = item.getString(BookTableMetaData.ICON_URL);
            }
            if (item.has(BookTableMetaData.BOOK_ID)) {
                book.id = item.getInt(BookTableMetaData.BOOK_ID);
            }
            if (item.has(BookTableMetaData.ISBN)) {
                book.isbn = item.getString(BookTableMetaData.ISBN);
            }
            if (item.has(BookTableMetaData.PAGES)) {
                book.pages = item.getInt(BookTableMetaData.PAGES);
            }
            if (item.has(BookTableMetaData.PRICE)) {
                book.price = item.getDouble(BookTableMetaData.PRICE);
            }
            if (item.has(BookTableMetaData.TITLE)) {
                book.title = item.getString(BookTableMetaData.TITLE);
            }
            if (item.has(BookTableMetaData.WEB_URL)) {
                book.webUrl = item.getString(BookTableMetaData.WEB_URL);
            }
        }

        else
        {
        // Any size other than "1", including "0", expects books to be an array, and the loop count
        // comes from the array length rather than from size.
        JSONArray bookArray = jsonObj.getJSONArray("books");
        for (int i = 0; i < bookArray.length(); i++) {
            JSONObject item = bookArray.getJSONObject(i);
            Book book = new Book();
            resourceList.add(book);
            if (item.has(BookTableMetaData.AUTHOR)) {
                book.author = item.getString(BookTableMetaData.AUTHOR);
            }
            if (item.has(BookTableMetaData.CURRENCY)) {
                book.currency = item.getString(BookTableMetaData.CURRENCY);
            }
            if (item.has(BookTableMetaData.DESCRIPTION)) {
                book.description = item.getString(BookTableMetaData.DESCRIPTION);
            }
            if (item.has(BookTableMetaData.ICON_URL)) {
                book.iconUrl = item.getString(BookTableMetaData.ICON_URL);
            }
            if (item.has(BookTableMetaData.BOOK_ID)) {
                book.id = item.getInt(BookTableMetaData.BOOK_ID);
            }
            if (item.has(BookTableMetaData.ISBN)) {
                book.isbn = item.getString(BookTableMetaData.ISBN);
            }
            if (item.has(BookTableMetaData.PAGES)) {
                book.pages = item.getInt(BookTableMetaData.PAGES);
            }
            if (item.has(BookTableMetaData.PRICE)) {
                book.price = item.getDouble(BookTableMetaData.PRICE);
            }
            if (item.has(BookTableMetaData.TITLE)) {
                book.title = item.getString(BookTableMetaData.TITLE);
            }
            if (item.has(BookTableMetaData.WEB_URL)) {
                book.webUrl = item.getString(BookTableMetaData.WEB_URL);
            }
        }
        }
        return resourceList;
    }

    /** {@inheritDoc} **/
    @Override
    public ContentValues getContentValues(Object resource) {
        // Unlike asParams, this includes BOOK_ID, storing the server id in the local row where
        // BookRestUriMapper later looks it up by that column.
        Book book = (Book) resource;
        ContentValues values = new ContentValues();
        add(values, BookTableMetaData.AUTHOR, book.author);
        add(values, BookTableMetaData.CURRENCY, book.currency);
        add(values, BookTableMetaData.DESCRIPTION, book.description);
        add(values, BookTableMetaData.ICON_URL, book.iconUrl);
        add(values, BookTableMetaData.ISBN, book.isbn);
        add(values, BookTableMetaData.TITLE, book.title);
        add(values, BookTableMetaData.WEB_URL, book.webUrl);
        add(values, BookTableMetaData.PAGES, book.pages);
        add(values, BookTableMetaData.PRICE, book.price);
        add(values, BookTableMetaData.BOOK_ID, book.id);
        return values;
    }

    /** {@inheritDoc} **/
    @Override
    public Integer getIdFromRappresentation(Object rappresentation) throws Exception {
        String jsonRappresentation = (String) rappresentation;
        // getInt throws if id is missing or not numeric, unlike fromRappresentation, which keeps
        // the default 0.
        JSONObject item = new JSONObject(jsonRappresentation);
        Integer bookId = item.getInt(BookTableMetaData.BOOK_ID);

        return bookId;
    }

    @Override
    public Integer getIdFromResource(Object resource) {
        // A Book whose id was never set returns the default 0.
        Book book = (Book) resource;
        return book.id;
    }

}
