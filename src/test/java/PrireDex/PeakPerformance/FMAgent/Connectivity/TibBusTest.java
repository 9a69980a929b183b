package PrireDex.PeakPerformance.FMAgent.Connectivity;

import org.junit.BeforeClass;

/**
 * Bus commands, START requests and status reports over the TIB bus.
 */
public class TibBusTest extends BusTestBase {
	@BeforeClass
	public static void start() throws Exception {
		// The Rendezvous daemon is written "tcp:host:port", without slashes.
		startOn("TIB", "tcp:127.0.0.1:61616");
	}
}
