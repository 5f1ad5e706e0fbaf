/*
 * Decoding must refuse a message one byte short. The nested 5-byte value makes a 13-byte content
 * and a 23-byte message, so once cut to 22 bytes the declared 13 overruns the 12 left.
 */
package com.lordara.sso.admin.protocol;

import java.util.Arrays;

import org.junit.Test;

public class IniSSOMessageTest {
	@Test(expected = ProtocolException.class)
	public void truncatedMessageIsRefused() throws Exception {
		Content content = new Content(new Content("value".getBytes()));
		Header header = new Header(new byte[10], 0);
		header.setTotalContentLength(content.getContentLength());
		byte[] b = new IniSSOMessage(header, content).getEncoded();
		IniSSOMessage.getDecoded(Arrays.copyOf(b, b.length - 1));
	}
}
