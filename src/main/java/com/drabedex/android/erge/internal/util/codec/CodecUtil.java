package com.drabedex.android.erge.internal.util.codec;

import android.util.Base64;

/**
 * The wire encoding of the values the app sends and reads: Base64.
 */
public class CodecUtil {

	public static byte[] encode(byte[] data) {
		// NO_WRAP keeps the output on one line. decode's DEFAULT also accepts line breaks.
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
