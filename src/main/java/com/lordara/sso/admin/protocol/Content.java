/*
 * Holds one length-prefixed field of the wire format: 4 bytes from Util.int2byte, then the body.
 * The array constructor nests fields by joining their encodings, and split and read undo that,
 * checking each length against the bytes left.
 */
package com.lordara.sso.admin.protocol;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lordara.sso.useful.Util;

public class Content {
	final byte[] body;

	public Content(byte[] body) {
		this.body = body;
	}

	public Content(Content content) {
		this(new Content[] { content });
	}

	public Content(Content[] contents) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Content content : contents) {
			content.writeTo(out);
		}
		body = out.toByteArray();
	}

	public int getContentLength() {
		return 4 + body.length;
	}

	void writeTo(ByteArrayOutputStream out) {
		byte[] length = new byte[4];
		Util.int2byte(length, 0, body.length);
		out.writeBytes(length);
		out.writeBytes(body);
	}

	List<Content> split() throws ProtocolException {
		List<Content> parts = new ArrayList<Content>();
		int offset = 0;
		while (offset < body.length) {
			Content part = read(body, offset);
			parts.add(part);
			offset += part.getContentLength();
		}
		return parts;
	}

	static Content read(byte[] b, int offset) throws ProtocolException {
		// Fewer than 4 bytes left gives -1, so a cut prefix throws just as a length past the end
		// does: a length of 9 with 12 bytes left overruns the 8 after the prefix.
		int length = b.length - offset < 4 ? -1 : Util.byte2int(b, offset);
		if (length < 0 || length > b.length - offset - 4) {
			throw new ProtocolException("Content too short at byte " + offset);
		}
		return new Content(Arrays.copyOfRange(b, offset + 4, offset + 4 + length));
	}
}
