/*
 * Encodes a string by XOR-ing its bytes with a repeating key and Base64-encoding the result, and
 * decode reverses both steps; both directions use the platform default charset.
 */
package com.misabex.utils;

import android.util.Base64;

public class StringXOR {

	public static String encode(String s, String key) {
		return base64Encode(xorWithKey(s.getBytes(), key.getBytes()));
	}

	public static String decode(String s, String key) {
		return new String(xorWithKey(base64Decode(s), key.getBytes()));
	}

	private static byte[] xorWithKey(byte[] a, byte[] key) {
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			// The key repeats: with a 3-byte key, byte index 3 is XOR-ed with key[0].
			out[i] = (byte) (a[i] ^ key[i % key.length]);
		}
		return out;
	}

	private static byte[] base64Decode(String s) {

		return Base64.decode(s, Base64.DEFAULT);
	}

	private static String base64Encode(byte[] bytes) {

		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
}
