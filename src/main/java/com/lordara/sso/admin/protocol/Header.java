/*
 * Wraps the 10-byte message header: bytes 0 and 1 carry the error code, and bytes 6 to 9 the
 * content length.
 */
package com.lordara.sso.admin.protocol;

import java.util.Arrays;

import com.lordara.sso.useful.Util;

public class Header {
	final byte[] bytes;

	public Header(byte[] b, int offset) {
		bytes = Arrays.copyOfRange(b, offset, offset + 10);
	}

	public void setTotalContentLength(int length) {
		Util.int2byte(bytes, 6, length);
	}

	public byte[] getErrorCode() {
		return Arrays.copyOfRange(bytes, 0, 2);
	}
}
