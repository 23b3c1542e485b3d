/*
 * Serves one SQLite table through content Uris. A UriMatcher sorts each Uri into the collection or
 * a single row, and where and whereArgs turn a row Uri into an _ID condition placed before the
 * caller's own selection. Every write notifies the ContentResolver, so cursors registered in query
 * are told to reload.
 */
package it.lanlanix.android.restclient;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import it.lanlanix.android.restclient.BookCatalogMetaData.BookTableMetaData;

/**
 * The local copy of the books: the table BOOK of Books.db, as the collection "book" and the rows
 * "book/#" by their _ID.
 */
public class BookContentProvider extends ContentProvider {

	private static final int BOOK_COLLECTION_URI_INDICATOR = 1;

	private static final int BOOK_ITEM_URI_INDICATOR = 2;

	/**
	 * NO_MATCH is returned for Uris matching neither pattern; match turns that into an
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI(BookCatalogMetaData.AUTHORITY, "book", BOOK_COLLECTION_URI_INDICATOR);
		// # matches only a numeric segment, so book/abc is not a row Uri.
		uriMatcher.addURI(BookCatalogMetaData.AUTHORITY, "book/#", BOOK_ITEM_URI_INDICATOR);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, BookCatalogMetaData.BOOK_DB_NAME, null, BookCatalogMetaData.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + BookTableMetaData.TABLE_NAME + " ("
					+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ BookTableMetaData.BOOK_ID + " INTEGER, "
					+ BookTableMetaData.TITLE + " TEXT, "
					+ BookTableMetaData.ISBN + " TEXT, "
					+ BookTableMetaData.PAGES + " INTEGER, "
					+ BookTableMetaData.PRICE + " REAL, "
					+ BookTableMetaData.CURRENCY + " TEXT, "
					+ BookTableMetaData.DESCRIPTION + " TEXT, "
					+ BookTableMetaData.ICON_URL + " TEXT, "
					+ BookTableMetaData.WEB_URL + " TEXT, "
					+ BookTableMetaData.AUTHOR + " TEXT)");
		}

		/**
		 * The table is a copy of the server's data, so an upgrade builds it anew.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + BookTableMetaData.TABLE_NAME);
			onCreate(db);
		}
	}

	private DatabaseHelper databaseHelper;

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper defers opening the file, and its own onCreate and onUpgrade, until the
		// first getReadableDatabase or getWritableDatabase.
		databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (match(uri)) {
			case BOOK_COLLECTION_URI_INDICATOR:
				return BookTableMetaData.CONTENT_TYPE;
			// match throws for unknown Uris, so only the row Uri reaches this branch.
			default:
				return BookTableMetaData.CONTENT_ITEM_TYPE;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = databaseHelper.getReadableDatabase().query(BookTableMetaData.TABLE_NAME, projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Ties the cursor to the queried Uri so the notifyChange calls in the write methods make
		// it refresh.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (match(uri) != BOOK_COLLECTION_URI_INDICATOR) {
			throw new IllegalArgumentException("Uri non valido per l'inserimento: " + uri);
		}
		// insertOrThrow raises an SQLException instead of returning -1, so a returned rowId is a
		// real row.
		long rowId = databaseHelper.getWritableDatabase().insertOrThrow(BookTableMetaData.TABLE_NAME, null, values);
		// The new row's Uri is built from CONTENT_URI, not from the Uri passed in, and is both
		// notified and returned.
		Uri row = ContentUris.withAppendedId(BookTableMetaData.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = databaseHelper.getWritableDatabase().update(BookTableMetaData.TABLE_NAME, values,
				where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = databaseHelper.getWritableDatabase().delete(BookTableMetaData.TABLE_NAME,
				where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private int match(Uri uri) {
		int match = uriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Uri non valido per questa risorsa: " + uri);
		}
		return match;
	}

	/**
	 * A row's Uri adds its _ID to the caller's selection.
	 */
	private String where(Uri uri, String selection) {
		if (match(uri) == BOOK_ITEM_URI_INDICATOR) {
			// For book/7 and selection title=? this yields (_id=?) AND (title=?); a null or empty
			// selection leaves _id=? alone.
			return DatabaseUtils.concatenateWhere(BaseColumns._ID + "=?", selection);
		}
		return selection;
	}

	private String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (match(uri) == BOOK_ITEM_URI_INDICATOR) {
			// The _ID value must come first because its condition comes first in where: book/7
			// with args [x] gives [7, x].
			String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
			args[0] = uri.getLastPathSegment();
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			return args;
		}
		return selectionArgs;
	}
}
