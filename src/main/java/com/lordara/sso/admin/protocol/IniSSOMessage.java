/*
 * Joins a header and a content into the bytes sent on the wire and parses such bytes back, with
 * the content readable as a table of rows and cells.
 */
package com.lordara.sso.admin.protocol;

import java.io.ByteArrayOutputStream;

import com.lordara.sso.useful.Util;

public class IniSSOMessage {
	private final Header header;
	private final Content content;

	public IniSSOMessage(Header header, Content content) {
		this.header = header;
		this.content = content;
	}

	public Header getHeader() {
		return header;
	}

	public IniSSOTableModel getIniSSOTableModel() throws ProtocolException {
		return new IniSSOTableModel(content);
	}

	public byte[] getEncoded() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(header.bytes);
		content.writeTo(out);
		return out.toByteArray();
	}

	public static IniSSOMessage getDecoded(byte[] b) throws ProtocolException {
		// The header's declared length may not run past the bytes after the header, and
		// Content.read then checks the content's own prefix.
		if (b.length < 10 || Util.byte2int(b, 6) > b.length - 10) {
			throw new ProtocolException("Message too short: " + b.length + " bytes");
		}
		return new IniSSOMessage(new Header(b, 0), Content.read(b, 10));
	}
}
