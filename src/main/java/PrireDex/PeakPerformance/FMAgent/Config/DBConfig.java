/*
 * Holds the agent's database settings in static fields and hands them to the DAS2 layer. setDBInfo
 * runs parse, which copies the attributes of a DataAccessService XML node into the fields. It then
 * runs initConfig, which builds a DBInfoAttribute from the fields, registers it with DAS2Config
 * and makes it the default database under dasName. initConfig reads whatever the fields hold at
 * that moment, so parse must run first; calling initConfig alone registers the initial values.
 * Errors in either step are logged through FMALog, not thrown.
 */
package PrireDex.PeakPerformance.FMAgent.Config;

import PrireDex.PeakPerformance.DAS2.DBConfig.DAS2Config;
import PrireDex.PeakPerformance.DAS2.DBConfig.DBInfoAttribute;
import PrireDex.PeakPerformance.FMAgent.util.StringUtil;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import org.w3c.dom.Node;

public class DBConfig {
	private static String typeInfo = "oracle.jdbc.OracleDriver";
	public static String serviceInfo = "";
	private static String user = "";
	private static String password = "";
	private static String schemaName = "";
	private static String factoryType = "PrireDex.PeakPerformance.DAS2.DBHandler.Oracle.OracleFactory";
	public static String queryType = "ORACLE";
	public static String queryTypeInfo = "";
	private static int queryTimeout = 0;
	private static String preOpenConnection = "Y";
	private static int jobCacheSize = -1;
	private static int checkInterval = 6000;
	private static int poolMaxSize = 10;
	private static int poolMinSize = 1;
	private static int setTimeOut = 15000;
	private static boolean preloadMetadata = false;
	private static int disconnectTimeInterval = 10000;
	private static int connectionLifeTime = 3600000;
	private static int columLogSize = 30;

	public static String dasName = "AGENT_DAS";

	private static XmlReader xmlReader = new XmlReader();

	/**
	 * A null node skips both steps. Because parse catches its own errors, initConfig still runs
	 * after a failed parse and registers whatever fields were updated by then.
	 */
	public static void setDBInfo(Node p_node) {
		if(p_node != null) {
			parse(p_node);
			initConfig();
		}
	}

	/**
	 * Exceptions are logged, never thrown. FMALog drops them unless its executor already exists,
	 * and FMAConfiguration.parse calls this before it configures the logger.
	 */
	public static void parse(Node p_xmlNode) {
		try {
			if (p_xmlNode != null) {
				// These string settings take getAttribute's result with no fallback, so an
				// attribute absent from the node replaces the initial value, such as the Oracle
				// driver class.
				typeInfo = xmlReader.getAttribute(p_xmlNode, "typeInfo");
				serviceInfo = xmlReader.getAttribute(p_xmlNode, "serviceInfo");
				user = xmlReader.getAttribute(p_xmlNode, "user");
				password = xmlReader.getAttribute(p_xmlNode, "password");
				schemaName = xmlReader.getAttribute(p_xmlNode, "schemaName");
				factoryType = xmlReader.getAttribute(p_xmlNode, "factoryType");

				queryType = xmlReader.getAttribute(p_xmlNode, "queryType");
				queryTypeInfo = xmlReader.getAttribute(p_xmlNode, "queryTypeInfo");
				// A missing queryTimeout keeps its value; a non-numeric one throws here, and every
				// attribute read after this line then stays unparsed.
				queryTimeout = Integer.parseInt(StringUtil.replaceNull(xmlReader.getAttribute(p_xmlNode, "queryTimeout"), String.valueOf(queryTimeout)));
				preOpenConnection = xmlReader.getAttribute(p_xmlNode, "preOpenConnection");

				// The fallback "AGENT_DAS" matches the field's initial value, so a node lacking
				// dasName does not keep a name from an earlier parse.
				dasName = StringUtil.replaceNull(xmlReader.getAttribute(p_xmlNode, "dasName"), "AGENT_DAS");

				// Each field below changes only when replaceNull(value, null) is non-null, so an
				// absent attribute keeps the current value.
				String l_jobCacheSize = xmlReader.getAttribute(p_xmlNode, "jobCacheSize");
				String l_checkInterval = xmlReader.getAttribute(p_xmlNode, "checkInterval");
				String l_poolMaxSize = xmlReader.getAttribute(p_xmlNode, "poolMaxSize");
				String l_poolMinSize = xmlReader.getAttribute(p_xmlNode, "poolMinSize");
				String l_setTimeOut = xmlReader.getAttribute(p_xmlNode, "setTimeOut");
				String l_preloadMetadata = xmlReader.getAttribute(p_xmlNode, "preloadMetadata");
				String l_disconnectTimeInterval = xmlReader.getAttribute(p_xmlNode, "disconnectTimeInterval");
				String l_connectionLifeTime = xmlReader.getAttribute(p_xmlNode, "connectionLifeTime");
				String l_columLogSize = xmlReader.getAttribute(p_xmlNode, "columLogSize");

				if(StringUtil.replaceNull(l_jobCacheSize, null) != null) {
					jobCacheSize = Integer.parseInt(l_jobCacheSize);
				}

				if(StringUtil.replaceNull(l_checkInterval, null) != null) {
					checkInterval = Integer.parseInt(l_checkInterval);
				}

				// With poolMaxSize="ten", parseInt throws and the outer catch ends parse, so
				// poolMaxSize and every field after it keep their old values.
				if(StringUtil.replaceNull(l_poolMaxSize, null) != null) {
					poolMaxSize = Integer.parseInt(l_poolMaxSize);
				}

				if(StringUtil.replaceNull(l_poolMinSize, null) != null) {
					poolMinSize = Integer.parseInt(l_poolMinSize);
				}

				if(StringUtil.replaceNull(l_setTimeOut, null) != null) {
					setTimeOut = Integer.parseInt(l_setTimeOut);
				}

				// Boolean.parseBoolean never throws: only "true", in any letter case, gives true,
				// and "Y" or "yes" give false.
				if(StringUtil.replaceNull(l_preloadMetadata, null) != null) {
					preloadMetadata = Boolean.parseBoolean(l_preloadMetadata);
				}

				if(StringUtil.replaceNull(l_disconnectTimeInterval, null) != null) {
					disconnectTimeInterval = Integer.parseInt(l_disconnectTimeInterval);
				}

				if(StringUtil.replaceNull(l_connectionLifeTime, null) != null) {
					connectionLifeTime = Integer.parseInt(l_connectionLifeTime);
				}

				if(StringUtil.replaceNull(l_columLogSize, null) != null) {
					columLogSize = Integer.parseInt(l_columLogSize);
				}
			}
		}
		catch (Exception e) {
			FMALog.writeToLog("DBConfig", "parse", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	public static void initConfig() {
		DAS2Config.setLoggerName("DAS2");
		DBInfoAttribute dbInfoAttribute = new DBInfoAttribute(dasName, typeInfo, serviceInfo, user, password, true, schemaName, factoryType);
		dbInfoAttribute.setJobCacheSize(jobCacheSize);
		dbInfoAttribute.setCheckInterval(checkInterval);
		dbInfoAttribute.setPoolMaxSize(poolMaxSize);
		dbInfoAttribute.setPoolMinSize(poolMinSize);
		dbInfoAttribute.setTimeOut(setTimeOut);
		dbInfoAttribute.setPreloadMeta(preloadMetadata);
		dbInfoAttribute.setDisconnectTimeInterval(disconnectTimeInterval);
		dbInfoAttribute.setConnectionLifeTime(connectionLifeTime);
		dbInfoAttribute.setColumnLogSize(columLogSize);
		dbInfoAttribute.setQueryTimeout(queryTimeout);

		try {
			// If addConfig throws, setDefaultDB is skipped; either failure is only logged.
			DAS2Config.addConfig(dbInfoAttribute);
			DAS2Config.setDefaultDB(dasName);
		}
		catch (Exception e) {
			FMALog.writeToLog("DBConfig", "initConfig", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}
}
