/*
 * Checks SMTPSender's delivery against an in-process SubEthaSMTP server on ports 2525 and 2526.
 * The sink records each arriving message in the shared received list, which the tests read and
 * clear. Both tests change FMAConfiguration's static mail fields and put MAIL_TO, MAIL_USER and
 * MAIL_PORT back in finally blocks.
 */
package PrireDex.PeakPerformance.FMAgent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.TestEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

/**
 * Mail: SMTPSender mails the recipients of the table MAIL_TO names, with CC and BCC, through
 * MAIL_HOST, logging in when MAIL_USER is set. An SMTP sink on loopback receives it.
 */
public class MailTest {
	/**
	 * Synchronized because the server's session threads add entries while the test thread reads
	 * them.
	 */
	private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		FMAConfiguration.getInstance().parse("config/FMAgentConfig.xml");
	}

	private static SMTPServer sink(int p_port, boolean p_auth) {
		// Each entry is the envelope recipient, a space, then the whole message with headers, so
		// startsWith checks the envelope and contains checks headers or body.
		SMTPServer.Builder l_builder = SMTPServer.port(p_port).messageHandler((p_context, p_from, p_to, p_data) -> received.add(p_to + " " + new String(p_data)));
		if (p_auth) {
			// Only user fma with password secret logs in; any other pair throws
			// LoginFailedException, so the server refuses the message.
			l_builder.authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((p_user, p_password, p_context) -> {
				if (!"fma".equals(p_user) || !"secret".equals(p_password)) throw new LoginFailedException();
			})).requireAuth();
		}
		SMTPServer l_server = l_builder.build();
		l_server.start();
		return l_server;
	}

	@Test
	public void mailGoesToTheTableRecipientsWithCcAndBcc() throws Exception {
		SMTPServer l_server = sink(2525, false);
		try {
			// The settings are semicolon-separated, but the Cc header is expected comma-separated:
			// cc1@localhost;cc2@localhost becomes "cc1@localhost, cc2@localhost".
			FMAConfiguration.MAIL_CC = "cc1@localhost;cc2@localhost";
			FMAConfiguration.MAIL_BCC = "bcc@localhost";
			new SMTPSender().sendMessage("", "", "member down");
			assertEquals(1, received.size());
			String l_mail = received.get(0);
			assertTrue(l_mail, l_mail.contains("To: admin@localhost") && l_mail.contains("member down"));
			assertTrue(l_mail.contains("Cc: cc1@localhost, cc2@localhost"));
			// the sink names the envelope's last recipient: the BCC, which no header shows
			assertTrue(l_mail.startsWith("bcc@localhost ") && !l_mail.contains("Bcc"));

			// MAIL_TO names another table of recipients
			received.clear();
			// Cleared so that the envelope's last recipient is the table's address rather than a
			// CC or BCC one.
			FMAConfiguration.MAIL_CC = "";
			FMAConfiguration.MAIL_BCC = "";
			TestEnv.update("CREATE TABLE OPS_MAIL (EMAIL_ADDRESS VARCHAR(100))");
			TestEnv.update("INSERT INTO OPS_MAIL VALUES (?)", "ops@localhost");
			FMAConfiguration.MAIL_TO = "OPS_MAIL";
			new SMTPSender().sendMessage("", "", "member down");
			assertEquals(1, received.size());
			assertTrue(received.get(0).startsWith("ops@localhost "));
		} finally {
			FMAConfiguration.MAIL_TO = "";
			l_server.stop();
		}
	}

	@Test
	public void withAUserTheSenderLogsIn() throws Exception {
		SMTPServer l_server = sink(2526, true);
		received.clear();
		try {
			FMAConfiguration.MAIL_PORT = "2526";
			FMAConfiguration.MAIL_USER = "fma";
			FMAConfiguration.MAIL_PASSWORD = "secret";
			new SMTPSender().sendMessage("someone@localhost", "", "logged in");
			assertEquals(1, received.size());
			assertTrue(received.get(0).startsWith("someone@localhost "));

			received.clear();
			FMAConfiguration.MAIL_PASSWORD = "wrong";
			// The test expects sendMessage to return without throwing when the login is refused,
			// and nothing to arrive.
			new SMTPSender().sendMessage("someone@localhost", "", "refused");
			assertEquals(0, received.size());
		} finally {
			// MAIL_PORT goes back to 2525, which the first test's sink uses without setting the
			// port.
			FMAConfiguration.MAIL_USER = "";
			FMAConfiguration.MAIL_PORT = "2525";
			l_server.stop();
		}
	}
}
