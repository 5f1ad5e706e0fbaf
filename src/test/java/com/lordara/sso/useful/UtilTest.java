/*
 * Round-trips a negative int at offset 2, filling the last 4 of the 6 bytes.
 */
package com.lordara.sso.useful;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {
	@Test
	public void negativeIntRoundTrip() {
		byte[] b = new byte[6];
		Util.int2byte(b, 2, -123456789);
		assertEquals(-123456789, Util.byte2int(b, 2));
	}
}
