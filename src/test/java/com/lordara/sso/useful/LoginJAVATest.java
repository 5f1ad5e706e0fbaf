package com.lordara.sso.useful;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.sso.admin.protocol.ProtocolException;
import com.lordara.sso.stub.AuthServer;

public class LoginJAVATest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static LoginJAVA login;

	@BeforeClass
	public static void startAS() throws Exception {
		AuthServer as = new AuthServer("127.0.0.1", 0, "stubs/users.properties");
		new Thread(as).start();
		File settings = folder.newFile("login.properties");
		Files.writeString(settings.toPath(), "AS1=127.0.0.2\nAS2=127.0.0.1\nAGENTPORT=" + as.getPort() + "\nCODE=MAIL\n");
		login = new LoginJAVA(settings.getPath());
	}

	@Test
	public void queriesTheSecondASWhenTheFirstIsDown() throws Exception {
		assertArrayEquals(LoginJAVA.SUCCESS, login.queryAS("kim"));
		assertEquals("kim01/kimpass/admin", login.getID() + "/" + login.getPassword() + "/" + login.getRole());
		assertArrayEquals(LoginJAVA.SUCCESS, login.queryAS("ERP", "kim"));
		assertEquals("kim.erp/erppass/manager", login.getID() + "/" + login.getPassword() + "/" + login.getRole());
	}

	@Test
	public void refusalsGiveTheirErrorCodes() throws Exception {
		// Refusals come back as codes, not exceptions, for an unknown user, an empty query, and a
		// user with no account for the code.
		assertEquals(-301, LoginJAVAException.getErrorCode(login.queryAS("nobody")));
		assertEquals(-304, LoginJAVAException.getErrorCode(login.queryAS("")));
		assertEquals(-303, LoginJAVAException.getErrorCode(login.queryAS("ERP", "lee")));
	}

	@Test
	public void unreachableASIsReportedAsSuch() throws Exception {
		int port;
		// Binding port 0 and closing at once leaves a port with no listener, so both entries fail
		// to connect, and the error from TransportLayer names ConnectException.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		File settings = folder.newFile("down.properties");
		Files.writeString(settings.toPath(), "AS1=127.0.0.1\nAS2=127.0.0.1\nAGENTPORT=" + port + "\nCODE=MAIL\n");
		try {
			new LoginJAVA(settings.getPath()).queryAS("kim");
			fail();
		} catch (ProtocolException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ConnectException"));
		}
	}

	@Test(expected = RuntimeException.class)
	public void missingSettingsFileIsRefused() {
		// The constructor declares no checked exception, so a missing file must show up as an
		// unchecked one.
		new LoginJAVA(new File(folder.getRoot(), "missing.properties").getPath());
	}
}
