/*
 * Runs RAWebToAS against a local AuthServer started once, whose certificates stay in memory across
 * tests, so each test uses its own user.
 */
package com.lordara.sso.useful;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.sso.admin.protocol.ProtocolException;
import com.lordara.sso.stub.AuthServer;

public class RAWebToASTest {
	private static RAWebToAS ra;

	@BeforeClass
	public static void startAS() throws Exception {
		AuthServer as = new AuthServer("127.0.0.1", 0, "stubs/users.properties");
		new Thread(as).start();
		ra = new RAWebToAS("127.0.0.1", String.valueOf(as.getPort()));
	}

	@Test
	public void checkAndPublish() throws Exception {
		String dn = "CN=kim,OU=users,O=lordara";
		assertFalse(ra.checkHasCertificate(dn));
		assertEquals("OK", ra.publishCertificate("cert1", "test", "kim", RAWebToAS.REGISTER));
		assertTrue(ra.checkHasCertificate(dn));
		try {
			// A refused request surfaces as a ProtocolException carrying the server's reply text.
			ra.publishCertificate("cert2", "test", "kim", RAWebToAS.REGISTER);
			fail("registered twice");
		} catch (ProtocolException e) {
			assertEquals("kim already holds a certificate", e.getMessage());
		}
		// RE_REGISTER replaces a held certificate where REGISTER was refused.
		assertEquals("OK", ra.publishCertificate("cert2", "test", "kim", RAWebToAS.RE_REGISTER));
	}

	@Test(expected = RuntimeException.class)
	public void publishRefusesOtherCreationTypes() throws Exception {
		// A type other than REGISTER or RE_REGISTER, here REVOKE, must fail with an unchecked
		// exception.
		ra.publishCertificate("cert", "test", "park", RAWebToAS.REVOKE);
	}

	@Test
	public void revokeInTwoSteps() throws Exception {
		String dn = "CN=lee,OU=users,O=lordara";
		ra.publishCertificate("cert", "test", "lee", RAWebToAS.REGISTER);
		assertEquals("lee", ra.prepareRevoke(dn));
		assertTrue(ra.finishRevoke("lee"));
		assertFalse(ra.checkHasCertificate(dn));
		// Once the certificate is revoked, prepareRevoke gives null rather than throwing, while a
		// second finishRevoke throws with the server's text.
		assertNull(ra.prepareRevoke(dn));
		try {
			ra.finishRevoke("lee");
			fail("revoked twice");
		} catch (ProtocolException e) {
			assertEquals("No certificate for lee", e.getMessage());
		}
	}
}
