/*
 * Drives the agent's failover through four cases on framework FW1, with two member processes
 * started through the script and the agent running in this JVM. NAME_ASCENDING matters because
 * each case starts from the state the one before it left. Case a makes FW1_PP2 ACTIVE, b relies on
 * it staying ACTIVE, c ends FW1_PP1, and d starts a new FW1_PP1 beside the still-ACTIVE FW1_PP2.
 * The cases read member state from the agent's framework table and status messages from the
 * FW1.CLIENT subscription.
 */
package PrireDex.PeakPerformance.FMAgent.Failover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Connectivity.MessageSender;
import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.TestEnv;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Failover on real stand-ins: FW1_PP1 starts ACTIVE without a heartbeat, FW1_PP2 STANDBY with one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FailoverTest {
	/**
	 * Queues every text message on FW1.CLIENT. It is opened before startAgent, so messages the
	 * agent sends as it starts are queued too.
	 */
	private static BlockingQueue<String> client;
	private static Process member1;

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		TestEnv.quickSettings();
		// Has no WHERE clause, so it changes every member row.
		TestEnv.update("UPDATE FRAMEWORK_MST_PP SET SUPERVISOR_START_YN = 'F'");
		client = TestEnv.subscribe("FW1.CLIENT");
		member1 = TestEnv.startMember("FW1_PP1", Collections.singletonMap("PP_STATUS", "ACTIVE"));
		TestEnv.startMember("FW1_PP2", Collections.singletonMap("PP_DB", TestEnv.DB_URL));
		// Waits until both status rows have an ACT_DTTS within the last day (SYSDATE - 1). COUNT
		// comes back as text, so the expected value is the string "2". TestEnv.of wraps the
		// checked exception that query throws.
		TestEnv.waitFor(TestEnv.of(() -> TestEnv.query("SELECT COUNT(*) FROM FRAMEWORK_MST_STATUS_PP WHERE ACT_DTTS > SYSDATE - CAST(? AS INTEGER)", 1)), "2", 20);
		TestEnv.startAgent();
	}

	/**
	 * Keys of the agent's table join framework and member ids with a colon, as in "FW1:FW1_PP2".
	 */
	private static FrameworkDef member(String p_mid) {
		return (FrameworkDef) FMAgent.getFrameworkTable().get("FW1:" + p_mid);
	}

	@Test
	public void a_staleActiveHandsActiveToTheNextMemberAndStandsBy() throws Exception {
		// waitFor returns the last value it read, so on a timeout assertEquals shows the status
		// actually reached.
		assertEquals("ACTIVE", TestEnv.waitFor(() -> member("FW1_PP2").getStatus(), "ACTIVE", 30));
		assertEquals("STANDBY", TestEnv.waitFor(() -> member("FW1_PP1").getStatus(), "STANDBY", 10));
		assertNotNull(TestEnv.next(client, "checkDBActDtt, status of framework changed from ACTIVE into STANDBY", 10));
	}

	@Test
	public void b_aSecondActiveStepsDownByThePriorityRule() throws Exception {
		// Puts FW1_PP1 back to ACTIVE while FW1_PP2 is ACTIVE, so the agent sees two ACTIVE
		// members.
		assertTrue(MessageSender.sendWait("START_ACTIVE", member("FW1_PP1")));
		// TOP_PRIORITY keeps the member with the larger priority number, FW1_PP2
		assertNotNull(TestEnv.next(client, "checkActiveDuplication, status of framework changed from ACTIVE into STANDBY", 20));
		assertEquals("STANDBY", TestEnv.waitFor(() -> member("FW1_PP1").getStatus(), "STANDBY", 10));
		assertEquals("ACTIVE", member("FW1_PP2").getStatus());
	}

	@Test
	public void c_aSwitchRowPastTheTakeoverWindowStopsTheLocalMember() throws Exception {
		// Sets status row 31 to SWITCH with an ACT_DTTS one day back. The test then reads the
		// result through dbStatus("FW1_PP1").
		TestEnv.update("UPDATE FRAMEWORK_MST_STATUS_PP SET STATUS = 'SWITCH', ACT_DTTS = SYSDATE - CAST(? AS INTEGER) WHERE FRAMEWORK_RAWID = 31", 1);
		FrameworkDef l_member = member("FW1_PP1");
		l_member.setActChecked(null);
		assertTrue(FailoverController.checkSwitchover(l_member));
		// Process.waitFor with a timeout returns true only when the process has ended, so this
		// checks that the FW1_PP1 JVM exited within 10 s.
		assertTrue("the member still runs", member1.waitFor(10, TimeUnit.SECONDS));
		assertEquals("DOWN", TestEnv.dbStatus("FW1_PP1"));
	}

	@Test
	public void d_withAnotherFreezeTypeTheSecondActiveIsKilled() throws Exception {
		// Changes a static setting in this JVM for every later case. Because d runs last, only it
		// sees DOWN as the freeze type.
		FMAConfiguration.FREEZE_FW_TYPE = "DOWN";
		// Starts a new ACTIVE FW1_PP1 while FW1_PP2 is still ACTIVE from case b.
		Process l_member1 = TestEnv.startMember("FW1_PP1", Collections.singletonMap("PP_STATUS", "ACTIVE"));
		assertNotNull(TestEnv.next(client, "checkActiveDuplication, status of framework changed from ACTIVE into DOWN", 30));
		assertTrue("the second ACTIVE still runs", l_member1.waitFor(10, TimeUnit.SECONDS));
		assertEquals("ACTIVE", member("FW1_PP2").getStatus());
	}
}
