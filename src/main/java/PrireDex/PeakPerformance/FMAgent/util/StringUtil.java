/*
 * Helpers for blank-string checks and for extracting a host part from connection text.
 */
package PrireDex.PeakPerformance.FMAgent.util;

public class StringUtil {
	
	public static String replaceNull(String p_source, String p_replace) {
		String l_result = "";
		// Null, blank and the literal text null all count as missing.
		if (p_source == null || p_source.trim().equals("") || p_source.trim().equals("null")) {
			l_result = p_replace;
		} else {
			l_result = p_source;
		}
		return l_result;
	}
	
	public static String parseConnectedIp(String p_source) {
		String result = null;
		
        String[] array = p_source.split(" ");
        int startInx = array[0].contains("//") ? array[0].indexOf("//") + 2 : 0;
        int endInx = array[0].length();
        result = array[0].substring(startInx, endInx);

		return result;
	}

}
