/*
 * Management interface exposing FrameworkInfo's query for this host's framework records.
 */
package PrireDex.PeakPerformance.FMAgent.Mbean;

public interface FrameworkInfoMBean {

	public Object getFrameworks(String str);
}
