// Stand-in for the maker's database access library (PrireDex.PeakPerformance.DAS2) on plain JDBC: one database's settings.
package PrireDex.PeakPerformance.DAS2.DBConfig;

/**
 * typeInfo is the JDBC driver class and serviceInfo the JDBC URL. The pool settings are kept as
 * given; this stand-in opens one connection per DAS2 object.
 */
public class DBInfoAttribute
{
	private final String name;
	private final String typeInfo;
	private final String serviceInfo;
	private final String user;
	private final String password;
	private int queryTimeout = 0;
	private int jobCacheSize;
	private int checkInterval;
	private int poolMaxSize;
	private int poolMinSize;
	private int timeOut;
	private boolean preloadMeta;
	private int disconnectTimeInterval;
	private int connectionLifeTime;
	private int columnLogSize;

	public DBInfoAttribute(String p_name, String p_typeInfo, String p_serviceInfo, String p_user, String p_password,
			boolean p_preOpen, String p_schemaName, String p_factoryType)
	{
		name = p_name;
		typeInfo = p_typeInfo;
		serviceInfo = p_serviceInfo;
		user = p_user;
		password = p_password;
	}

	public String getName() { return name; }
	public String getTypeInfo() { return typeInfo; }
	public String getServiceInfo() { return serviceInfo; }
	public String getUser() { return user; }
	public String getPassword() { return password; }
	public int getQueryTimeout() { return queryTimeout; }

	public void setQueryTimeout(int p_value) { queryTimeout = p_value; }
	public void setJobCacheSize(int p_value) { jobCacheSize = p_value; }
	public void setCheckInterval(int p_value) { checkInterval = p_value; }
	public void setPoolMaxSize(int p_value) { poolMaxSize = p_value; }
	public void setPoolMinSize(int p_value) { poolMinSize = p_value; }
	public void setTimeOut(int p_value) { timeOut = p_value; }
	public void setPreloadMeta(boolean p_value) { preloadMeta = p_value; }
	public void setDisconnectTimeInterval(int p_value) { disconnectTimeInterval = p_value; }
	public void setConnectionLifeTime(int p_value) { connectionLifeTime = p_value; }
	public void setColumnLogSize(int p_value) { columnLogSize = p_value; }
}
