// Stand-in for the maker's utility library (PrireDex.PeakPerformance.Utility): only the members this project calls.
package PrireDex.PeakPerformance.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHandler
{
	/**
	 * Seconds from p_earlier to p_later (later minus earlier).
	 */
	public static long getSecondsBetween(Date p_later, Date p_earlier)
	{
		return (p_later.getTime() - p_earlier.getTime()) / 1000;
	}

	public static String getDateTimeString()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	public static Date getDate(String p_text, String p_pattern) throws Exception
	{
		return new SimpleDateFormat(p_pattern).parse(p_text);
	}
}
