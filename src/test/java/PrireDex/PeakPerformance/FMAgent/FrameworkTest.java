/*
 * Runs eight ordered cases (a to h) on FW1, where the agent itself starts FW1_PP1 through its
 * script. start() seeds four rows in each of two history tables, subscribes to FW1.CLIENT, starts
 * the agent, and attaches a JMX listener that fills notices. Later cases depend on earlier ones:
 * b's promotion, c's stop of FW1_PP1 and start of FW1_PP2, and d's stop of FW1_PP2. Cases e and f
 * then read the database state those left behind.
 */
package PrireDex.PeakPerformance.FMAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import PrireDex.PeakPerformance.FMAgent.Command.CommandExecutor;
import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Mbean.NoticeAttributeChange;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Local monitoring, auto-start, stop, DB status upkeep and history purge, and the hand-over of a
 * DOWN captain, on framework stand-ins started through their SHELL_PATH script.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrameworkTest {
	private static BlockingQueue<String> client;
	/**
	 * Filled by the JMX listener registered in start(). It is never cleared, so case b drains it
	 * until it finds the ACTIVE change.
	 */
	private static final BlockingQueue<NoticeAttributeChange> notices = new LinkedBlockingQueue<NoticeAttributeChange>();

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		TestEnv.quickSettings();
		// With three of the four rows aged ten days and a purge count of 2, each table keeps one
		// old row and the recent one. Case f checks these counts.
		TestEnv.setProperty("HISTORY_PURGE_COUNT", "2");
		for (int i = 1; i <= 4; i++) {
			// three rows older than HISTORY_MAINTENANCE_DAY (7), one recent
			int l_age = i < 4 ? 10 : 1;
			TestEnv.update("INSERT INTO MONITORING_HST_PP (RAWID, ACT_DTTS) VALUES (?, SYSDATE - CAST(? AS INTEGER))", i, l_age);
			TestEnv.update("INSERT INTO FRAMEWORK_HST_STATUS_PP (RAWID, ACT_DTTS, MESSAGE) VALUES (?, SYSDATE - CAST(? AS INTEGER), 'old')", 1000 + i, l_age);
		}
		client = TestEnv.subscribe("FW1.CLIENT");
		TestEnv.startAgent();
		// Connects to the agent's JMX endpoint on port 3000 with the shipped credentials.
		MBeanServerConnection l_server = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:3000/jmxrmi"), TestEnv.JMX_LOGIN)
				.getMBeanServerConnection();
		// The listener casts every notification to NoticeAttributeChange, so a notification of any
		// other class throws inside the listener.
		l_server.addNotificationListener(new ObjectName(l_server.getDefaultDomain() + ":type=PrireDex.PeakPerformance.FMAgent.Mbean.Notice,name=notice"),
				(p_notification, p_handback) -> notices.add((NoticeAttributeChange) p_notification), null, null);
	}

	private static FrameworkDef member(String p_mid) {
		return (FrameworkDef) FMAgent.getFrameworkTable().get("FW1:" + p_mid);
	}

	/**
	 * Reads the PID column of the member's status row by joining on FRAMEWORK_RAWID = RAWID. It
	 * returns null when no row matches.
	 */
	private static String pid(String p_mid) throws Exception {
		return TestEnv.query("SELECT S.PID FROM FRAMEWORK_MST_STATUS_PP S, FRAMEWORK_MST_PP F WHERE S.FRAMEWORK_RAWID = F.RAWID AND F.MEMBER_ID = ?", p_mid);
	}

	private static boolean running(String p_pid) {
		// ProcessHandle.of is empty when no process has that PID, so a PID that has ended gives
		// false. A null PID makes parseLong throw.
		return ProcessHandle.of(Long.parseLong(p_pid)).map(ProcessHandle::isAlive).orElse(false);
	}

	@Test
	public void a_autoStartRunsTheScriptOfTheTopMember() throws Exception {
		assertEquals("ACTIVE", TestEnv.dbStatus("FW1_PP1"));
		// The trailing space in "-DMID=FW1_PP1 " keeps a longer member id such as FW1_PP12 from
		// matching.
		assertTrue(ProcessHandle.of(Long.parseLong(pid("FW1_PP1"))).get().info().commandLine().get().contains("-DMID=FW1_PP1 "));
		assertEquals("DOWN", TestEnv.dbStatus("FW1_PP2"));
	}

	@Test
	public void b_monitoringReportsEachChangeAndAllStandbyPromotesTheTop() throws Exception {
		// next consumes queued messages up to the first match, so the ACTIVE message must arrive
		// after the STANDBY one.
		assertNotNull(TestEnv.next(client, "The local PP dose change to [STANDBY]", 10));
		assertEquals("1", TestEnv.query("SELECT COUNT(*) FROM FRAMEWORK_HST_STATUS_PP WHERE MESSAGE LIKE '%[STANDBY]%'"));
		// FW1_PP2 is DOWN, so FW1_PP1 is the top of an all-STANDBY framework
		assertNotNull(TestEnv.next(client, "The local PP dose change to [ACTIVE]", 15));
		NoticeAttributeChange l_notice;
		// Each notice carries a copy of the framework table. The loop skips notices from earlier
		// changes and fails if 10 s pass with no notice at all.
		do {
			l_notice = notices.poll(10, TimeUnit.SECONDS);
			assertNotNull("no notice of the change", l_notice);
		} while (!"ACTIVE".equals(((FrameworkDef) l_notice.getFrameworkTable().get("FW1:FW1_PP1")).getStatus()));
		assertEquals("127.0.0.1", l_notice.getSendIp());
	}

	@Test
	public void c_stopKillsTheMemberAndTheDownCaptainHandsOver() throws Exception {
		Process l_member2 = TestEnv.startMember("FW1_PP2", Collections.emptyMap());
		assertEquals("STANDBY", TestEnv.waitFor(() -> member("FW1_PP2").getStatus(), "STANDBY", 20));
		// FW1_PP1 must be captain before it is stopped, so that the hand-over checked below comes
		// from a DOWN captain.
		assertEquals(true, TestEnv.waitFor(() -> member("FW1_PP1").getCaptain(), true, 10));
		// The PID is read before the stop, while the status row still holds it.
		String l_pid = pid("FW1_PP1");

		assertTrue(CommandExecutor.stopProess(member("FW1_PP1")));
		assertEquals(false, TestEnv.waitFor(() -> running(l_pid), false, 10));
		assertEquals("DOWN", TestEnv.dbStatus("FW1_PP1"));
		assertEquals("ACTIVE", TestEnv.waitFor(() -> member("FW1_PP2").getStatus(), "ACTIVE", 20));
		// FW1_PP2 records FW1:FW1_PP1 as the member it took over from.
		assertEquals("FW1:FW1_PP1", member("FW1_PP2").getRefFidMid());
		assertTrue(l_member2.isAlive());

		// FW1_PP2 is up, so the auto-start leaves the DOWN FW1_PP1 alone
		assertEquals("DOWN", TestEnv.waitFor(() -> member("FW1_PP1").getStatus(), "DOWN", 10));
		// A null process ID afterwards means the auto-start launched no FW1_PP1.
		new FMAgent().autoStartFrameworks();
		assertEquals(null, CommandExecutor.getProcessID("FW1", "FW1_PP1"));
	}

	@Test
	public void d_killType3DumpsThreadsBeforeTheKillAndAMissingPidStopsNothing() throws Exception {
		// Static setting that stays in effect for every later case in this JVM.
		FMAConfiguration.KILL_TYPE = 3;
		assertTrue(CommandExecutor.stopProess(member("FW1_PP2")));
		assertEquals(false, TestEnv.waitFor(TestEnv.of(() -> CommandExecutor.getProcessID("FW1", "FW1_PP2") != null), false, 10));
		// The thread dump lands in the member's output, which startMember redirected to
		// target/<member>.out.
		assertTrue(new String(Files.readAllBytes(new File("target/FW1_PP2.out").toPath())).contains("Full thread dump"));
		// FW1_PP2 has no process left, so this second stop finds no PID and returns false.
		assertFalse(CommandExecutor.stopProess(member("FW1_PP2")));
	}

	@Test
	public void e_aMemberWithoutJvmIsMarkedDownInTheDb() throws Exception {
		// Claims STANDBY for row 31 although FW1_PP1 has had no JVM since case c. The agent is
		// expected to rewrite it to DOWN within 15 s.
		TestEnv.update("UPDATE FRAMEWORK_MST_STATUS_PP SET STATUS = 'STANDBY' WHERE FRAMEWORK_RAWID = 31");
		assertEquals("DOWN", TestEnv.waitFor(TestEnv.of(() -> TestEnv.dbStatus("FW1_PP1")), "DOWN", 15));
	}

	@Test
	public void f_purgeDeletesOldHistoryAtMostThePurgeCount() throws Exception {
		// Worked numbers: each table had 4 seeded rows, 3 of them old. A purge of at most 2 leaves
		// 2 rows, 1 of them old. Status history is counted by MESSAGE = 'old' because the agent
		// adds rows of its own.
		assertEquals("2", TestEnv.query("SELECT COUNT(*) FROM MONITORING_HST_PP"));
		assertEquals("1", TestEnv.query("SELECT COUNT(*) FROM MONITORING_HST_PP WHERE ACT_DTTS < SYSDATE - 7"));
		assertEquals("2", TestEnv.query("SELECT COUNT(*) FROM FRAMEWORK_HST_STATUS_PP WHERE MESSAGE = 'old'"));
	}

	@Test
	public void g_aShellPathWithoutSlashOrFileStartsNothing() throws Exception {
		FrameworkDef l_member = member("FW1_PP2");
		String l_path = l_member.getShellPath();
		try {
			// Tries a bare name without a slash, then an absolute path to a file that does not
			// exist. finally restores the real path even if a call throws.
			l_member.setShellPath("startPP.sh");
			CommandExecutor.autoStartFramework(l_member);
			l_member.setShellPath("/nowhere/startPP.sh");
			CommandExecutor.autoStartFramework(l_member);
		} finally {
			l_member.setShellPath(l_path);
		}
		String l_log = TestEnv.log();
		assertTrue(l_log.contains("SHELL_PATH : startPP.sh"));
		assertTrue(l_log.contains("SHELL_PATH : /nowhere/startPP.sh"));
		assertEquals(null, CommandExecutor.getProcessID("FW1", "FW1_PP2"));
	}

	@Test
	public void h_aPidLookupTakesNoMemberWhoseIdOnlyEndsLikeTheSearchedOne() throws Exception {
		// a process of FW1 whose command line ends with its member flag
		Process l_other = new ProcessBuilder("bash", "-c", "sleep 60; :", "-DFID=FW1", "-DMID=12").start();
		try {
			String l_pid = String.valueOf(l_other.pid());
			assertEquals(l_pid, TestEnv.waitFor(TestEnv.of(() -> CommandExecutor.getProcessID("FW1", "12")), l_pid, 5));
			// "2" is the last character of "-DMID=12", but the lookup must not treat FW1 member 2
			// as found.
			assertEquals(null, CommandExecutor.getProcessID("FW1", "2"));
		} finally {
			l_other.destroyForcibly();
		}
	}
}
