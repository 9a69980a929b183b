// Stand-in for the maker's utility library (PrireDex.PeakPerformance.Utility): only the members this project calls.
package PrireDex.PeakPerformance.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringHandler
{
	public static String getStackTrace(Throwable p_ex)
	{
		if (p_ex == null) return "";
		StringWriter l_writer = new StringWriter();
		p_ex.printStackTrace(new PrintWriter(l_writer));
		return l_writer.toString();
	}

	/**
	 * Puts args[i] where {i} stands; no other syntax, so quotes stay as they are.
	 */
	public static String format(String p_pattern, String[] p_args)
	{
		String l_result = p_pattern;
		for (int i = 0; p_args != null && i < p_args.length; i++)
		{
			l_result = l_result.replace("{" + i + "}", String.valueOf(p_args[i]));
		}
		return l_result;
	}
}
