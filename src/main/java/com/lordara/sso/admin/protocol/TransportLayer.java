/*
 * Sends and receives raw bytes and 4-byte ints over one TCP connection. init must connect before
 * any read or write. A socket connects only once and cannot reopen after close, so each connection
 * needs a new instance. Every IOException becomes a ProtocolException.
 */
package com.lordara.sso.admin.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.lordara.sso.useful.Util;

public class TransportLayer {
	private final String host;
	private final int port;
	private final Socket socket = new Socket();

	public TransportLayer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void init() throws ProtocolException {
		try {
			socket.connect(new InetSocketAddress(host, port));
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public void writeInt(int value, boolean flush) throws ProtocolException {
		byte[] b = new byte[4];
		Util.int2byte(b, 0, value);
		write(b, flush);
	}

	public void write(byte[] b, boolean flush) throws ProtocolException {
		try {
			OutputStream out = socket.getOutputStream();
			out.write(b);
			if (flush) {
				out.flush();
			}
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public int readInt() throws ProtocolException {
		byte[] b = new byte[4];
		read(b);
		return Util.byte2int(b, 0);
	}

	public void read(byte[] b) throws ProtocolException {
		try {
			// readFully blocks until the array is full and fails if the stream ends first, so a
			// short reply surfaces as an error.
			new DataInputStream(socket.getInputStream()).readFully(b);
		} catch (IOException e) {
			throw failure(e);
		}
	}

	public void close() throws ProtocolException {
		try {
			socket.close();
		} catch (IOException e) {
			throw failure(e);
		}
	}

	private ProtocolException failure(IOException e) {
		// Names the host and port, and e's toString adds the exception's class name, such as
		// ConnectException.
		return new ProtocolException(host + ":" + port + ": " + e);
	}
}
