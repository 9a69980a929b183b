/*
 * Runs the shared bus tests on the CSS bus. It adds one check: a CSS listener that cannot reach
 * its broker logs the failure and does not print its start line.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import PrireDex.PeakPerformance.CSS.CSSConfiguration;
import PrireDex.PeakPerformance.FMAgent.TestEnv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Bus commands, START requests and status reports over the CSS bus.
 */
public class CssBusTest extends BusTestBase {
	@BeforeClass
	public static void start() throws Exception {
		startOn("CSS", "tcp://127.0.0.1:61616");
	}

	@Test
	public void aListenerWithoutItsBrokerDoesNotSayItStarted() throws Exception {
		File l_settings = new File("target/NoBroker.cfg");
		// A settings file pointing the CSS broker at loopback port 1, where the test expects no
		// broker.
		Files.write(l_settings.toPath(), "broker=tcp://127.0.0.1:1\n".getBytes());
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		PrintStream l_stdout = System.out;
		// the agent's CSS sends, which read the shipped settings again, wait meanwhile
		synchronized (CSSMessageSender.class) {
			CSSConfiguration.getInstance().parse(l_settings.getPath());
			// Stdout is swapped for an auto-flushing buffer, so any start line the listener prints
			// lands in l_out.
			System.setOut(new PrintStream(l_out, true));
			try {
				new CSSMessageListener().initialize("FW1.SERVER");
			} finally {
				System.setOut(l_stdout);
				// In finally, so stdout and the shipped CSS settings are restored even if
				// initialize throws; the agent's later CSS traffic needs the real broker again.
				CSSConfiguration.getInstance().parse("config/CSSConfiguration.cfg");
			}
		}
		assertFalse(l_out.toString().contains("Started CSS Listener"));
		assertTrue(TestEnv.log().contains("Failed to initialize CSSMessageListener"));
	}
}
