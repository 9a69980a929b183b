// Stand-in for the maker's database access library (PrireDex.PeakPerformance.DAS2): one row of a result.
package PrireDex.PeakPerformance.DAS2.DBHandler;

import java.util.Date;
import java.util.HashMap;

public class DBRecord
{
	private final HashMap<String, Object> columns = new HashMap<String, Object>();

	void put(String p_column, Object p_value)
	{
		columns.put(p_column.toUpperCase(), p_value);
	}

	/** Column names match without regard to case; null for SQL NULL. */
	public String getValue(String p_column)
	{
		Object l_value = columns.get(p_column.toUpperCase());
		return l_value == null ? null : l_value.toString();
	}

	public Date getDate(String p_column)
	{
		Object l_value = columns.get(p_column.toUpperCase());
		return l_value instanceof Date ? new Date(((Date) l_value).getTime()) : null;
	}
}
