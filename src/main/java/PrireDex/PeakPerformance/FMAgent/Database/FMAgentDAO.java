/*
 * Reads framework definitions, server and client channel properties, supervisor settings and
 * property tables from the database through DAS2, writes status and alarm history rows, and purges
 * old history. Each query method builds its own DAS2 on DBConfig.dasName, runs one named job and
 * closes it in finally; exceptions are logged rather than thrown, so callers get empty, null or
 * zero results. The static dbShutdown flag and dbShutdownDate are shared by every instance:
 * databaseDown raises the flag when error text matches known connection failures, and
 * databaseAlive clears it and stamps the date. loadFailoverSupervisor copies settings into
 * FMAConfiguration statics that the purge methods read later, so it must run first for database
 * values to take effect.
 */
package PrireDex.PeakPerformance.FMAgent.Database;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.AbstractQueryParameter;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.FMAgent.Config.DBConfig;
import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.ServerChannel;
import PrireDex.PeakPerformance.FMAgent.util.NetworkUtil;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class FMAgentDAO {

	/**
	 * Shared by all instances. Within this class it is raised only by databaseDown and cleared
	 * only by databaseAlive.
	 */
	public static boolean dbShutdown = false;
	/**
	 * Set here only by databaseAlive when the flag goes from true to false, so it holds when the
	 * database was last seen back, not when it went down.
	 */
	public static Date dbShutdownDate = null;

	public static boolean isDbShutdown() {
		return dbShutdown;
	}

	/**
	 * Synchronized on the class, as is setDbShutdownDate, so the two setters never run at the same
	 * time.
	 */
	public synchronized static void setDbShutdown(boolean dbShutdown) {
		FMAgentDAO.dbShutdown = dbShutdown;
	}

	public static Date getDbShutdownDate() {
		return dbShutdownDate;
	}

	public synchronized static void setDbShutdownDate(Date dbShutdownDate) {
		FMAgentDAO.dbShutdownDate = dbShutdownDate;
	}
	
	/**
	 * The loaders take a raw Hashtable and store ServerChannel values in this map, keyed by
	 * framework id for server rows and by upper-cased id plus "_CLIENT" for client rows. These
	 * keys do not collide with the "id:member" keys that initializeMap uses.
	 */
	public void initializeChannelInfo(Hashtable<String, FrameworkDef> frameMap){
		try{
			String fids = FMAConfiguration.FIDS;
			
			if(fids != null){
				// Entries are not trimmed: FIDS "A,B" gives 'A','B', while "A, B" gives 'A',' B'.
				String[] fidArray = fids.split(",");
				
				String fidStatement = "";
				for(int i = 0; i < fidArray.length; i++){
					if(fidStatement.equals("")){
						fidStatement = "'" + fidArray[i] + "'";
					}else{
						fidStatement += ",'" + fidArray[i] + "'";
					}
				}
				
				IQueryProvider queryProvider = DBController.initializeProvider();
				// The id list is placed into the SQL text itself, so both loads pass null as the
				// bind parameter.
				String server_sql = queryProvider.getFrameworkSubjectBustype(fidStatement);
				String client_sql = queryProvider.getFrameworkSubjectBustypeClient(fidStatement);
				
				loadServerChannelInfo("QUERY_FRAMEWORK_SERVER_CHANNEL_INFO", server_sql, null, frameMap);
				loadClientChannelInfo("QUERY_FRAMEWORK_CLIENT_CHANNEL_INFO", client_sql, null, frameMap);
			}
			else{
				FMALog.writeToLog("FMAgentDAO", "initializeChannelInfo", "ERROR", "Not found FIDS in VM arguments ", (short) 10);
			}
			
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "initializeChannelInfo", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	/**
	 * Each row carries one property, and rows for the same framework accumulate on one
	 * ServerChannel. Property names outside the five handled are ignored. A null PROPERTY_NAME
	 * throws at equals, which ends the loop; channels filled before that row stay in the map.
	 */
	private void loadServerChannelInfo(String l_job, String l_sql, AbstractQueryParameter l_param,Hashtable frameMap) {
		DAS2 l_das = null;
		
		try {
			l_das = new DAS2(DBConfig.dasName);
			l_das.select(l_job, l_sql, l_param);
			
			DBRecord l_record = null;
			
			while (l_das.next(l_job)) {
				l_record = l_das.getRecord(l_job);
				
				String framework_id = l_record.getValue("FRAMEWORK_ID");
				String property_value = l_record.getValue("PROPERTY_VALUE");
				String property_name = l_record.getValue("PROPERTY_NAME");
				
				// Uses FRAMEWORK_ID exactly as stored, unlike the client loader, which upper-cases
				// it.
				ServerChannel serverChannel = (ServerChannel)frameMap.get(framework_id);
				
				if(serverChannel == null){
					serverChannel = new ServerChannel();
					frameMap.put(framework_id,serverChannel);
				}
				
				if(property_name.equals("BUS_TYPE"))
					serverChannel.setBusType(property_value);
				else if(property_name.equals("SUBJECT"))
					serverChannel.setSubject(property_value);
				else if(property_name.equals("SERVICE"))
					serverChannel.setService(property_value);
				else if(property_name.equals("NETWORK"))
					serverChannel.setNetwork(property_value);
				else if(property_name.equals("DAEMON")){
					serverChannel.setDaemon(property_value);
				}
			}
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "loadServerChannelInfo", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}
	
	/**
	 * Same accumulation as loadServerChannelInfo, but the key is normalised first. For example,
	 * FRAMEWORK_ID "abc" becomes key "ABC_CLIENT". A null FRAMEWORK_ID throws at toUpperCase and
	 * ends the load.
	 */
	private void loadClientChannelInfo(String l_job, String l_sql, AbstractQueryParameter l_param,Hashtable frameMap) {
		DAS2 l_das = null;
		
		try {
			l_das = new DAS2(DBConfig.dasName);
			l_das.select(l_job, l_sql, l_param);
			
			DBRecord l_record = null;
			
			while (l_das.next(l_job)) {
				l_record = l_das.getRecord(l_job);
				
				String framework_id = l_record.getValue("FRAMEWORK_ID");
				framework_id = framework_id.toUpperCase();
				String property_value = l_record.getValue("PROPERTY_VALUE");
				String property_name = l_record.getValue("PROPERTY_NAME");
				
				ServerChannel serverChannel = (ServerChannel)frameMap.get(framework_id+"_CLIENT");
				
				if(serverChannel == null){
					serverChannel = new ServerChannel();
					frameMap.put(framework_id+"_CLIENT",serverChannel);
				}
				
				if(property_name.equals("BUS_TYPE"))
					serverChannel.setBusType(property_value);
				else if(property_name.equals("SUBJECT"))
					serverChannel.setSubject(property_value);
				else if(property_name.equals("SERVICE"))
					serverChannel.setService(property_value);
				else if(property_name.equals("NETWORK"))
					serverChannel.setNetwork(property_value);
				else if(property_name.equals("DAEMON")){
					serverChannel.setDaemon(property_value);
				}
			}
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "loadClientChannelInfo", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}
	
	/**
	 * Overwrites FMAConfiguration statics that the purge methods read. When FIDS is null nothing
	 * is queried or logged, so the existing values remain.
	 */
	public void loadFailoverSupervisor() {
		DAS2 l_das = null;
		try {
			IQueryProvider queryProvider = DBController.initializeProvider();
			String l_job = "QUERY_FAILOVER_SUPERVISOR_INFO";
			String fids = FMAConfiguration.FIDS;
			
			if(fids != null){
				String[] fidArray = fids.split(",");
				
				String fidStatement = "";
				for(int i = 0; i < fidArray.length; i++){
					if(fidStatement.equals("")){
						fidStatement = "'" + fidArray[i] + "'";
					}else{
						fidStatement += ",'" + fidArray[i] + "'";
					}
				}
				
				String l_sql = queryProvider.getFailoverSupervisor(fidStatement);
				AbstractQueryParameter l_param = null;
				l_das = new DAS2(DBConfig.dasName);
				
				l_das.select(l_job, l_sql, l_param);
				DBRecord l_record = null;
				
				while (l_das.next(l_job)) {
					l_record = l_das.getRecord(l_job);
					String property_value = l_record.getValue("PROPERTY_VALUE");
					String property_name = l_record.getValue("PROPERTY_NAME");
					String SValue = property_value;
					// If parsing fails, IValue stays 0. For example, "30" gives 30 and "abc" gives
					// 0, so a numeric setting with bad text is stored as 0. HISTORY_PURGE_YN uses
					// the raw string.
					int IValue = 0;
					try {
						IValue = Integer.parseInt(property_value);
					} catch (Exception e) {}
					
					// When several framework ids return the same property name, the last row read
					// wins.
					if (property_name.equals("COMPLETE_TAKEOVER_INTERVAL"))
						FMAConfiguration.COMPLETE_TAKEOVER_INTERVAL = IValue;
					else if (property_name.equals("PPMON_INTERVAL"))
						FMAConfiguration.PPMON_INTERVAL = IValue;
					else if (property_name.equals("ADD_INTERVAL"))
						FMAConfiguration.ADD_INTERVAL = IValue;
					else if (property_name.equals("HISTORY_MAINTENANCE_DAY"))
						FMAConfiguration.HISTORY_MAINTENANCE_DAY = IValue;
					else if (property_name.equals("HISTORY_PURGE_COUNT"))
						FMAConfiguration.HISTORY_PURGE_COUNT = IValue;
					else if (property_name.equals("HISTORY_PURGE_YN"))
						FMAConfiguration.HISTORY_PURGE_YN = SValue;
				}
			}
			
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "loadFailoverSupervisor", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}
	
	/**
	 * FIDS is split without a null check. A null FIDS throws, the exception is logged, and the map
	 * is left unchanged.
	 */
	public void initializeMap(Hashtable<String, FrameworkDef> frameMap) {
		try {
			String frameworkIdList = "";
			String fids = FMAConfiguration.FIDS;
			String[] fidArray = fids.split(",");
			for (int i = 0; i < fidArray.length; i++) {
				if (frameworkIdList.equals("")) {
					frameworkIdList = "'" + fidArray[i] + "'";
				} else {
					// Produces the same quoted list as the loop in initializeChannelInfo, for
					// example 'A','B'.
					frameworkIdList = frameworkIdList + "," + "'" + fidArray[i] + "'";
				}
			}
			IQueryProvider queryProvider = DBController.initializeProvider();
			String l_job = "QUERY_FRAMEWORK_INIT_BY_FIDS";
			String l_sql = queryProvider.getSelectFrameworkListByFids(frameworkIdList);
			loadFrameworkInfo(l_job, l_sql, null, frameMap);
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "initializeMap", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Every row becomes a new FrameworkDef that starts in status DOWN. It is keyed as
	 * FRAMEWORK_ID:MEMBER_ID, for example "F1:M2", so a repeated pair replaces the earlier entry.
	 */
	private void loadFrameworkInfo(String l_job, String l_sql, AbstractQueryParameter l_param, Hashtable<String, FrameworkDef> frameMap) {
		DAS2 l_das = null;

		try {
			l_das = new DAS2(DBConfig.dasName);
			l_das.select(l_job, l_sql, l_param);

			FrameworkDef l_frwInfo = null;
			DBRecord l_record = null;

			while (l_das.next(l_job)) {
				l_record = l_das.getRecord(l_job);
				l_frwInfo = new FrameworkDef();
				l_frwInfo.setFrameworkId(l_record.getValue("FRAMEWORK_ID"));
				l_frwInfo.setMemberId(l_record.getValue("MEMBER_ID"));
				l_frwInfo.setServerIp(l_record.getValue("SERVER_IP"));
				l_frwInfo.setPriority(l_record.getValue("PRIORITY"));
				l_frwInfo.setShellPath(l_record.getValue("SHELL_PATH"));
				l_frwInfo.setFailoverYn(l_record.getValue("FAILOVER_YN"));
				// The SUPERVISOR_START_YN column feeds the auto-start setting.
				l_frwInfo.setAutoStartYn(l_record.getValue("SUPERVISOR_START_YN"));
				l_frwInfo.setStatus("DOWN"); // init status
				
				frameMap.put(l_frwInfo.getFrameworkId() + ":" + l_frwInfo.getMemberId(), l_frwInfo);
			}
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "loadFrameworkInfo", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}

	/**
	 * The provider call sits outside the try, so an exception there reaches the caller. After the
	 * try begins, failures return the addresses gathered so far, possibly none.
	 */
	public ArrayList<String> getToList(String tableName) {
		ArrayList<String> l_result = new ArrayList<String>();

		IQueryProvider queryProvider = DBController.initializeProvider();
		String l_job = "QUERY_GET_TOLIST";
		String l_sql = queryProvider.getToList(tableName);

		DAS2 l_das = null;
		AbstractQueryParameter l_queryParameter = new QueryParameter();
		try {
			l_das = new DAS2(DBConfig.dasName);
			/* [DB check] */
			databaseAlive();

			l_das.select(l_job, l_sql, l_queryParameter);
			DBRecord l_record = null;

			while (l_das.next(l_job)) {
				l_record = l_das.getRecord(l_job);
				String l_address = l_record.getValue("EMAIL_ADDRESS");
				// Null and empty addresses are skipped, so the list holds only non-empty entries.
				if (l_address != null && !"".equals(l_address))
					l_result.add(l_address);
			}
		} catch (Exception e) {
			/* [DB check] */
			databaseDown(StringHandler.getStackTrace(e));
			FMALog.writeToLog("FMAgentDAO", "getToList", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}

		return l_result;
	}
	
	/**
	 * Returns null only when setting up the query throws. Otherwise it returns
	 * loadFrameworkActDtts' map, which may be empty.
	 */
	public HashMap getActDtts(String frameworkId, String memberId) {
		HashMap map = null;
		try {
			IQueryProvider queryProvider = DBController.initializeProvider();
			String l_job = "QUERY_FRAMEWORK_ACTDTTS_BY_FIDMID";
			String l_sql = queryProvider.getSelectFrameworkActDtts();
			AbstractQueryParameter l_param = new QueryParameter();
			l_param.put("framework_id", frameworkId);
			l_param.put("member_id", memberId);
			map = loadFrameworkActDtts(l_job, l_sql, l_param);
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "getActDtts", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
		return map;
	}
	
	/**
	 * Only the first row is read. With no row the map stays empty, so callers must handle missing
	 * ACT_DTTS, CURRENTDATE and STATUS keys. CURRENTDATE arrives as text and is parsed with the
	 * pattern shown. ACT_DTTS is read directly as a Date.
	 */
	private HashMap loadFrameworkActDtts(String l_job, String l_sql, AbstractQueryParameter l_param) {
		HashMap map = new HashMap();
		Date currentDate = null;
		Date actDtts = null;
		String status = "";
		DAS2 l_das = null;
		
		try {
			l_das = new DAS2(DBConfig.dasName);
			/* [DB check] */
			databaseAlive();

			l_das.select(l_job, l_sql, l_param);
			
			DBRecord l_record = null;
			if (l_das.next(l_job)) {
				l_record = l_das.getRecord(l_job);
				actDtts = l_record.getDate("ACT_DTTS");
				currentDate = DateHandler.getDate(l_record.getValue("CURRENTDATE"),"yyyy-MM-dd HH:mm:ss");
				status = l_record.getValue("STATUS");
				
				map.put("ACT_DTTS", actDtts);
				map.put("CURRENTDATE", currentDate);
				map.put("STATUS", status);
			}
		} catch (Exception e) {
			/* [DB check] */
			databaseDown(StringHandler.getStackTrace(e));
			FMALog.writeToLog("FMAgentDAO", "loadFrameworkActDtts", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
		return map;
	}

	/**
	 * connect must hold at least three entries: item type, item name and class name. A shorter
	 * array throws, the exception is logged, and an empty table is returned. Hashtable rejects
	 * null keys and values, so a row with a null name or value ends the loop early.
	 */
	public Hashtable getSelectConfig(String[] connect) {
		Hashtable hash = new Hashtable();

		DAS2 das = null;

		try {
			IQueryProvider queryProvider = DBController.initializeProvider();
			String sql = queryProvider.getSelectConfig();
			String l_job = "QUERY_CONFIG_INFO";
			AbstractQueryParameter l_param = new QueryParameter();
			l_param.put("ITEM_TYPE", connect[0]);
			l_param.put("ITEM_NAME", connect[1]);
			l_param.put("CLASS_NAME", connect[2]);
			das = new DAS2(DBConfig.dasName);
			das.select(l_job, sql, l_param);

			while (das.next(l_job)) {
				DBRecord l_record = das.getRecord(l_job);
				String name = l_record.getValue("PROPERTY_NAME");
				String value = l_record.getValue("PROPERTY_VALUE");
				hash.put(name, value);
			}
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "getSelectConfig", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (das != null) {
				das.close();
				das = null;
			}
		}

		return hash;
	}
	
	/**
	 * The SQL is built for the FAILOVER/SUPERVISOR item and filtered by class name and property
	 * name. A missing row returns 0, and so does a non-numeric value, because the parse error is
	 * caught.
	 */
	public int getSelectConfigInt(String frameworkId, String property_name, String item_type, String item_name){
		int propertyValue = 0;
		
		try{
			IQueryProvider queryProvider = DBController.initializeProvider();
			String l_job = "QUERY_FRAMEWORK_PROPERTY_BY_FIDPROPERTY";
			String l_sql = queryProvider.getSelectConfig("FAILOVER", "SUPERVISOR");
			
			AbstractQueryParameter l_param = new QueryParameter();
			l_param.put("class_name", frameworkId);
			l_param.put("property_name", property_name);
			
			String result = loadSelectConfig(l_job,l_sql,l_param);
			
			if(result != null){
				propertyValue = Integer.parseInt(result);
			}
		} catch(Exception e){
			FMALog.writeToLog("FMAgentDAO", "getSelectConfig", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
		
		return propertyValue;
	}
	
	/**
	 * Returns null when no row matches or the lookup fails.
	 */
	public String getSelectConfigString(String frameworkId, String property_name, String item_type, String item_name){
		String propertyValue = null;
			
		try{
			IQueryProvider queryProvider = DBController.initializeProvider();
			String l_job = "QUERY_FRAMEWORK_PROPERTY_BY_FIDPROPERTY";
			String l_sql = queryProvider.getSelectConfig(item_type, item_name);
				
			AbstractQueryParameter l_param = new QueryParameter();
			l_param.put("class_name", frameworkId);
			l_param.put("property_name", property_name);
				
			propertyValue = loadSelectConfig(l_job,l_sql,l_param); 
				
		} catch(Exception e){
			FMALog.writeToLog("FMAgentDAO", "getSelectConfigString", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
		return propertyValue;
	}
		
	/**
	 * Only the first matching row's PROPERTY_VALUE is returned. Extra rows are ignored.
	 */
	private String loadSelectConfig(String l_job, String l_sql, AbstractQueryParameter l_param) {
			String propertyValue = null;

			DAS2 l_das = null;
		
			try {
				l_das = new DAS2(DBConfig.dasName);
				l_das.select(l_job, l_sql, l_param);
			
				DBRecord l_record = null;
			
				if (l_das.next(l_job)) {
					l_record = l_das.getRecord(l_job);
					propertyValue = l_record.getValue("PROPERTY_VALUE");
				}
			} catch (Exception e) {
				FMALog.writeToLog("FMAgentDAO", "loadSelectConfigString", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			} finally {
				if (l_das != null) {
					l_das.close();
					l_das = null;
				}
			}
			
			return propertyValue;
		}
	
	/**
	 * Returns null only when building the query throws. Otherwise it returns a table that may be
	 * empty.
	 */
	public Hashtable getSelectConfigMap(String class_name, String item_type, String item_name){
		Hashtable propertyValue = null;
		
		try{
			IQueryProvider queryProvider = DBController.initializeProvider();
			String l_job = "QUERY_FRAMEWORK_PROPERTY_BY_FIDPROPERTY";
			String l_sql = queryProvider.getSelectConfigs(item_type, item_name);
				
			AbstractQueryParameter l_param = new QueryParameter();
			l_param.put("class_name", class_name);
				 
			propertyValue = loadSelectConfigMap(l_job, l_sql, l_param);
		} catch(Exception e){
			FMALog.writeToLog("FMAgentDAO", "getSelectConfigMap", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
			
		return propertyValue;
	}
		
	/**
	 * Collects every PROPERTY_NAME/PROPERTY_VALUE row. A later duplicate name overwrites the
	 * earlier one, and a null name or value throws, ending the loop.
	 */
	private Hashtable loadSelectConfigMap(String l_job, String l_sql, AbstractQueryParameter l_param) {

		Hashtable table = new Hashtable();

		DAS2 l_das = null;

		try {
			l_das = new DAS2(DBConfig.dasName);
			l_das.select(l_job, l_sql, l_param);

			DBRecord l_record = null;
			
			while (l_das.next(l_job)) {
				l_record = l_das.getRecord(l_job);
				String propertyName = l_record.getValue("PROPERTY_NAME");
				String propertyValue = l_record.getValue("PROPERTY_VALUE");
				table.put(propertyName, propertyValue);
			}
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "loadSelectConfigMap", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
		
		return table;
	}
	
	public void deleteMonitoringHistory(String frameworkId) {
		DAS2 l_das = null;
		try {
			// Both values are read from FMAConfiguration at call time; loadFailoverSupervisor is
			// what fills them in this class.
			int historyPurgeCount = FMAConfiguration.HISTORY_PURGE_COUNT;
			int historyMaintenanceDay = FMAConfiguration.HISTORY_MAINTENANCE_DAY;
			
			l_das = new DAS2(DBConfig.dasName);
			IQueryProvider queryProvider = DBController.initializeProvider();
			String l_sql = queryProvider.getDeleteMonitorHst();
			// The first ? is replaced in the SQL text, and the regex needs the escape because ? is
			// a quantifier. Only the next placeholder is bound. For example, a purge count of 500
			// and 7 maintenance days put 500 into the text and bind 7 as NUMERIC. The replacement
			// must happen before execute, because only one bind value is supplied.
			l_sql = l_sql.replaceFirst("\\?", String.valueOf(historyPurgeCount));
			
			ArrayList l_column = new ArrayList();
			ArrayList l_type = new ArrayList();
			// Each type code lines up with the value at the same position in l_column.
			l_type.add(Integer.valueOf(Types.NUMERIC)); /* Data type.. */
			l_column.add(historyMaintenanceDay); /* Value to be set.. */

			l_das.execute("QUERY_DELETE_MONITORING_HISTORY", l_sql, l_column, l_type);
			
			FMALog.writeToLog("[History Purge] FMAgentDAO", "deleteMonitoringHistory", "DEBUG", "Deleted data of MONITORING_HST_PP table.", (short) 30);
			
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "deleteMonitoringHistory", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}
	
	/**
	 * Same procedure as deleteMonitoringHistory, applied to the framework status history SQL.
	 */
	public void deleteFrameworkHistory(String frameworkId) {
		DAS2 l_das = null;
		try {
			int historyPurgeCount = FMAConfiguration.HISTORY_PURGE_COUNT;
			int historyMaintenanceDay = FMAConfiguration.HISTORY_MAINTENANCE_DAY;
			
			l_das = new DAS2(DBConfig.dasName);
			IQueryProvider queryProvider = DBController.initializeProvider();
			String l_sql = queryProvider.getDeleteFrameworkHstStatus();
			// The purge count is written into the text, replacing the first ?, and the maintenance
			// day is bound to the placeholder that remains.
			l_sql = l_sql.replaceFirst("\\?", String.valueOf(historyPurgeCount));
			
			ArrayList l_column = new ArrayList();
			ArrayList l_type = new ArrayList();
			l_type.add(Integer.valueOf(Types.NUMERIC)); /* Data type.. */
			l_column.add(historyMaintenanceDay); /* Value to be set.. */

			l_das.execute("QUERY_DELETE_FRAMEWORK_HISTORY", l_sql, l_column, l_type);
			
			FMALog.writeToLog("[History Purge] FMAgentDAO", "deleteFrameworkHistory", "DEBUG", "Deleted data of FRAMEWORK_HST_STATUS_PP table.", (short) 30);
			
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "deleteFrameworkHistory", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}
	
	/**
	 * Binds five values in order: the literal 3 as NUMERIC, then processId, status, framework id
	 * and member id as VARCHAR. The two lists must stay the same length and order.
	 */
	public void updateFrameworkStatusTotal(FrameworkDef p_framework, String processId, String status) {

		DAS2 l_das = null;

		try {
			l_das = new DAS2(DBConfig.dasName);
			IQueryProvider queryProvider = DBController.initializeProvider();
			String l_sql = queryProvider.getUpdateFrameworkStatusTotal();
			
			ArrayList l_column = new ArrayList();
			ArrayList l_type = new ArrayList();

			l_type.add(Integer.valueOf(Types.NUMERIC)); /* Data type.. */
			l_type.add(Integer.valueOf(Types.VARCHAR));
			l_type.add(Integer.valueOf(Types.VARCHAR));
			l_type.add(Integer.valueOf(Types.VARCHAR));
			l_type.add(Integer.valueOf(Types.VARCHAR));

			l_column.add(Integer.valueOf(3));
			l_column.add(processId);
			l_column.add(status);
			l_column.add(p_framework.getFrameworkId());
			l_column.add(p_framework.getMemberId());
			
			l_das.execute("QUERY_UPDATE_FW_STATUS_TOTAL", l_sql, l_column, l_type);
			
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "updateFrameworkStatusTotal", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}
	
	public void addAlarmHistory(String p_frameworkID, String p_memberID, String p_originMsg) {
		DAS2 l_das = null;
		try {
			l_das = new DAS2(DBConfig.dasName);
			/* [DB check] */
			databaseAlive();
			IQueryProvider queryProvider = DBController.initializeProvider();
			String l_sql = queryProvider.getInsertFrameworkHSTBySupervisor();
			String l_serverIP = NetworkUtil.getHostAddress();
			
			String l_msg = null;
			// Messages are capped at 2048 characters, so a 3000-character message keeps its first
			// 2048. A null message throws here. The catch logs it and passes the stack trace to
			// databaseDown.
			int l_length = p_originMsg.length();
			if (l_length > 2048) {
				l_msg = p_originMsg.substring(0, 2048);
			} else {
				l_msg = p_originMsg;
			}
			
			ArrayList l_column = new ArrayList();
			ArrayList l_type = new ArrayList();

			l_type.add(Integer.valueOf(Types.NUMERIC)); /* Data type.. */
			l_type.add(Integer.valueOf(Types.VARCHAR));
			l_type.add(Integer.valueOf(Types.VARCHAR));
			l_type.add(Integer.valueOf(Types.VARCHAR));
			l_type.add(Integer.valueOf(Types.VARCHAR));

			// Bound in order as the literal 6, this host's address, framework id, member id and
			// the capped message, matching the five type codes above.
			l_column.add(Integer.valueOf(6));
			l_column.add(l_serverIP);
			l_column.add(p_frameworkID);
			l_column.add(p_memberID);
			l_column.add(l_msg);

			l_das.execute("QUERY_ADD_HISTORY", l_sql, l_column, l_type);
		} catch (Exception e) {
			/* [DB check] */
			databaseDown(StringHandler.getStackTrace(e));
			FMALog.writeToLog("FMAgentDAO", "addAlarmHistory", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
	}
	
	/***************************************************************
	 * get Current Time
	 * 
	 * @return Date
	 ***************************************************************/
	public Date getCurrentTime() {
		// Uses the no-argument DAS2 constructor, unlike the other methods. Returns null if reading
		// the database time fails.
		Date curTime = null;
		DAS2 l_das = null;
		
		try {
			l_das = new DAS2();
			/* [DB check] */
			databaseAlive();
			curTime = l_das.getDBTime();
		} catch (Exception e) {
			/* [DB check] */
			databaseDown(StringHandler.getStackTrace(e));
			FMALog.writeToLog("FMAgentDAO", "getCurrentTime", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
		
		return curTime;
	}
	
	/* [DB check] */
	public void databaseAlive() {
		try {
			// Acts only on a true-to-false change. When the flag is already false the date keeps
			// the previous recovery time.
			if (isDbShutdown()) {
				setDbShutdown(false);
				setDbShutdownDate(new Date());
			}
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "databaseAlive", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	/* [DB check] */
	public void databaseDown(String error) {
		try {
			// Error matching depends on DBConfig.queryType. Any other type leaves the flag
			// unchanged. The flag is raised and the log is written only on a false-to-true change,
			// and dbShutdownDate is not touched.
			if ("ORACLE".equalsIgnoreCase(DBConfig.queryType)) {
				String codeA = "CODE=12528";
				String oraCodeA = "ORA-12528";
				String codeB = "CODE=12505";
				String oraCodeB = "ORA-12505";
				String codeC = "CODE=01552";
				String oraCodeC = "ORA-01552";

				// Case-sensitive substring match against both the "CODE=" and "ORA-" spellings of
				// each of the three codes.
				if (error.indexOf(codeA) > -1 || error.indexOf(oraCodeA) > -1 || error.indexOf(codeB) > -1 || error.indexOf(oraCodeB) > -1 || error.indexOf(codeC) > -1 || error.indexOf(oraCodeC) > -1) {
					if (!isDbShutdown()) {
						setDbShutdown(true);
						FMALog.writeToLog("[Failover] Checking DB stop", (short) 30);
					}
				}

			} else if ("MSSQL".equalsIgnoreCase(DBConfig.queryType)) {
				String codeA = "connection refused: connect";
				String codeB = "connect timed out";
				String codeC = "connection reset by peer: socket write error xxx";

				// The error text is lower-cased before matching, so these lower-case patterns
				// match regardless of case. A null error throws, and the exception is logged by
				// the catch.
				if (error.toLowerCase().indexOf(codeA) > -1 || error.toLowerCase().indexOf(codeB) > -1 || error.toLowerCase().indexOf(codeC) > -1) {
					if (!isDbShutdown()) {
						setDbShutdown(true);
						FMALog.writeToLog("[Failover] Checking DB stop", (short) 30);
					}
				}
			}
		} catch (Exception e) {
			FMALog.writeToLog("FMAgentDAO", "databaseDown", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
}
