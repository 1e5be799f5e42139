/*
 * Copies bytes from an input stream either to an output stream or into a byte array, reading in 1
 * MiB chunks. Both methods close the streams they are given, so callers must not use those streams
 * afterwards.
 */
package com.lorvefen.dm.file;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtil {

	public static void transfer (InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[1024*1024];
		int bytes = -1;
		while ((bytes = in.read(buffer)) > 0) {
			out.write(buffer, 0, bytes);
		}
		in.close();
		out.close();

	}

	public static byte[] readFully(InputStream in) throws Exception{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024*1024];
		int bytes = -1;
		while ((bytes = in.read(buffer)) > 0) {
			out.write(buffer, 0, bytes);
		}
		in.close();
		out.close();
		return out.toByteArray();
	}
}
