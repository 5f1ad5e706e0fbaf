/*
 * Runs the certificate and login calls once against the server named in example/login.properties,
 * a path resolved from the working directory, and prints each result. The certificate is
 * published, checked again, then revoked in two steps: prepareRevoke maps the DN to a UPN, which
 * finishRevoke takes.
 */
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import com.lordara.sso.useful.LoginJAVA;
import com.lordara.sso.useful.LoginJAVAException;
import com.lordara.sso.useful.RAWebToAS;

/** The library's start: java -cp target/classes example/Example.java USER DN CERTIFICATE_FILE */
public class Example {
	public static void main(String[] args) throws Exception {
		String user = args[0], dn = args[1], settings = "example/login.properties";
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(settings)) {
			p.load(in);
		}
		RAWebToAS ra = new RAWebToAS(p.getProperty("AS1"), p.getProperty("AGENTPORT"));
		// The certificate is read before any request, so a bad path fails before the server is
		// reached.
		String certificate = Files.readString(Paths.get(args[2]));

		System.out.println("holds a certificate: " + ra.checkHasCertificate(dn));
		System.out.println("publish: " + ra.publishCertificate(certificate, "example", user, RAWebToAS.REGISTER));
		System.out.println("holds a certificate: " + ra.checkHasCertificate(dn));
		String upn = ra.prepareRevoke(dn);
		System.out.println("revoke prepared, UPN: " + upn);
		System.out.println("revoke finished: " + ra.finishRevoke(upn));

		LoginJAVA login = new LoginJAVA(settings);
		// Only code 0 means the ID, password and role below were filled.
		int code = LoginJAVAException.getErrorCode(login.queryAS(user));
		if (code == 0) {
			System.out.println("login: id " + login.getID() + ", password " + login.getPassword() + ", role " + login.getRole());
		} else {
			System.out.println("login refused, error code " + code);
		}
	}
}
