/*
 * Client that sends one request per call to a remote server over a length-prefixed socket
 * protocol. Each public operation builds a header whose byte 5 holds an operation code, wraps its
 * string arguments in nested Content objects and hands the message to communicate. communicate
 * opens a fresh TransportLayer, exchanges one message and turns an error-flagged reply into a
 * ProtocolException. Callers read the reply's first table cell as a string.
 */
package com.lordara.sso.useful;

import java.io.ByteArrayOutputStream;

import com.lordara.sso.admin.protocol.Content;
import com.lordara.sso.admin.protocol.Header;
import com.lordara.sso.admin.protocol.IniSSOMessage;
import com.lordara.sso.admin.protocol.IniSSOTableModel;
import com.lordara.sso.admin.protocol.ProtocolException;
import com.lordara.sso.admin.protocol.TransportLayer;

public class RAWebToAS {
	private String host;
	private int port;

	/**
	 * The port is parsed at once, so a non-numeric port string makes the constructor throw
	 * NumberFormatException.
	 */
	public RAWebToAS(String host, String port) {
		this.host = host;
		this.port = Integer.parseInt(port);
	}

	public boolean checkHasCertificate(String dn) throws ProtocolException {
		String result = sendID(dn, RAWebToAS.CHECK);
		// The reply "OK" maps to false and "NOK" maps to true; any other text, including an empty
		// reply, becomes a ProtocolException.
		if(result.equals("OK")) {
			return false;
		} else if(result.equals("NOK")) {
			return true;
		} else {
			throw new ProtocolException("Unexpected response from AS: " + result);
		}
	}

	public String prepareRevoke(String dn) throws ProtocolException {
		// Any ProtocolException from sendID, including a server-reported error, comes back as null
		// rather than being thrown, so callers must test for null.
		try {
			return sendID(dn, RAWebToAS.REVOKE_PREPARE);
		} catch(ProtocolException pe) {
			return null;
		}
	}
	
	public boolean finishRevoke(String upn) throws ProtocolException {
		String result = sendID(upn, RAWebToAS.REVOKE_FINISH);
		// Only an exact "OK" succeeds, so this method never returns false.
		if(result.equals("OK")) {
			return true;
		} else {
			throw new ProtocolException("Error situation: " + result);
		}
	}
	
	public String sendID(String id, int op) throws ProtocolException {
		Header hdr = makeRAHeader(op);

		// The identifier uses the platform default charset, and the reply is decoded the same way;
		// it is nested twice before the total length is taken from the outermost Content.
		Content id_Content = new Content(id.getBytes());
		Content sum = new Content(id_Content);
		Content message_content = new Content(sum);

		hdr.setTotalContentLength(message_content.getContentLength());

		IniSSOMessage msg = new IniSSOMessage(hdr, message_content);
		IniSSOTableModel res = communicate(msg);
		byte[] data = res.getValueAt(0, 0);
		return new String(data);
	}
	
	protected IniSSOTableModel communicate(IniSSOMessage msg)
		throws ProtocolException {

		TransportLayer layer = new TransportLayer(host, port);
		layer.init();
		byte[] wbuf = msg.getEncoded();
		byte[] buf = null;
		try {
			// The request is framed as its encoded length followed by its bytes, and the reply is
			// read the same way: a length, then that many bytes.
			layer.writeInt(wbuf.length, true);
			layer.write(wbuf, true);
			buf = readResponse(layer, layer.readInt());
		} finally {
			layer.close();
		}
		IniSSOMessage receive = IniSSOMessage.getDecoded(buf);
		IniSSOTableModel res = receive.getIniSSOTableModel();
		// Decoding happens after the connection is closed; a nonzero error code makes the first
		// cell's text the exception message.
		if (Util.isIniSSOMessageError(receive) == true) {
			throw new ProtocolException(new String(res.getValueAt(0, 0)));
		} else {
			return res;
		}
	}

	private static byte[] readResponse(TransportLayer layer, int length)
		throws ProtocolException {
		if (length < 0) {
			throw new ProtocolException("Invalid response length: " + length);
		}
		// Reads in blocks of at most 8192 bytes; for example, length 20000 reads 8192, 8192 and
		// then a final 3616-byte array. Length 0 skips the loop and returns an empty array.
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			if (remaining < chunk.length) {
				chunk = new byte[remaining];
			}
			layer.read(chunk);
			out.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
		}
		return out.toByteArray();
	}

	public static Header makeRAHeader(int op) throws ProtocolException {
		// Bytes 0 to 4 are fixed, byte 5 is the operation, and bytes 6 to 9 are written as zero by
		// int2byte.
		byte[] r = new byte[10];
		r[0] = 0;
		r[1] = 0;
		r[2] = 0;
		r[3] = 4;
		r[4] = 3;
		// byte 5 carries the operation code
		if (op == RAWebToAS.REGISTER) {
			r[5] = RAWebToAS.REGISTER;
		} else if (op == RAWebToAS.RE_REGISTER) {
			r[5] = RAWebToAS.RE_REGISTER;
		} else if (op == RAWebToAS.CHECK) {
			r[5] = RAWebToAS.CHECK;
		} else if (op == RAWebToAS.REVOKE_PREPARE) {
			r[5] = RAWebToAS.REVOKE_PREPARE;
		}else if (op == RAWebToAS.REVOKE_FINISH) {
			r[5] = RAWebToAS.REVOKE_FINISH;
		} else {
			throw new ProtocolException(" type 이 잘못되었습니다 . " + op);
		}
		Util.int2byte(r, 6, 0);
		return new Header(r, 0);
	}

	public String publishCertificate(String certificate, String provider, String userid, int creationType) throws ProtocolException {
		
		// Only REGISTER and RE_REGISTER are accepted; other values throw an unchecked exception
		// before any header is built.
		if((creationType != RAWebToAS.RE_REGISTER) && (creationType != RAWebToAS.REGISTER)) {
			throw new RuntimeException("잘못된 사용법!");
		}
		
		Header hdr = makeRAHeader(creationType);

		Content ID_Content = new Content(provider.getBytes());
		Content user_id_Content = new Content(userid.getBytes());
		Content certificate_Content = new Content(certificate.getBytes());

		// The order on the wire is provider, certificate, user id, which differs from the argument
		// order.
		Content[] contents = new Content[3];
		contents[0] = ID_Content;
		contents[1] = certificate_Content;
		contents[2] = user_id_Content;

		Content message_content = new Content(contents);
		Content sum = new Content(message_content);

		hdr.setTotalContentLength(sum.getContentLength());

		IniSSOMessage msg = new IniSSOMessage(hdr, sum);
		IniSSOTableModel res = communicate(msg);
		byte[] data = res.getValueAt(0, 0);
		return new String(data);
	}

	/**
	 * These values must fit in a byte because makeRAHeader stores them in header byte 5.
	 */
	public static final int REGISTER = 1;
	public static final int RE_REGISTER = 2;
	public static final int REVOKE = 3;
	public static final int CHECK = 4;
	public static final int REVOKE_PREPARE = 5;
	public static final int REVOKE_FINISH = 6;
}
