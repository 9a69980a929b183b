// Stand-in for the maker's database access library (PrireDex.PeakPerformance.DAS2): the registry of named databases.
package PrireDex.PeakPerformance.DAS2.DBConfig;

import java.util.Hashtable;

public class DAS2Config
{
	private static final Hashtable<String, DBInfoAttribute> configs = new Hashtable<String, DBInfoAttribute>();
	private static String defaultDB = null;
	private static String loggerName = null;

	public static void setLoggerName(String p_name)
	{
		loggerName = p_name;
	}

	public static void addConfig(DBInfoAttribute p_attribute) throws Exception
	{
		if (p_attribute.getServiceInfo() == null) throw new Exception("DAS2Config: no JDBC URL for " + p_attribute.getName());
		Class.forName(p_attribute.getTypeInfo());
		configs.put(p_attribute.getName(), p_attribute);
	}

	public static void setDefaultDB(String p_name)
	{
		defaultDB = p_name;
	}

	public static DBInfoAttribute getConfig(String p_name)
	{
		return configs.get(p_name == null ? defaultDB : p_name);
	}
}
