/*
 * Builds Oracle SQL text for the IQueryProvider contract; no method runs a query, opens a
 * connection or keeps state, so calls can come in any order. Callers bind each returned string's ?
 * placeholders in the order they appear, while table names, framework id lists and config item
 * type and name are written into the text itself. The configuration queries walk one join chain,
 * from config master to class by config rawid, then from class to property by class rawid. The
 * framework queries pair each framework master row with its status, history or multi-supervisor
 * link rows, and some rely on Oracle-only features such as SYSDATE, SYSTIMESTAMP, ROWNUM and
 * sequence NEXTVAL.
 */
package PrireDex.PeakPerformance.FMAgent.Database;

/**
 * Holds no fields, so one instance can serve any number of callers.
 */
public class OracleQueryProvider implements IQueryProvider{

    public OracleQueryProvider() {
    }
    
    @Override
    public String getToList(String p_tableName) {
        // The table name is pasted in unquoted, so it must already be a valid Oracle identifier;
        // rows with a null address are left out.
        String l_result = "SELECT EMAIL_ADDRESS"
                + " FROM "+p_tableName
                + " WHERE EMAIL_ADDRESS IS NOT NULL";

        return l_result;
    }

    @Override
    public String getSelectConfig() {
        // Binds three values in order: item type, item name, then class name; it returns name and
        // value pairs for every property of that class.
        String l_result = "SELECT PRO.PROPERTY_NAME AS PROPERTY_NAME, PRO.PROPERTY_VALUE AS PROPERTY_VALUE"
                + " FROM CONFIG_MST_PP MST,                       CONFIG_CLASS_MST_PP CLA,                 CONFIG_PROPERTY_MST_PP PRO "
                + "         WHERE MST.ITEM_TYPE = ?                    AND MST.ITEM_NAME = ?                    AND MST.RAWID = CLA.CONFIG_RAWID         AND CLA.CLASS_NAME = ?                   AND CLA.RAWID = PRO.CONFIG_CLASS_RAWID"
                + " ";
        return l_result;
    }

    @Override
    public String getSelectConfig(String item_type, String item_name) {
        // Item type and name are embedded as quoted literals, leaving two placeholders: class
        // name, then property name; this narrows the result to at most the rows for one property
        // name.
        String l_result = 
            "SELECT item_type,item_name,property_name,property_value "
            + "  FROM config_mst_pp cmp,config_class_mst_pp ccmp, config_property_mst_pp cpmp "
            + " WHERE cmp.item_type = '" + escapeLiteral(item_type) + "' "
            + "   AND cmp.item_name = '" + escapeLiteral(item_name) + "' "
            + "   AND cmp.rawid = ccmp.config_rawid "
            + "   AND ccmp.class_name = ? "
            + "   AND ccmp.rawid = cpmp.config_class_rawid "
            + "   AND cpmp.property_name = ? ";
        
        return l_result;
    }

    @Override
    public String getSelectConfigs(String item_type, String item_name) {
        
        // Same as the two-argument getSelectConfig text without the property-name filter, so only
        // the class name is bound and every property of the class comes back.
        String l_result =    "SELECT item_type,item_name,property_name,property_value "
                           + "  FROM config_mst_pp cmp,config_class_mst_pp ccmp, config_property_mst_pp cpmp "
                           + " WHERE cmp.item_type = '" + escapeLiteral(item_type) + "' "
                           + "   AND cmp.item_name = '" + escapeLiteral(item_name) + "' "
                           + "   AND cmp.rawid = ccmp.config_rawid "
                           + "   AND ccmp.class_name = ? "
                           + "   AND ccmp.rawid = cpmp.config_class_rawid ";
        
        return l_result;
    }

    // Doubles single quotes so a value stays inside its SQL string literal
    private static String escapeLiteral(String value) {
        // A value such as a'b becomes a''b; a null argument returns null, and Java string
        // concatenation then writes the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String getSelectFrameworkActDtts() {
        // The database clock is returned as a yyyy-mm-dd hh24:mi:ss string next to act_dtts, so a
        // caller can compare both times taken from one server clock; it binds framework id, then
        // member id.
        String l_result = "SELECT TO_CHAR(sysdate,'yyyy-mm-dd hh24:mi:ss') as currentdate,fm.server_ip, fm.framework_id, fm.member_id, fm.shell_path, fm.supervisor_start_yn, fm.priority, fm.failover_yn, fs.pid, fs.act_dtts, fs.status "
                + "  FROM framework_mst_pp fm, framework_mst_status_pp fs "
                + " WHERE fm.rawid = fs.framework_rawid "
                + "   AND fm.framework_id = ? "
                + "   AND fm.member_id = ? ";
        return l_result;
    }

    @Override
    public String getSelectFrameworkListByFids(String fids){
       
        // The fids text is placed verbatim inside IN ( ), so it must be a comma-separated list
        // already quoted as the column needs, for example 'A','B'; an empty string gives IN () and
        // Oracle rejects it. Rows whose member id is '*' are excluded, and the rest are sorted by
        // framework and then priority.
        String l_result = "  SELECT FM.FRAMEWORK_ID,                                         FM.MEMBER_ID,                                            FM.SERVER_IP,                                            FM.SHELL_PATH,                                           FM.PRIORITY,                                             FM.SUPERVISOR_START_YN,                                  FM.FAILOVER_YN,                                          FMS.PID,                                                 FMS.STATUS,                                              FMS.ACT_DTTS                                        FROM FRAMEWORK_MST_PP FM, FRAMEWORK_MST_STATUS_PP FMS   WHERE FM.RAWID = FMS.FRAMEWORK_RAWID                           AND FM.FRAMEWORK_ID IN (" + fids + ")       \t\t  "
                + "         AND FM.MEMBER_ID != '*'                         "
                + "ORDER BY FM.FRAMEWORK_ID, FM.PRIORITY                    ";


        return l_result;
    }
    
    
    @Override
    public String getFrameworkConnectivity(){
              
        // Takes no parameters and, unlike getFrameworkListByFids, keeps only the member id '*'
        // rows, returning the SUBJECT property of each linked CONNECTIVITY config per framework.
        String l_result =  "SELECT cm.item_name,                            fm.FRAMEWORK_ID,                         cpm.PROPERTY_value                  FROM FRAMEWORK_MST_PP fm,                     FRAMEWORK_CONFIG_LNK_PP fcl,             CONFIG_MST_PP cm,                        CONFIG_CLASS_MST_PP ccm,                 CONFIG_PROPERTY_MST_PP cpm         WHERE fm.MEMBER_ID = '*'                   AND fm.rawid = fcl.FRAMEWORK_RAWID       AND fcl.CONFIG_CLASS_RAWID = ccm.RAWID   AND cm.rawid = ccm.config_rawid          AND cm.item_type = 'CONNECTIVITY'        AND cpm.CONFIG_CLASS_RAWID = ccm.RAWID   AND cpm.PROPERTY_NAME = 'SUBJECT'     ";

        return l_result;
    }
    
    @Override
    public String getFrameworkBustype() {
         
         // Binds one framework id. The subquery is compared with =, so if it finds supervisor
         // names for more than one row Oracle raises a single-row subquery error, and if it finds
         // none the outer query returns no rows. The outer query then reads BUS_TYPE from the
         // SERVER_CHANNEL failover config of that supervisor's server_ip '*' entry.
         String l_result = "SELECT CPM.PROPERTY_VALUE                                   FROM MULTI_SUPERVISOR_MST_PP MSM,                              MULTI_SUPERVISOR_CONFIG_LNK_PP MSC,                       CONFIG_MST_PP CM,                                         CONFIG_PROPERTY_MST_PP CPM                          WHERE MSM.SUPERVISOR_NAME =                                        (SELECT MSM.SUPERVISOR_NAME                                  FROM MULTI_SUPERVISOR_MST_PP MSM,                              MULTI_SUPERVISOR_FW_LNK_PP MSF,                           FRAMEWORK_MST_PP FM                                 WHERE     FM.FRAMEWORK_ID = ?\t                                 AND FM.RAWID = MSF.FRAMEWORK_RAWID                        AND MSM.RAWID = MSF.SUPERVISOR_RAWID)          AND MSM.SERVER_IP = '*'                                   AND MSM.RAWID = MSC.SUPERVISOR_RAWID                      AND MSC.CONFIG_RAWID = CM.RAWID                           AND CM.ITEM_TYPE = 'FAILOVER'                             AND CM.ITEM_NAME = 'SERVER_CHANNEL'                       AND MSC.CONFIG_CLASS_RAWID = CPM.CONFIG_CLASS_RAWID       AND CPM.PROPERTY_NAME = 'BUS_TYPE'                 ";
        return l_result;
    }
    
    
    @Override
    public String getFrameworkSubjectBustype(String fids) {
         
         // Returns one row per framework and property, covering the five channel properties of the
         // SERVER_CHANNEL config; callers regroup rows by FRAMEWORK_ID and PROPERTY_NAME. fids has
         // the same quoting rule as in getFrameworkListByFids.
         String l_result = "SELECT FM.FRAMEWORK_ID,CPM.PROPERTY_VALUE ,CPM.PROPERTY_NAME   FROM FRAMEWORK_MST_PP FM,                                         MULTI_SUPERVISOR_FW_LNK_PP MSF,                              MULTI_SUPERVISOR_MST_PP MSM,                                 MULTI_SUPERVISOR_CONFIG_LNK_PP MSC,                          CONFIG_MST_PP CM,                                            CONFIG_PROPERTY_MST_PP CPM                             WHERE FM.FRAMEWORK_ID IN (" +  fids + ")             \t\t\t  "
                + "   AND FM.RAWID = MSF.FRAMEWORK_RAWID                        "
                + "   AND MSF.SUPERVISOR_RAWID = MSM.RAWID                      "
                + "   AND MSM.SERVER_IP = '*'                                   "
                + "   AND MSM.RAWID = MSC.SUPERVISOR_RAWID                      "
                + "   AND MSC.CONFIG_RAWID = CM.RAWID                           "
                + "   AND CM.ITEM_TYPE = 'FAILOVER'                             "
                + "   AND CM.ITEM_NAME = 'SERVER_CHANNEL'                       "
                + "   AND MSC.CONFIG_CLASS_RAWID = CPM.CONFIG_CLASS_RAWID       "
                + "   AND CPM.PROPERTY_NAME IN( 'SUBJECT', 'BUS_TYPE','DAEMON','NETWORK','SERVICE' )  ";
        return l_result;
    }
    
    
    @Override
    public String getFrameworkSubjectBustypeClient(String fids) {
         
         // Identical to getFrameworkSubjectBustype except that it reads the CLIENT_CHANNEL config
         // item.
         String l_result = "SELECT FM.FRAMEWORK_ID,CPM.PROPERTY_VALUE ,CPM.PROPERTY_NAME   FROM FRAMEWORK_MST_PP FM,                                         MULTI_SUPERVISOR_FW_LNK_PP MSF,                              MULTI_SUPERVISOR_MST_PP MSM,                                 MULTI_SUPERVISOR_CONFIG_LNK_PP MSC,                          CONFIG_MST_PP CM,                                            CONFIG_PROPERTY_MST_PP CPM                             WHERE FM.FRAMEWORK_ID IN (" +  fids + ")             \t\t\t  "
                + "   AND FM.RAWID = MSF.FRAMEWORK_RAWID                        "
                + "   AND MSF.SUPERVISOR_RAWID = MSM.RAWID                      "
                + "   AND MSM.SERVER_IP = '*'                                   "
                + "   AND MSM.RAWID = MSC.SUPERVISOR_RAWID                      "
                + "   AND MSC.CONFIG_RAWID = CM.RAWID                           "
                + "   AND CM.ITEM_TYPE = 'FAILOVER'                             "
                + "   AND CM.ITEM_NAME = 'CLIENT_CHANNEL'                       "
                + "   AND MSC.CONFIG_CLASS_RAWID = CPM.CONFIG_CLASS_RAWID       "
                + "   AND CPM.PROPERTY_NAME IN( 'SUBJECT', 'BUS_TYPE','DAEMON','NETWORK','SERVICE' )  ";
        return l_result;
    }
    
    
    @Override
    public String getFailoverSupervisor(String fids) {
         
         // Uses the same join chain but reads the SUPERVISOR failover item and its six timing and
         // history purge properties instead of channel settings.
         String l_result = "SELECT FM.FRAMEWORK_ID,CPM.PROPERTY_VALUE ,CPM.PROPERTY_NAME   FROM FRAMEWORK_MST_PP FM,                                         MULTI_SUPERVISOR_FW_LNK_PP MSF,                              MULTI_SUPERVISOR_MST_PP MSM,                                 MULTI_SUPERVISOR_CONFIG_LNK_PP MSC,                          CONFIG_MST_PP CM,                                            CONFIG_PROPERTY_MST_PP CPM                             WHERE FM.FRAMEWORK_ID IN (" +  fids + ")             \t\t\t  "
                + "   AND FM.RAWID = MSF.FRAMEWORK_RAWID                        "
                + "   AND MSF.SUPERVISOR_RAWID = MSM.RAWID                      "
                + "   AND MSM.SERVER_IP = '*'                                   "
                + "   AND MSM.RAWID = MSC.SUPERVISOR_RAWID                      "
                + "   AND MSC.CONFIG_RAWID = CM.RAWID                           "
                + "   AND CM.ITEM_TYPE = 'FAILOVER'                             "
                + "   AND CM.ITEM_NAME = 'SUPERVISOR'                           "
                + "   AND MSC.CONFIG_CLASS_RAWID = CPM.CONFIG_CLASS_RAWID       "
                + "   AND CPM.PROPERTY_NAME IN('COMPLETE_TAKEOVER_INTERVAL','PPMON_INTERVAL','ADD_INTERVAL','HISTORY_MAINTENANCE_DAY','HISTORY_PURGE_COUNT','HISTORY_PURGE_YN' ) ";
        return l_result;
    }

    @Override
    public String getDeleteMonitorHst() {
        // Binds a row limit, then an age in days; SYSDATE minus a number subtracts days, so 500
        // and 7 delete at most 500 rows older than seven days in one call, and a caller clears a
        // larger backlog by repeating the call.
        return "DELETE Monitoring_Hst_Pp WHERE Rownum <= ? AND act_dtts  < (SYSDATE - ?)";
    }

    @Override
    public String getDeleteFrameworkHstStatus() {
        // Same limited, age-based delete as getDeleteMonitorHst, applied to framework status
        // history with the same two parameters in the same order.
        return "DELETE Framework_Hst_Status_Pp WHERE Rownum <= ? AND act_dtts  < (SYSDATE - ?)";
    }

    @Override
    public String getUpdateFrameworkStatusTotal() {
        // Binds last_update_by, pid, status, framework id and member id, in that order. If no
        // master row matches, the subquery yields null and no status row is updated; if several
        // match, Oracle raises a single-row subquery error.
        String l_result = 
            " UPDATE framework_mst_status_pp fs"
          + "    SET fs.last_update_dtts = SYSTIMESTAMP,"
          + "        fs.last_update_by = ?,"
          + "        fs.pid = ?,"
          + "        fs.status = ?"
          + "  WHERE fs.framework_rawid = (SELECT rawid "
          + "                               FROM framework_mst_pp fm "
          + "                              WHERE fm.framework_id = ? AND fm.member_id = ?) ";
        
        return l_result;
    }

    @Override
    public String getInsertFrameworkHSTBySupervisor() {
        // Binds create_by, server_ip, framework id, member id and message. RAWID comes from the
        // sequence, and both timestamps come from the database clock; if the framework and member
        // pair has no master row, FRAMEWORK_RAWID is inserted as null.
        String l_result=
             "INSERT INTO FRAMEWORK_HST_STATUS_PP (RAWID, CREATE_DTTS, CREATE_BY, SERVER_IP, FRAMEWORK_RAWID, ACT_DTTS, MESSAGE) "
           + "VALUES (SEQ_FRAMEWORK_HST_STATUS_PP.NEXTVAL, SYSTIMESTAMP, ?, ?,  (SELECT RAWID FROM FRAMEWORK_MST_PP FM WHERE FM.FRAMEWORK_ID = ? AND FM.MEMBER_ID = ?), systimestamp, ?) ";
        
        return l_result;
    }

}
