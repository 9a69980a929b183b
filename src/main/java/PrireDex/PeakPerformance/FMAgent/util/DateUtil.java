/*
 * Formats and parses dates with SimpleDateFormat, either through shared preset formatters and
 * pattern strings or through a new formatter built per call from a caller's pattern.
 */
package PrireDex.PeakPerformance.FMAgent.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


public class DateUtil {	
	public static final SimpleDateFormat DATE_FORMAT_MSG_SU = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss SSSSSS");
	public static final SimpleDateFormat DATE_FORMAT_MSG = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss SSS");
	public static final SimpleDateFormat DATE_FORMAT_MSG_TC = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.S");
	public static final SimpleDateFormat DATE_FORMAT_DB = new SimpleDateFormat ("yyyyMMddHHmmssSSS");
	public static final String MSG_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss SSS";
	public static final String LOG_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String DB_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";
	
	public static SimpleDateFormat getDateFormat4Msg() {
		// Returns a copy of the shared message formatter, so pattern or time-zone changes made by
		// the caller do not reach DATE_FORMAT_MSG.
		return (SimpleDateFormat) DATE_FORMAT_MSG.clone();
	}
	
	public static String getDateString(String p_format) {
		// Uses the default locale, unlike the two overloads below, which use the Korean locale.
		SimpleDateFormat formatter = new SimpleDateFormat (p_format);
		return formatter.format(new java.util.Date());
	}
	
	public static String getDateString(Date date, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat (format, Locale.KOREA);
		return formatter.format(date);
	}
	
	public static Date getDate(String p_date, String p_pattern) throws ParseException {
		// A string whose beginning does not match the pattern raises ParseException to the caller.
		SimpleDateFormat l_formatter = new SimpleDateFormat (p_pattern, Locale.KOREA);
		Date l_dt = l_formatter.parse(p_date);
		return l_dt;
	}
	
}
