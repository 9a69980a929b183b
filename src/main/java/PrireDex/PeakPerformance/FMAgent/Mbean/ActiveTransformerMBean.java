/*
 * Management interface exposing ActiveTransformer's promotion operation.
 */
package PrireDex.PeakPerformance.FMAgent.Mbean;

public interface ActiveTransformerMBean {
	public boolean transform(String fidmid, String refFidMid); 
}
