/*
 * Copies the shipped config with its logger elements removed into target/NoLoggerConfig.xml, then
 * parses that copy again in each test after changing database settings through
 * TestEnv.setProperty. Those settings carry over from one test to the next. That is why the
 * methods run in name order and the non-numeric case comes last.
 */
package PrireDex.PeakPerformance.FMAgent.Config;

import static org.junit.Assert.assertEquals;

import PrireDex.PeakPerformance.FMAgent.TestEnv;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The branches of settings parsing that start-up rests on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
	private static final String CONFIG = "target/NoLoggerConfig.xml";

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		String l_config = new String(Files.readAllBytes(new File("config/FMAgentConfig.xml").toPath()));
		// With (?s) the dot also matches line breaks, and the lazy .*? cuts from each "<logger" to
		// the nearest following "/>".
		Files.write(new File(CONFIG).toPath(), l_config.replaceAll("(?s)<logger.*?/>", "").getBytes());
	}

	@Test
	public void a_withoutLoggerNodeTheDefaultLoggerOpens() throws Exception {
		TestEnv.setProperty("MAIL_ENABLE", "N");
		FMAConfiguration.getInstance().parse(CONFIG);
		// With no logger node, parsing falls back to the default logger: directory "/LogDir" and
		// log info "Agent".
		assertEquals("/LogDir", FMALog.getLogConfigInfo().getLogDirectory());
		assertEquals("Agent", FMALog.getLogInfo());
		// mail settings stay unread while MAIL_ENABLE is not Y
		assertEquals("", FMAConfiguration.MAIL_HOST);
		// Without quick settings the interval read here is 10, where AgentStartTest sees 2.
		assertEquals(10, FMAConfiguration.PPMON_INTERVAL);
	}

	@Test
	public void b_mailSettingsLoadWhenEnabled() throws Exception {
		TestEnv.setProperty("MAIL_ENABLE", "Y");
		FMAConfiguration.getInstance().parse(CONFIG);
		assertEquals("127.0.0.1", FMAConfiguration.MAIL_HOST);
		assertEquals("2525", FMAConfiguration.MAIL_PORT);
		assertEquals("fmagent@localhost", FMAConfiguration.MAIL_FROM);
	}

	@Test
	public void c_nonNumericIntervalBecomesZero() throws Exception {
		// Non-numeric interval values parse to 0 instead of failing the whole parse, and PORT is
		// still read as 3000.
		TestEnv.setProperty("CHECK_INTERVAL", "two");
		TestEnv.setProperty("PPMON_INTERVAL", "ten");
		FMAConfiguration.getInstance().parse(CONFIG);
		assertEquals(0, FMAConfiguration.CHECK_INTERVAL);
		assertEquals(0, FMAConfiguration.PPMON_INTERVAL);
		assertEquals(3000, FMAConfiguration.PORT);
	}
}
