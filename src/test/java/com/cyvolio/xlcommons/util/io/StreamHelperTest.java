package com.cyvolio.xlcommons.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
		assertEquals(3000, StreamHelper.inputStreamToString(in).length());
		assertTrue(closed[0]);
		assertNull(StreamHelper.inputStreamToString(null));
	}

	@Test
	public void mainPrintsOwnClassUrlAndContent() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			StreamHelper.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String printed = out.toString();
		String url = StreamHelper.class.getResource("StreamHelper.class").toString();
		assertTrue(printed.startsWith(url));
		assertTrue(printed.contains("inputStreamToString"));
	}
}
