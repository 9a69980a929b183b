/*
 * Starts the test environment with quick settings and sets SUPERVISOR_START_YN to 'F' on every
 * row, since the UPDATE has no WHERE. It then subscribes to FW1.CLIENT and starts the agent once
 * for the whole class. Methods run in name order because they share that one agent. d_ must come
 * last, as it stops the JMX server the earlier tests connect to. The two c_ methods run log first,
 * then port, by their full names.
 */
package PrireDex.PeakPerformance.FMAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Connectivity.MessageSender;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Start-up, status report, logging and shutdown: the agent started as main starts it, with its settings from the database.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgentStartTest {
	private static final String JMX_URL = "service:jmx:rmi:///jndi/rmi://127.0.0.1:3000/jmxrmi";
	private static BlockingQueue<String> client;

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		TestEnv.quickSettings();
		TestEnv.update("UPDATE FRAMEWORK_MST_PP SET SUPERVISOR_START_YN = 'F'");
		// Subscribed before the agent starts, so the queue holds every client message from
		// start-up on, including the first status report.
		client = TestEnv.subscribe("FW1.CLIENT");
		TestEnv.startAgent();
	}

	@Test
	public void a_startUpLoadsSettingsMembersAndOpensJmx() throws Exception {
		// PORT 3000 is also the port in JMX_URL; these values come from the quick settings and the
		// database rows.
		assertEquals(3000, FMAConfiguration.PORT);
		assertEquals(2, FMAConfiguration.PPMON_INTERVAL);
		assertEquals("127.0.0.1", FMAConfiguration.MAIL_HOST);
		assertEquals("FW1_SUPERVISOR", FMAConfiguration.SUPERVISOR_NAME);

		// Member keys have the form framework id, colon, member id, the same form
		// FailoverRulesTest uses to fill the table.
		FrameworkDef l_member = (FrameworkDef) FMAgent.getFrameworkTable().get("FW1:FW1_PP2");
		assertEquals("2", l_member.getPriority());
		assertEquals(TestEnv.SCRIPT, l_member.getShellPath());
		assertEquals(2, FMAgent.getFrameworkTable().size());
		// The server channel is keyed by the framework id, while the client channel has its own
		// key "FW1_CLIENT".
		assertEquals("FW1.SERVER", ((ServerChannel) MessageSender.connectivityMap.get("FW1")).getSubject());
		assertEquals("AMQ", ((ServerChannel) MessageSender.connectivityMap.get("FW1_CLIENT")).getBusType());

		// only a caller with the login of the settings gets in
		assertThrows(SecurityException.class, () -> JMXConnectorFactory.connect(new JMXServiceURL(JMX_URL)));
		// The login map is passed as the connector environment. The bare connect above must fail
		// with SecurityException.
		try (JMXConnector l_connector = JMXConnectorFactory.connect(new JMXServiceURL(JMX_URL), TestEnv.JMX_LOGIN)) {
			MBeanServerConnection l_server = l_connector.getMBeanServerConnection();
			String l_domain = l_server.getDefaultDomain();
			// The three MBeans sit under the server's default domain, each typed by the Mbean
			// package plus its class name and given a name key.
			for (String l_name : new String[] { "ActiveTransformer,name=active_transformer", "Notice,name=notice", "FrameworkInfo,name=framework_info" }) {
				assertTrue(l_name, l_server.isRegistered(new ObjectName(l_domain + ":type=PrireDex.PeakPerformance.FMAgent.Mbean." + l_name)));
			}
			// The timer is looked up under the fixed domain monitorName, not the default domain.
			assertTrue(l_server.isRegistered(new ObjectName("monitorName:name=javax.management.timer.Timer")));
		}
	}

	@Test
	public void b_statusReportListsLocalMembers() throws Exception {
		// Takes the first client message containing PP_STATUS within the limit of 10, or null when
		// none arrives.
		String l_report = TestEnv.next(client, "PP_STATUS", 10);
		assertNotNull("no PP_STATUS on the client subject", l_report);
		assertTrue(l_report, l_report.contains("MEMBER_ID=\"FW1_PP1\"") && l_report.contains("MEMBER_ID=\"FW1_PP2\""));
		assertTrue(l_report, l_report.contains("SUPERVISOR_NAME=\"FW1_SUPERVISOR\""));
	}

	@Test
	public void c_logFollowsConfiguredLevel() throws Exception {
		String l_text = TestEnv.log();
		assertTrue(l_text.contains("[Initialization] Started Framework Agent !"));
		// DEVELOP (30) writes the level-30 failover trace
		assertTrue(l_text.contains("[Failover] failover start"));
	}

	/**
	 * This second agent JVM uses the same settings, so its JMX server cannot bind port 3000. It
	 * must exit with status 1 within 30 seconds; its output goes to target/agent-port.out.
	 */
	@Test
	public void c_portTakenEndsAnotherAgentWithAnError() throws Exception {
		// the agent of this test holds PORT
		Process l_other = new ProcessBuilder("java", "-DFIDS=FW1", "-DCONFIG=config/FMAgentConfig.xml", "-cp", "target/classes:target/lib/*",
				"PrireDex.PeakPerformance.FMAgent.FMAgent").redirectErrorStream(true).redirectOutput(new File("target/agent-port.out")).start();
		assertTrue("the agent keeps running without its JMX server", l_other.waitFor(30, TimeUnit.SECONDS));
		assertEquals(1, l_other.exitValue());
	}

	@Test
	public void d_shutdownHookStopsJmx() throws Exception {
		// Calls the hook's run directly on this thread rather than at JVM exit. While the server
		// still answers, an uncredentialed connect throws SecurityException, which the catch below
		// does not take. Only an IOException, after the server is gone, passes.
		new ShutdownHook().run();
		try (JMXConnector l_connector = JMXConnectorFactory.connect(new JMXServiceURL(JMX_URL))) {
			fail("JMX still answers after the shutdown hook");
		} catch (java.io.IOException e) {
			assertFalse(FMAgent.connectorServer.isActive());
		}
	}
}
