// Stand-in for the maker's database access library (PrireDex.PeakPerformance.DAS2): named query values kept in the order they were put.
package PrireDex.PeakPerformance.DAS2.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class AbstractQueryParameter
{
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public void put(String p_name, Object p_value)
	{
		values.put(p_name, p_value);
	}

	/** The values in the order they were put: DAS2 binds them to the statement's ? in that order. */
	public List<Object> values()
	{
		return new ArrayList<Object>(values.values());
	}
}
