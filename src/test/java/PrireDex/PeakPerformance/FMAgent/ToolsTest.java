package PrireDex.PeakPerformance.FMAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LocalJvm, FMAgentClient and NetworkUtil: the three tools, run by their main as the README runs them.
 */
public class ToolsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		// The test starts the members, not the agent.
		TestEnv.update("UPDATE FRAMEWORK_MST_PP SET SUPERVISOR_START_YN = 'F'");
		TestEnv.startMember("FW1_PP1", Collections.emptyMap());
		// a member started by hand, its member flag the last JVM flag
		new ProcessBuilder("java", "-DPP_SUBJECT=FW1.SERVER", "-DPP_DAEMON=" + TestEnv.BROKER_URL, "-DFID=FW1", "-DMID=FW1_PP2", "-cp", "target/classes:target/lib/*",
				"PrireDex.PeakPerformance.Service.PeakPerformanceService").start();
		TestEnv.startAgent();
	}

	/** What the tool printed in the seconds given, after which it is ended if it still runs. */
	private static String run(String p_tool, int p_seconds) throws Exception {
		File l_out = new File("target/" + p_tool + ".out");
		// The JMX user and password are those of TestEnv.JMX_LOGIN.
		Process l_process = new ProcessBuilder("java", "-DJMX_USER=fmagent", "-DJMX_PASSWORD=fmagent-jmx", "-cp", "target/classes:target/lib/*",
				"PrireDex.PeakPerformance.FMAgent." + p_tool)
				.redirectErrorStream(true).redirectOutput(l_out).start();
		// A tool still running at the deadline is ended and waited for, so its output file is
		// complete before it is read.
		if (!l_process.waitFor(p_seconds, TimeUnit.SECONDS)) {
			l_process.destroyForcibly().waitFor();
		}
		return new String(Files.readAllBytes(l_out.toPath()));
	}

	@Test
	public void networkUtilPrintsAddressAndOs() throws Exception {
		// Exactly two lines: the address, then the OS.
		assertEquals("127.0.0.1\nLINUX\n", run("util.NetworkUtil", 10));
	}

	@Test
	public void localJvmPrintsTheMembersAndTheirStatus() throws Exception {
		String l_out = run("LocalJvm", 6);
		assertTrue(l_out, l_out.contains("{FW1:FW1_PP2=STANDBY, FW1:FW1_PP1=STANDBY}"));
	}

	@Test
	public void clientListensToTheAgentsTimer() throws Exception {
		String l_out = run("FMAgentClient", 4);
		// The client prints "..." first; an exception anywhere in its output fails the test.
		assertTrue(l_out, l_out.startsWith("...\n") && !l_out.contains("Exception"));
	}
}
