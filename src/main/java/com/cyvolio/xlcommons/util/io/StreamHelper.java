/*
 * Reads a whole byte stream into a String and closes it; main tries this on this class's own
 * compiled file.
 */
package com.cyvolio.xlcommons.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public abstract class StreamHelper {

	public static String inputStreamToString(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return null;
		}
		// No charset is given, so the platform default decodes the bytes.
		Reader reader = new InputStreamReader(inputStream);
		StringBuilder stringBuilder = new StringBuilder();
		char[] cs = new char[1024];
		int curLength = 0;
		try {
			// Copies up to 1024 chars per read until -1, appending only the filled part.
			while ((curLength = reader.read(cs)) != -1) {
				stringBuilder.append(cs, 0, curLength);
			}
		} finally {
			// Closes the caller's stream even when reading throws.
			inputStream.close();
		}
		return stringBuilder.toString();
	}
	
	public static void main(String[] args) {
		// Dots become slashes, giving com/cyvolio/xlcommons/util/io/StreamHelper.class.
		URL url=StreamHelper.class.getClassLoader().getResource(StreamHelper.class.getPackage().getName().replace(".", "/")+"/StreamHelper.class");
		System.out.println(url);
		File file = new File(url.getFile());
		try {
			InputStream inputStream = new FileInputStream(file);
			String string=inputStreamToString(inputStream);
			System.out.println(string);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
