package PrireDex.PeakPerformance.FMAgent.Connectivity;

import org.junit.BeforeClass;

/**
 * Jobs 6, 7 and 8 over the CSS bus.
 */
public class CssBusTest extends BusTestBase {
	@BeforeClass
	public static void start() throws Exception {
		startOn("CSS", "tcp://127.0.0.1:61616");
	}
}
