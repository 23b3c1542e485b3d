/*
 * Checked exception carrying only a message; the fixed serialVersionUID keeps its serialized form
 * stable.
 */
package it.welbevex.andlib.net;

/**
 * A REST call that failed: no connection, or a response other than 200.
 */
public class RestMethodException extends Exception {

	private static final long serialVersionUID = 1L;

	public RestMethodException(String message) {
		super(message);
	}
}
