package PrireDex.PeakPerformance.FMAgent.Connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.TestEnv;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;

/**
 * Bus commands, START requests and status reports over one bus: the channels in the database name it, the framework stand-in and
 * the client subscriber use it, and the agent runs as main starts it.
 */
public abstract class BusTestBase {
	/**
	 * Shared by the subclass's tests and reset by each subclass's startOn.
	 */
	static BlockingQueue<String> client;
	static Process member1;

	/** Points both channels and member FW1_PP1 at the bus, then starts the agent. */
	static void startOn(String p_bus, String p_daemon) throws Exception {
		TestEnv.start();
		TestEnv.quickSettings();
		// no promotion of an all-STANDBY framework while these tests run
		TestEnv.setProperty("ADD_INTERVAL", "600");
		TestEnv.update("UPDATE FRAMEWORK_MST_PP SET SUPERVISOR_START_YN = 'F'");
		// Set before the agent starts, so the channels it reads at start-up name this bus.
		TestEnv.setProperty("BUS_TYPE", p_bus);
		TestEnv.setProperty("DAEMON", p_daemon);
		client = TestEnv.subscribe("FW1.CLIENT");
		// The member gets the same bus through its environment.
		member1 = TestEnv.startMember("FW1_PP1", env(p_bus, p_daemon));
		TestEnv.startAgent();
		// Every test of the base class starts from FW1_PP1 STANDBY.
		assertEquals("STANDBY", TestEnv.waitFor(() -> member("FW1_PP1").getStatus(), "STANDBY", 20));
	}

	static Map<String, String> env(String p_bus, String p_daemon) {
		Map<String, String> l_env = new HashMap<String, String>();
		l_env.put("PP_BUS", p_bus);
		l_env.put("PP_DAEMON", p_daemon);
		return l_env;
	}

	/**
	 * Null when the agent has no such member.
	 */
	static FrameworkDef member(String p_mid) {
		return (FrameworkDef) FMAgent.getFrameworkTable().get("FW1:" + p_mid);
	}

	static String data(String p_method, String p_mid, String p_attributes) {
		// The supervisor name and IP match this agent's; AmqBusTest swaps them to send unaddressed
		// messages.
		return "<service id=\"@MONITOR\" source=\"PP\" target=\"SUPERVISOR\"><method id=\"" + p_method + "\"><data FRAMEWORK_ID=\"FW1\" MEMBER_ID=\""
				+ p_mid + "\" SUPERVISOR_NAME=\"FW1_SUPERVISOR\" SUPERVISOR_IP=\"127.0.0.1\" " + p_attributes + "/></method></service>";
	}

	@Test
	public void startRequestsAreAnsweredByTheMember() throws Exception {
		assertTrue(MessageSender.sendWait("START_ACTIVE", member("FW1_PP1")));
		assertEquals("ACTIVE", TestEnv.waitFor(() -> member("FW1_PP1").getStatus(), "ACTIVE", 10));
		// Ends STANDBY again, the state the next test expects.
		assertTrue(MessageSender.sendWait("START_STANDBY", member("FW1_PP1")));
		assertEquals("STANDBY", TestEnv.waitFor(() -> member("FW1_PP1").getStatus(), "STANDBY", 10));
		// no member runs to answer FW1_PP2: the wait times out
		assertFalse(MessageSender.sendWait("START_ACTIVE", member("FW1_PP2")));
	}

	@Test
	public void aliveAndAlarmReachTheAgentAndTheReportShowsThem() throws Exception {
		// The ALIVE figures travel on the server channel FW1.
		MessageSender.send(data("ALIVE", "FW1_PP1", "STATUS=\"RUN\" VM_SIZE=\"128\""), "FW1");
		// the alive time is the last thing that ALIVE sets
		assertTrue(TestEnv.waitFor(() -> member("FW1_PP1").getAliveTime() != null, true, 10));
		assertEquals("128", member("FW1_PP1").getVmSize());
		// The process id is the real pid of the started member.
		assertEquals(String.valueOf(member1.pid()), member("FW1_PP1").getProcessID());
		// Only a report sent after the ALIVE carries VM_SIZE 128.
		String l_report = TestEnv.next(client, "VM_SIZE=\"128\"", 10);
		assertNotNull("no PP_STATUS with the ALIVE figures", l_report);
		assertTrue(l_report, l_report.contains("STATUS=\"RUN\""));

		MessageSender.send(data("ALARM", "FW1_PP1", "DESCRIPTION=\"disk full\""), "FW1");
		assertEquals("1", TestEnv.waitFor(TestEnv.of(() -> TestEnv.query("SELECT COUNT(*) FROM FRAMEWORK_HST_STATUS_PP WHERE MESSAGE LIKE '%disk full%'")), "1", 10));
	}
}
