package com.lordara.sso.useful;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
		assertEquals(-301, LoginJAVAException.getErrorCode(login.queryAS("nobody")));
		assertEquals(-304, LoginJAVAException.getErrorCode(login.queryAS("")));
		assertEquals(-303, LoginJAVAException.getErrorCode(login.queryAS("ERP", "lee")));
	}

	@Test(expected = RuntimeException.class)
	public void missingSettingsFileIsRefused() {
		new LoginJAVA(new File(folder.getRoot(), "missing.properties").getPath());
	}
}
