package PrireDex.PeakPerformance.FMAgent.Connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.TestEnv;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Bus commands, START requests and status reports over the AMQ bus, and the branches of the bus
 * commands.
 */
/* JUnit runs these, in name order, before the tests of the base class */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AmqBusTest extends BusTestBase {
	private static final String BROKER = "tcp://127.0.0.1:61616";

	@BeforeClass
	public static void start() throws Exception {
		startOn("AMQ", BROKER);
	}

	/**
	 * Handles the text as the bus listener would, but on the test's own thread and without a trip
	 * through the broker.
	 */
	private static void onMessage(String p_message) {
		new MessageExecuter().onMessage(p_message);
	}

	@Test
	public void clientSendWaitFindsTheClientChannel() throws Exception {
		// The lowercase id "fw1" still finds FW1's client channel. Nothing replies, so sendWait
		// returns false, but the ping reaches the FW1.CLIENT subscriber.
		assertFalse(MessageSenderClient.sendWait("<ping/>", "fw1"));
		assertNotNull("nothing reached the client subject", TestEnv.next(client, "<ping/>", 5));
	}

	@Test
	public void switchoverAndRoleoverStartOnMessagesAndEndOnTheMembersState() throws Exception {
		onMessage("<service id=\"@MONITOR\"><method><data STATUS=\"SWITCH\" ROLEOVER_YN=\"N\"/></method></service>");
		assertTrue(FMAgent.isON_SWITCHOVER());
		// With ROLEOVER_YN "N", an ALARM whose description reports a takeover failure names the
		// switchover member, here FW1_PP2.
		onMessage(data("ALARM", "FW1_PP2", "DESCRIPTION=\"The PP is changed ACTIVE to DOWN. This is caused by Takeover-Fail\""));
		assertEquals("FW1_PP2", FMAgent.getON_SWITCHOVER_MEMBER_ID());
		// FW1_PP2 runs nowhere, so it is DOWN and the switchover ends at the next check
		assertEquals(false, TestEnv.waitFor(FMAgent::isON_SWITCHOVER, false, 10));

		onMessage("<service id=\"@MONITOR\"><method><data STATUS=\"SWITCH\" ROLEOVER_YN=\"Y\"/></method></service>");
		// With ROLEOVER_YN "Y", a COMPLETETAKEOVER header from FW1_PP1 names the switchover
		// member. The switchover lasts until FW1_PP1 turns ACTIVE; it then ends and the roleover
		// flag is cleared to null.
		onMessage("<header FRAMEWORK_ID=\"FW1\" MEMBER_ID=\"FW1_PP1\"><service id=\"@SYSTEM\"><method id=\"COMPLETETAKEOVER\" reply=\"Y\"/></service></header>");
		assertEquals("FW1_PP1", FMAgent.getON_SWITCHOVER_MEMBER_ID());
		assertTrue(FMAgent.isON_SWITCHOVER());
		assertTrue(MessageSender.sendWait("START_ACTIVE", member("FW1_PP1")));
		assertEquals(false, TestEnv.waitFor(FMAgent::isON_SWITCHOVER, false, 10));
		assertNull(FMAgent.getON_ROLEOVER_YN());
	}

	@Test
	public void unaddressedMessagesChangeNothing() throws Exception {
		// Changing the supervisor name or the supervisor IP addresses the alarm elsewhere, so
		// neither writes a history row.
		onMessage(data("ALARM", "FW1_PP1", "DESCRIPTION=\"other supervisor\"").replace("FW1_SUPERVISOR", "OTHER"));
		onMessage(data("ALARM", "FW1_PP1", "DESCRIPTION=\"other host\"").replace("127.0.0.1", "10.0.0.9"));
		assertEquals("0", TestEnv.query("SELECT COUNT(*) FROM FRAMEWORK_HST_STATUS_PP WHERE MESSAGE LIKE '%other %'"));
		// A FORCESYSTEMDOWN for an unknown member only logs a failure naming the framework and
		// member ids.
		onMessage(data("FORCESYSTEMDOWN", "NOPE", ""));
		assertTrue(TestEnv.log().contains("Failed to ForceSystemDown, beacause not exist [FID : FW1, MID : NOPE]"));
	}

	@Test
	public void withForceSystemDownOnlyAnActiveMemberWithAStandbyStops() throws Exception {
		// A second member on the same bus; once FW1_PP1 is started ACTIVE, FW1_PP2 reports
		// STANDBY.
		Process l_member2 = TestEnv.startMember("FW1_PP2", env("AMQ", BROKER));
		assertTrue(MessageSender.sendWait("START_ACTIVE", member("FW1_PP1")));
		assertEquals("STANDBY", TestEnv.waitFor(() -> member("FW1_PP2").getStatus(), "STANDBY", 20));
		assertEquals("ACTIVE", TestEnv.waitFor(() -> member("FW1_PP1").getStatus(), "ACTIVE", 10));

		// Forcing down the STANDBY member is refused and its process keeps running. Forcing down
		// the ACTIVE one, which has a standby, ends its process, sets DOWN in the database and
		// sends a success message to the client.
		onMessage(data("FORCESYSTEMDOWN", "FW1_PP2", ""));
		assertTrue(TestEnv.log().contains("the PP [FID : FW1, MID : FW1_PP2] does not Active Framework"));
		assertTrue(l_member2.isAlive());

		onMessage(data("FORCESYSTEMDOWN", "FW1_PP1", ""));
		assertTrue("the active member still runs", member1.waitFor(10, TimeUnit.SECONDS));
		assertEquals("DOWN", TestEnv.dbStatus("FW1_PP1"));
		assertNotNull(TestEnv.next(client, "Success to Request ForceSystemDown", 10));

		// the tests of the base class run after these, with FW1_PP1 alone and STANDBY
		l_member2.destroyForcibly().waitFor();
		// member1 is the base class's static field. Reassigning it lets the inherited ALIVE test
		// compare its process id with this new process.
		member1 = TestEnv.startMember("FW1_PP1", env("AMQ", BROKER));
		assertEquals("STANDBY", TestEnv.waitFor(() -> member("FW1_PP1").getStatus(), "STANDBY", 20));
	}
}
