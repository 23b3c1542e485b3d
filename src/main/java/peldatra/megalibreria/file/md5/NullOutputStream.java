/*
 * Discards all bytes written to it. Once close has been called, every write and flush throws
 * IOException, while close itself may be called again without error.
 */
package peldatra.megalibreria.file.md5;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {
	/**
	 * Set by close and never cleared.
	 */
	private boolean closed = false;

	public NullOutputStream() {
	}

	public void close() {
		this.closed = true;
	}

	public void flush() throws IOException {
		if (this.closed)
			_throwClosed();
	}

	private void _throwClosed() throws IOException {
		throw new IOException("This OutputStream has been closed");
	}

	public void write(final byte[] b) throws IOException {
		if (this.closed)
			_throwClosed();
	}

	public void write(final byte[] b, final int offset, final int len)
			throws IOException {
		if (this.closed)
			_throwClosed();
	}

	public void write(final int b) throws IOException {
		if (this.closed)
			_throwClosed();
	}
}
