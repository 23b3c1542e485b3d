package it.welbevex.andlib.net;

import android.content.ContentResolver;
import android.net.Uri;

import java.net.URI;

/**
 * Maps the content Uris of a resource to the URIs of its REST server.
 */
public interface RestUriMapper {

	/**
	 * The URI new resources are posted to.
	 */
	URI getPostURI();

	/**
	 * The REST URI of the collection or of the single resource the content Uri points to.
	 */
	URI fromUri(Uri uri, ContentResolver cr);

	/**
	 * The column that holds the server's id of a resource.
	 */
	String getColumnIdName();
}
