/*
 * Encodes bytes as standard Base64 with '=' padding: each three-byte group becomes four alphabet
 * characters, and missing trailing bytes are read as 0.
 */
package com.normezo.sdk;

/**
 * Base64 for platforms without android.util.Base64. Flag 2 (NO_WRAP) leaves out line breaks;
 * otherwise a line break follows every 76 characters.
 */
final class Base64Util {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	static String encodeToString(byte[] data, int flags) {
		StringBuilder sb = new StringBuilder();
		int line = 0;
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			sb.append(ALPHABET[b0 >> 2]);
			sb.append(ALPHABET[((b0 & 3) << 4) | (b1 >> 4)]);
			// Two trailing bytes give three characters and one '='; one byte gives two characters
			// and '=='.
			sb.append(i + 1 < data.length ? ALPHABET[((b1 & 15) << 2) | (b2 >> 6)] : '=');
			sb.append(i + 2 < data.length ? ALPHABET[b2 & 63] : '=');
			line += 4;
			if ((flags & 2) == 0 && line >= 76) {
				sb.append('\n');
				line = 0;
			}
		}
		// Without flag 2 a partly filled last line also ends in a line break; empty input gives an
		// empty string.
		if ((flags & 2) == 0 && line > 0) {
			sb.append('\n');
		}
		return sb.toString();
	}
}
