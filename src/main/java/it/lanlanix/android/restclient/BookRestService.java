/*
 * Builds its Processor on the first getProcessor call and returns the same one afterwards, with
 * the service itself as the Processor's Context.
 */
package it.lanlanix.android.restclient;

import it.welbevex.andlib.processor.Processor;
import it.welbevex.andlib.service.RestService;

/**
 * The RestService of the books: its Processor maps the book Uris to the books server and binds
 * the books' JSON.
 */
public class BookRestService extends RestService {

	private Processor processor;

	@Override
	public Processor getProcessor() {
		if (processor == null) {
			processor = new Processor(this, new BookRestUriMapper(), new BookResourceRappresentationBinder());
		}
		return processor;
	}
}
