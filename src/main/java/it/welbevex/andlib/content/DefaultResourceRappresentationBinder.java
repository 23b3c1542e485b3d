/*
 * Subclasses supply the conversions for one resource type; the protected add helpers let them fill
 * request parameters and table rows, with different handling of null values.
 */
package it.welbevex.andlib.content;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

/**
 * Converts a resource between its server representation, the request parameters and the
 * ContentValues of its table.
 */
public abstract class DefaultResourceRappresentationBinder {

	/**
	 * The parameters that send the resource to the server.
	 */
	public abstract Map<String, String> asParams(Object resource);

	/**
	 * The resource read from the server's representation of one resource.
	 */
	public abstract Object fromRappresentation(Object rappresentation) throws Exception;

	/**
	 * The resources read from the server's representation of a collection.
	 */
	public abstract List fromRappresentationList(Object rappresentation) throws Exception;

	/**
	 * The row of the resource.
	 */
	public abstract ContentValues getContentValues(Object resource);

	/**
	 * The server's id read from the representation of one resource.
	 */
	public abstract Integer getIdFromRappresentation(Object rappresentation) throws Exception;

	/**
	 * The server's id of the resource.
	 */
	public abstract Integer getIdFromResource(Object resource);

	/**
	 * Puts the value as text; a null value is left out.
	 */
	protected void add(Map<String, String> params, String key, Object value) {
		// Skipping nulls keeps absent fields out of the request, so the map holds only non-null
		// text.
		if (value != null) {
			params.put(key, value.toString());
		}
	}

	protected void add(ContentValues values, String key, String value) {
		// ContentValues keeps a null value as an explicit NULL, so unlike the parameter helper
		// these overloads write NULL into the column.
		values.put(key, value);
	}

	protected void add(ContentValues values, String key, Integer value) {
		values.put(key, value);
	}

	protected void add(ContentValues values, String key, Double value) {
		values.put(key, value);
	}
}
