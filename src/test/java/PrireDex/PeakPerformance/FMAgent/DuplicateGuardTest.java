/*
 * Starts a real agent JVM for FW1 and waits until its output shows it started. A second agent with
 * the same FIDS and config must exit within 30 seconds with the duplicate message while the first
 * keeps running. The first is killed in finally, whatever the outcome.
 */
package PrireDex.PeakPerformance.FMAgent;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Duplicate guard: a second agent with the same FIDS and config stops.
 */
public class DuplicateGuardTest {

	private static Process agent(String p_out) throws Exception {
		// Each agent's stdout and stderr are merged into its own file, which the test reads. The
		// RMI host name is pinned to loopback.
		return new ProcessBuilder("java", "-DFIDS=FW1", "-DCONFIG=config/FMAgentConfig.xml", "-Djava.rmi.server.hostname=127.0.0.1",
				"-cp", "target/classes:target/lib/*", "PrireDex.PeakPerformance.FMAgent.FMAgent").redirectErrorStream(true)
				.redirectOutput(new File(p_out)).start();
	}

	@Test
	public void secondAgentWithSameFidsStops() throws Exception {
		TestEnv.start();
		TestEnv.update("UPDATE FRAMEWORK_MST_PP SET SUPERVISOR_START_YN = 'F'");
		Process l_first = agent("target/agent1.out");
		try {
			// Rereads the whole output file on each poll, for up to 30, until the start line
			// appears.
			assertTrue("the first agent did not start", TestEnv.waitFor(TestEnv.of(() -> new String(Files.readAllBytes(new File("target/agent1.out").toPath()))
					.contains("Started Framework Agent !")), true, 30));

			Process l_second = agent("target/agent2.out");
			assertTrue("the second agent keeps running", l_second.waitFor(30, TimeUnit.SECONDS));
			String l_out = new String(Files.readAllBytes(new File("target/agent2.out").toPath()));
			assertTrue(l_out, l_out.contains("This FMAgent stops because a same FMAgent is already running"));
			assertTrue(l_first.isAlive());
		} finally {
			l_first.destroyForcibly();
		}
	}
}
