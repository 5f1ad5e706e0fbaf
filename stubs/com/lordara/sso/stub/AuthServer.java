/*
 * Stand-in for the AS, the SSO product's authentication server, which can't be had here.
 * It serves one connection at a time on the product's protocol: login queries answered from
 * a users file, and the RA's certificates kept in memory, by user.
 * Run: java -cp target/classes:target/test-classes com.lordara.sso.stub.AuthServer HOST PORT USERS_FILE
 */
package com.lordara.sso.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.lordara.sso.admin.protocol.Content;
import com.lordara.sso.admin.protocol.Header;
import com.lordara.sso.admin.protocol.IniSSOMessage;
import com.lordara.sso.useful.RAWebToAS;
import com.lordara.sso.useful.Util;

public class AuthServer implements Runnable {
	private final ServerSocket server;
	private final Properties users = new Properties();
	private final Map<String, String> certificates = new HashMap<String, String>();

	public AuthServer(String host, int port, String usersFile) throws IOException {
		try (FileInputStream in = new FileInputStream(usersFile)) {
			users.load(in);
		}
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		AuthServer as = new AuthServer(args[0], Integer.parseInt(args[1]), args[2]);
		System.out.println("AS stand-in listening on " + args[0] + ":" + as.getPort());
		as.run();
	}

	public void run() {
		while (true) {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] request = new byte[in.readInt()];
				in.readFully(request);
				byte[] reply = answer(request);
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(reply.length);
				out.write(reply);
			} catch (EOFException e) {
				// closed with no request: LoginJAVA.connectTest
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private byte[] answer(byte[] request) {
		if (request[4] == 4) {
			return login(request, values(request, 10));
		}
		List<String> values = values(request, 14);
		switch (request[5]) {
		case RAWebToAS.REGISTER:
		case RAWebToAS.RE_REGISTER:
			String user = values.get(2);
			if (!users.containsKey(user + ".dn")) {
				return reply(request, 1, "Unknown user: " + user);
			}
			if (request[5] == RAWebToAS.REGISTER && certificates.containsKey(user)) {
				return reply(request, 6, user + " already holds a certificate");
			}
			certificates.put(user, values.get(1));
			return reply(request, 0, "OK");
		case RAWebToAS.CHECK:
			return reply(request, 0, holder(values.get(0)) == null ? "OK" : "NOK");
		case RAWebToAS.REVOKE_PREPARE:
			String upn = holder(values.get(0));
			return upn == null ? reply(request, 1, "No certificate for " + values.get(0)) : reply(request, 0, upn);
		case RAWebToAS.REVOKE_FINISH:
			if (certificates.remove(values.get(0)) == null) {
				return reply(request, 1, "No certificate for " + values.get(0));
			}
			return reply(request, 0, "OK");
		default:
			return reply(request, 4, "Unknown RA operation " + request[5]);
		}
	}

	private byte[] login(byte[] request, List<String> values) {
		String query = values.get(0);
		if (query.isEmpty()) {
			return reply(request, 5, "Empty query");
		}
		if (!users.containsKey(query + ".dn")) {
			return reply(request, 1, "Unknown user: " + query);
		}
		String account = users.getProperty(query + "." + values.get(1));
		if (account == null) {
			return reply(request, 4, query + " has no account for " + values.get(1));
		}
		return reply(request, 0, account.split(","));
	}

	private String holder(String dn) {
		for (String user : certificates.keySet()) {
			if (dn.equals(users.getProperty(user + ".dn"))) {
				return user;
			}
		}
		return null;
	}

	private static List<String> values(byte[] request, int offset) {
		List<String> values = new ArrayList<String>();
		int end = offset + 4 + Util.byte2int(request, offset);
		for (int i = offset + 4; i < end; i += 4 + Util.byte2int(request, i)) {
			values.add(new String(request, i + 4, Util.byte2int(request, i)));
		}
		return values;
	}

	private static byte[] reply(byte[] request, int error, String... values) {
		Content[] row = new Content[values.length];
		for (int i = 0; i < row.length; i++) {
			row[i] = new Content(values[i].getBytes());
		}
		Content content = new Content(new Content(row));
		byte[] head = Arrays.copyOf(request, 10);
		head[1] = (byte) error;
		Header header = new Header(head, 0);
		header.setTotalContentLength(content.getContentLength());
		return new IniSSOMessage(header, content).getEncoded();
	}
}
