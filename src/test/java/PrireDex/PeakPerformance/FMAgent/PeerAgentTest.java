package PrireDex.PeakPerformance.FMAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Peer agents: two agents on two addresses, this test's namespace (10.231.0.1) and a peer namespace
 * joined to it by veth (10.231.0.2), sharing the database and broker here.
 */
public class PeerAgentTest {
	/**
	 * The name includes this JVM's PID, so two runs on one host create different namespaces.
	 */
	private static final String PEER = "fma-peer-" + ProcessHandle.current().pid();
	private static final String HERE = "10.231.0.1";
	private static final String THERE = "10.231.0.2";
	private static Process member1;

	/**
	 * Prepends "ip" to the arguments and asserts exit code 0, using the full command text as the
	 * failure message.
	 */
	private static void ip(String... p_args) throws Exception {
		String[] l_command = new String[p_args.length + 1];
		l_command[0] = "ip";
		System.arraycopy(p_args, 0, l_command, 1, p_args.length);
		Process l_process = new ProcessBuilder(l_command).inheritIO().start();
		assertEquals(String.join(" ", l_command), 0, l_process.waitFor());
	}

	@BeforeClass
	public static void start() throws Exception {
		ip("netns", "add", PEER);
		// Creates both ends of the veth pair and moves fmaThere into the namespace in the same
		// call.
		ip("link", "add", "fmaHere", "type", "veth", "peer", "name", "fmaThere", "netns", PEER);
		ip("addr", "add", HERE + "/24", "dev", "fmaHere");
		ip("link", "set", "fmaHere", "up");
		ip("-n", PEER, "addr", "add", THERE + "/24", "dev", "fmaThere");
		ip("-n", PEER, "link", "set", "fmaThere", "up");
		// Loopback in a new namespace starts down.
		ip("-n", PEER, "link", "set", "lo", "up");

		TestEnv.start();
		TestEnv.quickSettings();
		TestEnv.setProperty("DAEMON", "tcp://" + HERE + ":61616");
		// The first update sets every row to HERE; the second then moves FW1_PP2 to THERE, so the
		// order of the two updates matters.
		TestEnv.update("UPDATE FRAMEWORK_MST_PP SET SUPERVISOR_START_YN = 'F', SERVER_IP = ?", HERE);
		TestEnv.update("UPDATE FRAMEWORK_MST_PP SET SERVER_IP = ? WHERE MEMBER_ID = 'FW1_PP2'", THERE);

		String l_db = "jdbc:hsqldb:hsql://" + HERE + ":9001/fmagent";
		Map<String, String> l_env = new HashMap<String, String>();
		l_env.put("PP_DB", l_db);
		l_env.put("PP_DAEMON", "tcp://" + HERE + ":61616");
		l_env.put("PP_STATUS", "ACTIVE");
		member1 = TestEnv.startMember("FW1_PP1", l_env);

		// the peer: its own agent and member FW1_PP2, in the other namespace
		String l_config = new String(Files.readAllBytes(new File("config/FMAgentConfig.xml").toPath()));
		Files.write(new File("target/PeerFMAgentConfig.xml").toPath(),
				l_config.replace("127.0.0.1", HERE).replace("target/log", "target/peer-log").getBytes());
		// The peer agent's process is not kept; stop() ends it through the namespace's PID list.
		new ProcessBuilder("ip", "netns", "exec", PEER, "java", "-DFIDS=FW1", "-DCONFIG=target/PeerFMAgentConfig.xml",
				"-Djava.rmi.server.hostname=" + THERE, "-cp", "target/classes:target/lib/*", "PrireDex.PeakPerformance.FMAgent.FMAgent")
				.redirectErrorStream(true).redirectOutput(new File("target/peer-agent.out")).start();
		ProcessBuilder l_member = new ProcessBuilder("ip", "netns", "exec", PEER, TestEnv.SCRIPT, "FW1", "FW1_PP2").redirectErrorStream(true)
				.redirectOutput(new File("target/peer-member.out"));
		l_member.environment().putAll(l_env);
		// Overrides the PP_STATUS of ACTIVE that was copied from l_env.
		l_member.environment().put("PP_STATUS", "STANDBY");
		l_member.start();

		// Set before startAgent, so this agent's RMI stubs name an address the peer can reach.
		System.setProperty("java.rmi.server.hostname", HERE);
		TestEnv.startAgent();
	}

	@AfterClass
	public static void stop() throws Exception {
		// ip netns pids prints whitespace-separated PIDs. Empty pieces from the split are skipped.
		Process l_pids = new ProcessBuilder("ip", "netns", "pids", PEER).start();
		for (String l_pid : new String(l_pids.getInputStream().readAllBytes()).split("\\s+")) {
			if (!l_pid.isEmpty()) ProcessHandle.of(Long.parseLong(l_pid)).ifPresent(ProcessHandle::destroyForcibly);
		}
		ip("netns", "del", PEER);
	}

	private static String status(String p_mid) {
		return ((FrameworkDef) FMAgent.getFrameworkTable().get("FW1:" + p_mid)).getStatus();
	}

	@Test
	public void peersShareTheirMembersAndHandActiveAcross() throws Exception {
		// the peer's member, as the peer agent reads it, arrives over JMX
		assertEquals("STANDBY", TestEnv.waitFor(() -> status("FW1_PP2"), "STANDBY", 40));
		assertEquals("ACTIVE", status("FW1_PP1"));
		// Both connection tables are keyed by the peer's address.
		assertEquals(true, TestEnv.waitFor(() -> FMAgentClient.getNotiConnTable().containsKey(THERE) && FMAgentClient.getJmxConnTable().containsKey(THERE), true, 20));

		// this host's ACTIVE member fails: the peer agent makes its STANDBY member ACTIVE
		member1.destroyForcibly();
		assertEquals("ACTIVE", TestEnv.waitFor(() -> status("FW1_PP2"), "ACTIVE", 30));
		assertEquals("DOWN", status("FW1_PP1"));
	}

	@Test
	public void aJmxServerWithoutTheAgentsMBeansKeepsNoConnection() throws Exception {
		// A second registry on port 3001. It stays for the rest of this JVM.
		LocateRegistry.createRegistry(3001);
		// Serves a new, empty MBeanServer that holds none of the agent's MBeans.
		JMXConnectorServer l_server = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + HERE + ":3001/jmxrmi"), null,
				MBeanServerFactory.newMBeanServer());
		l_server.start();
		try {
			assertFalse(FMAgentClient.connectNoticeListenner(HERE, 3001));
			assertFalse(FMAgentClient.connectListennerClient(HERE, 3001));
			// Zero connection IDs within 5 s means the client closed every connection it opened.
			// The result is boxed to compare with Integer.valueOf(0).
			assertEquals(Integer.valueOf(0), TestEnv.waitFor(() -> l_server.getConnectionIds().length, 0, 5));
		} finally {
			l_server.stop();
		}
	}
}
