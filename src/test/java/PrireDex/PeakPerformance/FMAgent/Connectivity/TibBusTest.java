package PrireDex.PeakPerformance.FMAgent.Connectivity;

import org.junit.BeforeClass;

/**
 * Jobs 6, 7 and 8 over the TIB bus.
 */
public class TibBusTest extends BusTestBase {
	@BeforeClass
	public static void start() throws Exception {
		startOn("TIB", "tcp:127.0.0.1:61616");
	}
}
