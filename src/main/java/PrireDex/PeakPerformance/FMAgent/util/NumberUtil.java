/*
 * Finds the array element nearest a target, or 0 for an empty array.
 */
package PrireDex.PeakPerformance.FMAgent.util;

public class NumberUtil {
	public static long nearNumber(Object[] p_source, long p_target) {
		long near = 0;
	    long min = Long.MAX_VALUE; 
	    
	    for (int i = 0; i < p_source.length; i++) {
	        // Elements must be Long; the strict comparison keeps the first of tied elements.
	        long a = Math.abs((long)(p_source[i]) - p_target);
	        if(min > a){
	            min = a;
	            near = (long)(p_source[i]);
	        }
	    }
	    return near;
	}
}
