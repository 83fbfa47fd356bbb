/*
 * Tests StreamHelper.inputStreamToString on a full read, a null stream and a stream that fails
 * partway through. The tests use anonymous streams whose close() sets a flag, so each can check
 * that the stream was closed. A last test captures System.out while calling main and checks the
 * printed text.
 */
package com.cyvolio.xlcommons.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StreamHelperTest {

	@Test
	public void readsWholeStreamAndClosesIt() throws Exception {
		final boolean[] closed = { false };
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[3000]) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		// The length check shows that all 3000 bytes were read, not just one buffer's worth.
		assertEquals(3000, StreamHelper.inputStreamToString(in).length());
		assertTrue(closed[0]);
		assertNull(StreamHelper.inputStreamToString(null));
	}

	@Test
	public void passesReadErrorOnAndClosesStream() {
		final boolean[] closed = { false };
		InputStream in = new InputStream() {
			private int count = 0;

			@Override
			public int read() throws IOException {
				// Ten reads succeed before the error, so returning those ten characters instead of
				// throwing would reach fail().
				if (count++ < 10) {
					return 'a';
				}
				throw new IOException("disk error");
			}

			@Override
			public void close() {
				closed[0] = true;
			}
		};
		try {
			StreamHelper.inputStreamToString(in);
			fail("partial content returned");
		} catch (IOException e) {
			assertEquals("disk error", e.getMessage());
		}
		assertTrue(closed[0]);
	}

	@Test
	public void mainPrintsOwnClassUrlAndContent() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// System.out is swapped for a buffer and restored in finally, so later tests still print
		// to the console even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			StreamHelper.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String printed = out.toString();
		String url = StreamHelper.class.getResource("StreamHelper.class").toString();
		// The output must begin with the URL of StreamHelper's own class file and include its
		// source text, checked through the method name.
		assertTrue(printed.startsWith(url));
		assertTrue(printed.contains("inputStreamToString"));
	}
}
