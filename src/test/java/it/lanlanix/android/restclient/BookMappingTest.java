/*
 * Checks the books REST client's mapping using two JSON books, one full and one carrying only id,
 * title and pages. The binder turns a representation into a Book or a list, and a Book into
 * request parameters or table ContentValues. The mapper translates between content Uris and REST
 * URIs of the same resource, in both directions, using a row inserted through Robolectric's
 * ContentResolver. A Book is also written to a Parcel and read back unchanged.
 */
package it.lanlanix.android.restclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import it.lanlanix.android.restclient.BookCatalogMetaData.BookTableMetaData;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The books client's mapping: JSON, parameters and rows of a Book, the Uris both ways, the Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class BookMappingTest {

	/**
	 * Has every field but isbn, so the binder's default for a missing string can be checked.
	 */
	private static final String ROSA = "{\"id\":1,\"title\":\"Il nome della rosa\",\"pages\":503,\"price\":12.5,\"author\":\"Umberto Eco\"}";
	private static final String BARONE = "{\"id\":2,\"title\":\"Il barone rampante\",\"pages\":262}";

	private final BookResourceRappresentationBinder binder = new BookResourceRappresentationBinder();
	private final BookRestUriMapper mapper = new BookRestUriMapper();

	@Test
	public void ilBinderLeggeEScriveILibri() throws Exception {
		Book rosa = (Book) binder.fromRappresentation(ROSA);
		assertEquals("Il nome della rosa", rosa.title);
		assertEquals(12.5, rosa.price, 0);
		// A missing isbn reads as an empty string, not null.
		assertEquals("", rosa.isbn);
		assertEquals(2, (int) binder.getIdFromRappresentation(BARONE));

		// With size 1, books may be a single object rather than an array.
		List uno = binder.fromRappresentationList("{\"size\":\"1\",\"books\":" + ROSA + "}");
		assertEquals(1, uno.size());
		assertEquals("Umberto Eco", ((Book) uno.get(0)).author);
		List due = binder.fromRappresentationList("{\"size\":\"2\",\"books\":[" + ROSA + "," + BARONE + "]}");
		assertEquals(262, (int) ((Book) due.get(1)).pages);
		// A missing size, or size 2 paired with a single object, throws JSONException.
		assertThrows(JSONException.class, () -> binder.fromRappresentationList("{\"books\":[]}"));
		assertThrows(JSONException.class, () -> binder.fromRappresentationList("{\"size\":\"2\",\"books\":" + ROSA + "}"));

		Map<String, String> parametri = binder.asParams(rosa);
		assertEquals("503", parametri.get(BookTableMetaData.PAGES));
		assertEquals("12.5", parametri.get(BookTableMetaData.PRICE));
		// The id is left out of the parameters but kept in the row.
		assertFalse(parametri.containsKey(BookTableMetaData.BOOK_ID));
		ContentValues riga = binder.getContentValues(rosa);
		assertEquals(1, (int) riga.getAsInteger(BookTableMetaData.BOOK_ID));
		assertEquals(503, (int) riga.getAsInteger(BookTableMetaData.PAGES));
	}

	@Test
	public void iUriNeiDueVersi() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues riga = new ContentValues();
		riga.put(BookTableMetaData.BOOK_ID, 7);
		// The insert returns the row's Uri carrying id 7, which must map to the books/7 URI.
		Uri settimo = cr.insert(BookTableMetaData.CONTENT_URI, riga);

		assertEquals(new URI("http://localhost/RestSimpleServer/books"), mapper.getPostURI());
		assertEquals(new URI("http://localhost/RestSimpleServer/books"), mapper.fromUri(BookTableMetaData.CONTENT_URI, cr));
		assertEquals(new URI("http://localhost/RestSimpleServer/books/7"), mapper.fromUri(settimo, cr));
		// A Uri with another authority is rejected.
		assertThrows(IllegalArgumentException.class, () -> mapper.fromUri(Uri.parse("content://altro/book"), cr));

		assertEquals(settimo, mapper.fromURI(new URI("http://localhost/RestSimpleServer/books/7"), cr));
		assertEquals(BookTableMetaData.CONTENT_URI, mapper.fromURI(new URI("http://localhost/RestSimpleServer/books"), cr));
		// An unknown path under the server root is rejected.
		assertThrows(IllegalArgumentException.class, () -> mapper.fromURI(new URI("http://localhost/RestSimpleServer/autori"), cr));
	}

	@Test
	public void unLibroPassaPerUnParcel() throws Exception {
		Book rosa = (Book) binder.fromRappresentation(ROSA);
		Parcel parcel = Parcel.obtain();
		rosa.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Book letto = Book.CREATOR.createFromParcel(parcel);
		// The two books are compared through their ContentValues, which implement equals.
		assertEquals(binder.getContentValues(rosa), binder.getContentValues(letto));
		// Returns the Parcel to the pool it was obtained from.
		parcel.recycle();
	}
}
