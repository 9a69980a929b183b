/*
 * Supplies SQL Server versions of the agent's statements. Each method only builds and returns a
 * string; nothing is executed here, so callers must prepare the statement and bind its ?
 * placeholders in the order they appear. Method arguments are concatenated into the text
 * unchanged, and placeholders cover the remaining values. The queries share master tables for
 * frameworks, multi-supervisor groups and layered config (item, class, property), joined through
 * RAWID columns.
 */
package PrireDex.PeakPerformance.FMAgent.Database;

public class MSSqlQueryProvider implements IQueryProvider
{
	@Override
	public String getToList(String p_tableName)
	{
		// The table name is inserted verbatim, and rows with a null address are left out, so only
		// usable addresses are listed.
		String l_result = "SELECT EMAIL_ADDRESS FROM " + p_tableName + " WHERE EMAIL_ADDRESS IS NOT NULL";
		
		return l_result;
	}

	@Override
	public String getSelectConfig()
	{
		// Binds three values in order: item type, item name, class name. Returns every property
		// name and value pair under that class.
		String l_result = "SELECT PRO.PROPERTY_NAME AS PROPERTY_NAME, PRO.PROPERTY_VALUE AS PROPERTY_VALUE " +
							"FROM CONFIG_MST_PP MST,                       " +
							"CONFIG_CLASS_MST_PP CLA,                 " +
							"CONFIG_PROPERTY_MST_PP PRO          " +
							"WHERE MST.ITEM_TYPE = ?                    "+
							"AND MST.ITEM_NAME = ?                    "+
							"AND MST.RAWID = CLA.CONFIG_RAWID         " +
							"AND CLA.CLASS_NAME = ?                   "+
							"AND CLA.RAWID = PRO.CONFIG_CLASS_RAWID ";
		
		return l_result;
	}

	@Override
	public String getSelectConfig(String item_type, String item_name) {

		// Item type and name are quoted directly into the text, so only the class name and then
		// the property name are bound. This narrows the result to the rows for that one property.
		String l_result =
		"SELECT item_type," +
		  "item_name," +
		  "property_name," +
		  "property_value " +
		  "  FROM config_mst_pp cmp," +
		  "config_class_mst_pp ccmp," +
		  " config_property_mst_pp cpmp " +
		  " WHERE cmp.item_type = '" + item_type + "' " +
		  "   AND cmp.item_name = '" + item_name + "' " +
		  "   AND cmp.rawid = ccmp.config_rawid " +
		  "   AND ccmp.class_name = ? " +
		  "   AND ccmp.rawid = cpmp.config_class_rawid " +
		  "   AND cpmp.property_name = ? ";
		return l_result;
	}

	@Override
	public String getSelectConfigs(String item_type, String item_name) {

		// Same join as the two-argument getSelectConfig but without the property-name filter. Only
		// the class name placeholder remains, and all properties of that class come back.
		String l_result =
		"SELECT item_type," +
		  "item_name," +
		  "property_name," +
		  "property_value " +
		  "  FROM config_mst_pp cmp," +
		  "config_class_mst_pp ccmp," +
		  " config_property_mst_pp cpmp " +
		  " WHERE cmp.item_type = '" + item_type + "' " +
		  "   AND cmp.item_name = '" + item_name + "' " +
		  "   AND cmp.rawid = ccmp.config_rawid " +
		  "   AND ccmp.class_name = ? " +
		  "   AND ccmp.rawid = cpmp.config_class_rawid ";
		return l_result;
	}	

	@Override
	public String getSelectFrameworkActDtts()
	{
		// CONVERT style 120 formats the server's current time as yyyy-mm-dd hh:mi:ss, exactly 19
		// characters, returned as CURRENTDATE on each row beside the framework settings and its
		// status. Binds framework id, then member id.
		String l_result = "SELECT CONVERT(VARCHAR(19), GETDATE(), 120) as CURRENTDATE," +
									"fm.server_ip, fm.framework_id, fm.member_id, fm.shell_path, fm.supervisor_start_yn, fm.priority, fm.failover_yn, fs.pid, fs.act_dtts, fs.status " +
		  						  "  FROM framework_mst_pp fm, framework_mst_status_pp fs " +
		  						  " WHERE fm.rawid = fs.framework_rawid " +
		  						  "   AND fm.framework_id = ? " + 
		  						  "   AND fm.member_id = ? ";
		
		return l_result;
	}

	@Override
	public String getSelectFrameworkListByFids(String p_fids)
	{
		// p_fids goes inside IN (...) unchanged, so it must already be a SQL list such as
		// 'F1','F2'. Rows whose member id is '*' are excluded, and results are grouped by
		// framework with members in priority order.
		String l_result =
			"  SELECT FM.FRAMEWORK_ID,                                         " +
			"FM.MEMBER_ID,                                            " +
			"FM.SERVER_IP,                                            " +
			"FM.SHELL_PATH,                                           " +
			"FM.PRIORITY,                                             " +
			"FM.SUPERVISOR_START_YN,                                  " +
			"FM.FAILOVER_YN,                                          " +
			"FMS.PID,                                                 " +
			"FMS.STATUS,                                              " +
			"FMS.ACT_DTTS                                        " +
			"FROM FRAMEWORK_MST_PP FM, FRAMEWORK_MST_STATUS_PP FMS   " +
			"WHERE FM.RAWID = FMS.FRAMEWORK_RAWID                           " +
			"AND FM.FRAMEWORK_ID IN (" + p_fids + ")       \t\t  " +
			"         AND FM.MEMBER_ID != '*'                         " +
			"ORDER BY FM.FRAMEWORK_ID, FM.PRIORITY                    ";

		return l_result;
	}

	@Override
	public String getFrameworkConnectivity()
	{
		// Takes no parameters. It reads each framework's '*' member row, follows the linked config
		// class to CONNECTIVITY items, and returns the SUBJECT value with the item name and
		// framework id.
		String l_result = 
			"SELECT cm.item_name,                            " +
			"fm.FRAMEWORK_ID,                         " +
			"cpm.PROPERTY_value                  " +
			"FROM FRAMEWORK_MST_PP fm,                     " +
			"FRAMEWORK_CONFIG_LNK_PP fcl,             " +
			"CONFIG_MST_PP cm,                        " +
			"CONFIG_CLASS_MST_PP ccm,                 " +
			"CONFIG_PROPERTY_MST_PP cpm         " +
			"WHERE fm.MEMBER_ID = '*'                   " +
			"AND fm.rawid = fcl.FRAMEWORK_RAWID       " +
			"AND fcl.CONFIG_CLASS_RAWID = ccm.RAWID   " +
			"AND cm.rawid = ccm.config_rawid          " +
			"AND cm.item_type = 'CONNECTIVITY'        " +
			"AND cpm.CONFIG_CLASS_RAWID = ccm.RAWID   " +
			"AND cpm.PROPERTY_NAME = 'SUBJECT'     ";
		
		return l_result;
	}
	
	@Override
	public String getFrameworkBustype()
	{
		// The one placeholder is the framework id, which the subquery uses to find its supervisor
		// name. Because the outer test uses =, the subquery must yield at most one name or SQL
		// Server raises an error. The outer query then reads BUS_TYPE from that supervisor's '*'
		// server entry under FAILOVER / SERVER_CHANNEL.
		String l_result = 
			"SELECT CPM.PROPERTY_VALUE                                   " +
			"FROM MULTI_SUPERVISOR_MST_PP MSM,                              " +
			"MULTI_SUPERVISOR_CONFIG_LNK_PP MSC,                       " +
			"CONFIG_MST_PP CM,                                         " +
			"CONFIG_PROPERTY_MST_PP CPM                          " +
			"WHERE MSM.SUPERVISOR_NAME =                                        " +  
			"(SELECT MSM.SUPERVISOR_NAME                                  " + 
			"FROM MULTI_SUPERVISOR_MST_PP MSM,                              " + 
			"MULTI_SUPERVISOR_FW_LNK_PP MSF,                           " + 
			"FRAMEWORK_MST_PP FM                                 " +
			"WHERE     FM.FRAMEWORK_ID = ?\t                                 " +
			"AND FM.RAWID = MSF.FRAMEWORK_RAWID                        " + 
			"AND MSM.RAWID = MSF.SUPERVISOR_RAWID)          " + 
			"AND MSM.SERVER_IP = '*'                                   " +
			"AND MSM.RAWID = MSC.SUPERVISOR_RAWID                      " +
			"AND MSC.CONFIG_RAWID = CM.RAWID                           " +
			"AND CM.ITEM_TYPE = 'FAILOVER'                             " +
			"AND CM.ITEM_NAME = 'SERVER_CHANNEL'                       " +
			"AND MSC.CONFIG_CLASS_RAWID = CPM.CONFIG_CLASS_RAWID       " +
			"AND CPM.PROPERTY_NAME = 'BUS_TYPE'                 ";
		
		return l_result;
	}
	
	@Override
	public String getFrameworkSubjectBustype(String p_fids)
	{
		// Yields one row per framework and matching property of the server channel of the
		// framework's '*' supervisor. A framework with subject, bus type, daemon, network and
		// service all set therefore returns five rows.
		String l_result = 
				"SELECT FM.FRAMEWORK_ID,CPM.PROPERTY_VALUE ,CPM.PROPERTY_NAME   " +
				"FROM FRAMEWORK_MST_PP FM,                                         " +
				"MULTI_SUPERVISOR_FW_LNK_PP MSF,                              " +
				"MULTI_SUPERVISOR_MST_PP MSM,                                 " +
				"MULTI_SUPERVISOR_CONFIG_LNK_PP MSC,                          " +
				"CONFIG_MST_PP CM,                                            " +
				"CONFIG_PROPERTY_MST_PP CPM                             " +
				"WHERE FM.FRAMEWORK_ID IN (" + p_fids + ")             \t\t\t  " + 
				"   AND FM.RAWID = MSF.FRAMEWORK_RAWID                        " +
				"   AND MSF.SUPERVISOR_RAWID = MSM.RAWID                      " +
				"   AND MSM.SERVER_IP = '*'                                   " +
				"   AND MSM.RAWID = MSC.SUPERVISOR_RAWID                      " +
				"   AND MSC.CONFIG_RAWID = CM.RAWID                           " +
				"   AND CM.ITEM_TYPE = 'FAILOVER'                             " +
				"   AND CM.ITEM_NAME = 'SERVER_CHANNEL'                       " +
				"   AND MSC.CONFIG_CLASS_RAWID = CPM.CONFIG_CLASS_RAWID       " +
				"   AND CPM.PROPERTY_NAME IN( 'SUBJECT', 'BUS_TYPE','DAEMON','NETWORK','SERVICE' )  ";
		
		return l_result;
	}
	
	@Override
	public String getFrameworkSubjectBustypeClient(String p_fids)
	{
		// Matches getFrameworkSubjectBustype except that it reads the CLIENT_CHANNEL config item
		// instead of SERVER_CHANNEL.
		String l_result = 
				"SELECT FM.FRAMEWORK_ID,CPM.PROPERTY_VALUE ,CPM.PROPERTY_NAME   " +
				"FROM FRAMEWORK_MST_PP FM,                                         " +
				"MULTI_SUPERVISOR_FW_LNK_PP MSF,                              " +
				"MULTI_SUPERVISOR_MST_PP MSM,                                 " +
				"MULTI_SUPERVISOR_CONFIG_LNK_PP MSC,                          " +
				"CONFIG_MST_PP CM,                                            " +
				"CONFIG_PROPERTY_MST_PP CPM                             " +
				"WHERE FM.FRAMEWORK_ID IN (" + p_fids + ")             \t\t\t  " + 
				"   AND FM.RAWID = MSF.FRAMEWORK_RAWID                        " +
				"   AND MSF.SUPERVISOR_RAWID = MSM.RAWID                      " +
				"   AND MSM.SERVER_IP = '*'                                   " +
				"   AND MSM.RAWID = MSC.SUPERVISOR_RAWID                      " +
				"   AND MSC.CONFIG_RAWID = CM.RAWID                           " +
				"   AND CM.ITEM_TYPE = 'FAILOVER'                             " +
				"   AND CM.ITEM_NAME = 'CLIENT_CHANNEL'                       " +
				"   AND MSC.CONFIG_CLASS_RAWID = CPM.CONFIG_CLASS_RAWID       " +
				"   AND CPM.PROPERTY_NAME IN( 'SUBJECT', 'BUS_TYPE','DAEMON','NETWORK','SERVICE' )  ";
		
		return l_result;
	}
	
	@Override
	public String getFailoverSupervisor(String p_fids)
	{
		// Same join again, reading the SUPERVISOR config item for the interval and history-purge
		// settings. Returns one row per framework and property found.
		String l_result = 
				"SELECT FM.FRAMEWORK_ID,CPM.PROPERTY_VALUE ,CPM.PROPERTY_NAME   " +
				"FROM FRAMEWORK_MST_PP FM,                                         " +
				"MULTI_SUPERVISOR_FW_LNK_PP MSF,                              " +
				"MULTI_SUPERVISOR_MST_PP MSM,                                 " +
				"MULTI_SUPERVISOR_CONFIG_LNK_PP MSC,                          " +
				"CONFIG_MST_PP CM,                                            " +
				"CONFIG_PROPERTY_MST_PP CPM                             " +
				"WHERE FM.FRAMEWORK_ID IN (" + p_fids + ")             \t\t\t  " + 
				"   AND FM.RAWID = MSF.FRAMEWORK_RAWID                        " +
				"   AND MSF.SUPERVISOR_RAWID = MSM.RAWID                      " +
				"   AND MSM.SERVER_IP = '*'                                   " +
				"   AND MSM.RAWID = MSC.SUPERVISOR_RAWID                      " +
				"   AND MSC.CONFIG_RAWID = CM.RAWID                           " +
				"   AND CM.ITEM_TYPE = 'FAILOVER'                             " +
				"   AND CM.ITEM_NAME = 'SUPERVISOR'                           " +
				"   AND MSC.CONFIG_CLASS_RAWID = CPM.CONFIG_CLASS_RAWID       " +
				"   AND CPM.PROPERTY_NAME IN('COMPLETE_TAKEOVER_INTERVAL','PPMON_INTERVAL','ADD_INTERVAL','HISTORY_MAINTENANCE_DAY','HISTORY_PURGE_COUNT','HISTORY_PURGE_YN' ) ";
		
		return l_result;
	}
	
	@Override
	public String getDeleteMonitorHst()
	{
		// The first placeholder caps how many rows TOP deletes in one run, and the second is an
		// age in days. Binding 500 and 30 removes at most 500 rows whose Act_Dtts is more than 30
		// days before now.
		String l_result = 
				"DELETE Monitoring_Hst_Pp WHERE Rawid IN (SELECT top (?) rawid FROM Monitoring_Hst_Pp WHERE Act_Dtts < DATEADD(DAY, -1 * ?, CURRENT_TIMESTAMP))";
		return l_result;
	}
	
	@Override
	public String getDeleteFrameworkHstStatus()
	{		
		// Same batch-limited purge as getDeleteMonitorHst, applied to the framework history status
		// table with the same placeholder order.
		String l_result = 
				"DELETE Framework_Hst_Status_Pp WHERE Rawid IN (SELECT top (?) rawid FROM Framework_Hst_Status_Pp WHERE Act_Dtts < DATEADD(DAY, -1 * ?, CURRENT_TIMESTAMP))";
		return l_result;
	}
	
	@Override
	public String getUpdateFrameworkStatusTotal()
	{	
		// Binds updater, pid and status, then framework id and member id. The subquery must return
		// a single rawid; if no framework matches, no row is updated. last_update_dtts is stamped
		// from the database clock.
		String l_result = 
			" UPDATE framework_mst_status_pp" +
		    "    SET last_update_dtts = CURRENT_TIMESTAMP," +
		    "        last_update_by = ?," +
		    "        pid = ?," +
		    "        status = ?" +
		    "  WHERE framework_rawid = (SELECT rawid" +
		    "                             FROM framework_mst_pp" +
		    "                          WHERE framework_id = ? AND member_id = ?) ";
		return l_result;
	}
	
	@Override
	public String getInsertFrameworkHSTBySupervisor()
	{
		// Binds creator, server ip, framework id, member id and message, in that order. The
		// framework rawid is looked up from the id pair, and both CREATE_DTTS and ACT_DTTS take
		// the database's current time.
		String l_result = 
			"INSERT INTO FRAMEWORK_HST_STATUS_PP (CREATE_DTTS, CREATE_BY, SERVER_IP, FRAMEWORK_RAWID, ACT_DTTS, MESSAGE)" +
		    " VALUES (CURRENT_TIMESTAMP, ?, ?, " +
		    " (SELECT RAWID" +
		    " FROM FRAMEWORK_MST_PP FM" +
		    " WHERE FM.FRAMEWORK_ID = ? AND FM.MEMBER_ID = ?)," +
		    " CURRENT_TIMESTAMP, ?) ";

		return l_result;
	}
}
