package com.normezo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * {@link ByteArrayOutputStream} whose buffers are taken from a {@link ByteArrayPool}
 * and handed back to it when they are replaced or the stream is closed.
 */
public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

	private final ByteArrayPool pool;

	public PooledByteArrayOutputStream(final ByteArrayPool pool, final int minChunkSize) {

		this.pool = pool;
		// Starts with at least 256 bytes; for example, minChunkSize 64 still asks for 256.
		buf = this.pool.acquire(Math.max(minChunkSize, 256));
	}

	@Override
	public void close() throws IOException {

		pool.release(buf);
		// Nulled so that finalize does not release the same array again. Any write after close
		// throws.
		buf = null;
		super.close();
	}

	@Override
	public void finalize() {
		pool.release(buf);
	}

	private void ensureCapacity(final int extra) {
		if (count + extra > buf.length) {
			// Asks for double the needed size; for example, count 200 plus 100 extra asks for 600.
			final byte[] newbuf = pool.acquire((count + extra) * 2);
			System.arraycopy(buf, 0, newbuf, 0, count);
			pool.release(buf);
			buf = newbuf;
		}
	}

	@Override
	public synchronized void write(final byte[] buffer, final int offset, final int len) {
		ensureCapacity(len);
		super.write(buffer, offset, len);
	}

	@Override
	public synchronized void write(final int oneByte) {
		ensureCapacity(1);
		super.write(oneByte);
	}

}
