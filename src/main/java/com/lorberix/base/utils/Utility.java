/*
 * Static helpers with no shared state beyond a read-only digit table: closing a resource without
 * letting its failure escape, and turning bytes into lowercase hex text.
 */
package com.lorberix.base.utils;

import java.io.Closeable;

public class Utility {

	/**
	 * Indexed by a 4-bit value 0..15, so both lookups below stay in range.
	 */
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Closes the stream and swallows any exception. A null argument is ignored.
	 */
	public static void closeSilently(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Lowercase hex, two digits a byte: {0x0f, (byte) 0xa0} gives "0fa0". Null input gives null.
	 */
	public static String toHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask turns a signed byte such as (byte) 0xa0 (-96) into 160, so the shifts below
			// never give a negative index.
			int b = bytes[i] & 0xff;
			// The high nibble comes first: 160 >>> 4 is 10, giving 'a', and 160 & 0x0f is 0,
			// giving '0'.
			chars[i * 2] = HEX_DIGITS[b >>> 4];
			chars[i * 2 + 1] = HEX_DIGITS[b & 0x0f];
		}
		return new String(chars);
	}
}
