package PrireDex.PeakPerformance.FMAgent.util;

/**
 * One jstat reading: the old generation's use in percent and the count of full GCs so far.
 */
public class FullGCInfo {
	private final double OLD;
	/**
	 * FGC only grows over the JVM's life; the difference of two readings counts the full GCs
	 * between them.
	 */
	private final long FGC;

	public FullGCInfo(double p_old, long p_fgc) {
		OLD = p_old;
		FGC = p_fgc;
	}

	public double getOLD() {
		return OLD;
	}

	public long getFGC() {
		return FGC;
	}
}
