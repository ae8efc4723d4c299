/*
 * Multipart body that reports upload progress: when a listener is given, writeTo wraps the target
 * stream so that every write adds to a running byte count and passes the new total to the
 * listener. The counts cover the whole encoded body, boundaries and part headers included.
 * Callbacks run on the thread that writes the request.
 */
package com.xf.grid.screen.net.http;

import com.xf.grid.screen.callback.ProgressListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
	private ProgressListener listener;

	public ProgressMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// With no listener the body is written directly, and no counting stream is made.
		if (listener == null) {
			super.writeTo(outstream);
			return;
		}
		super.writeTo(new ProgressOutputStream(outstream, listener));
	}

	public static class ProgressOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long bytesWritten;

		public ProgressOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.bytesWritten = 0;
		}

		// Called when a buffer of bytes is written to the output stream.
		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			// Forwards the whole buffer at once instead of FilterOutputStream's byte-by-byte
			// default, so each buffer gives one callback. For example, writes of 4096 and then 100
			// bytes report 4096 and then 4196.
			out.write(buffer, offset, length);
			bytesWritten += length;
			listener.onProgress(bytesWritten);
		}

		// Called when one byte is written to the output stream.
		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten++;
			listener.onProgress(bytesWritten);
		}
	}
}
