/*
 * Runs the full-GC failover end to end in one method: the database, the broker, an SMTP sink on
 * port 2525, two members and the agent all start inside the test. The test sends an ALIVE message
 * to set off the watchdog. It passes when FW1_PP1's process exits, FW1_PP2 becomes ACTIVE, the
 * database marks FW1_PP1 DOWN, a .hprof file appears in target/heapdump, and exactly one mail
 * names FW1,FW1_PP1.
 */
package PrireDex.PeakPerformance.FMAgent.Failover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import PrireDex.PeakPerformance.FMAgent.Connectivity.MessageSender;
import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.TestEnv;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.subethamail.smtp.server.SMTPServer;

/**
 * Full-GC watchdog: an ACTIVE member past the full-GC limits is dumped, hands ACTIVE to the next STANDBY, is
 * stopped, and the recipients are mailed.
 */
public class GcWatchdogTest {

	private static FrameworkDef member(String p_mid) {
		return (FrameworkDef) FMAgent.getFrameworkTable().get("FW1:" + p_mid);
	}

	@Test
	public void fullGcsPastTheLimitFailOverAndMail() throws Exception {
		// Synchronized because the SMTP server's handler adds mails on its own threads while the
		// test thread reads the size.
		final List<String> l_mails = Collections.synchronizedList(new ArrayList<String>());
		// Started before TestEnv.start and the agent, so any mail the agent sends is captured.
		SMTPServer l_sink = SMTPServer.port(2525).messageHandler((p_context, p_from, p_to, p_data) -> l_mails.add(new String(p_data))).build();
		l_sink.start();
		TestEnv.start();
		TestEnv.quickSettings();
		TestEnv.update("UPDATE FRAMEWORK_MST_PP SET SUPERVISOR_START_YN = 'F'");
		// every reading counts: no old-generation floor and no full GC needed
		TestEnv.setProperty("GC_MEMORY", "0");
		TestEnv.setProperty("GC_COUNT", "0");
		Map<String, String> l_active = new HashMap<String, String>();
		l_active.put("PP_DB", TestEnv.DB_URL);
		l_active.put("PP_STATUS", "ACTIVE");
		Process l_member1 = TestEnv.startMember("FW1_PP1", l_active);
		TestEnv.startMember("FW1_PP2", Collections.singletonMap("PP_DB", TestEnv.DB_URL));
		TestEnv.startAgent();
		// FW1_PP2 showing STANDBY in the agent's table means the agent has loaded the members
		// before the ALIVE is sent.
		assertEquals("STANDBY", TestEnv.waitFor(() -> member("FW1_PP2").getStatus(), "STANDBY", 20));

		// the watchdog reads the PID that an ALIVE message records
		MessageSender.send("<service id=\"@MONITOR\"><method id=\"ALIVE\"><data FRAMEWORK_ID=\"FW1\" MEMBER_ID=\"FW1_PP1\" SUPERVISOR_NAME=\"FW1_SUPERVISOR\" "
				+ "SUPERVISOR_IP=\"127.0.0.1\" STATUS=\"RUN\"/></method></service>", "FW1");
		// A true result means FW1_PP1's JVM ended within 30 s.
		assertTrue("the member still runs", l_member1.waitFor(30, TimeUnit.SECONDS));
		assertEquals("ACTIVE", TestEnv.waitFor(() -> member("FW1_PP2").getStatus(), "ACTIVE", 10));
		assertEquals("DOWN", TestEnv.dbStatus("FW1_PP1"));
		String[] l_dumps = new File("target/heapdump").list();
		// File.list returns null when the directory does not exist, so that check comes first.
		// Only the first entry is checked for the .hprof suffix.
		assertTrue("no heap dump", l_dumps != null && l_dumps.length > 0 && l_dumps[0].endsWith(".hprof"));
		// Waits for a size of exactly one. If a second mail arrives first, the supplier stays
		// false and the wait times out.
		assertEquals(true, TestEnv.waitFor(() -> l_mails.size() == 1, true, 10));
		// The mail text is passed as the assertion message, so a failure prints the whole mail.
		assertTrue(l_mails.get(0), l_mails.get(0).contains("Failover occurs due to FullGC(FID,MID) : FW1,FW1_PP1"));
		l_sink.stop();
	}
}
