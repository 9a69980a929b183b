/*
 * Lazily builds one shared query provider chosen by the configured query type, then returns that
 * same instance on every later call. The method is synchronized, so two callers arriving at once
 * cannot each create a provider.
 */
package PrireDex.PeakPerformance.FMAgent.Database;

import PrireDex.PeakPerformance.FMAgent.Config.DBConfig;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.Utility.StringHandler;

public class DBController
{
	private static IQueryProvider queryProvider = null;

	public static synchronized IQueryProvider initializeProvider()
	{
		try
		{
			if(queryProvider == null)
			{
				String l_queryType = DBConfig.queryType;
				String l_queryTypeInfo = DBConfig.queryTypeInfo;
				
				if(IQueryProvider.QueryType.ORACLE.toString().equalsIgnoreCase(l_queryType))
				{
					queryProvider = new OracleQueryProvider();
				}
				else if(IQueryProvider.QueryType.MSSQL.toString().equalsIgnoreCase(l_queryType))
				{
					queryProvider = new MSSqlQueryProvider();
				}
				else if(IQueryProvider.QueryType.CUSTOM.toString().equalsIgnoreCase(l_queryType))
				{
					// queryTypeInfo holds the class name of a custom provider implementation
					queryProvider = (IQueryProvider)Class.forName(l_queryTypeInfo).newInstance();
				}
				else
				{
					// An unrecognized or null query type falls back to the Oracle provider.
					queryProvider = new OracleQueryProvider();
				}
			}
		}
		catch (Exception e)
		{
			// On any failure the field stays null, so this call returns null and the next call
			// tries again.
			FMALog.writeToLog("FrameworkAgent", "initializeProvider", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
		
		return queryProvider;
	}
}
