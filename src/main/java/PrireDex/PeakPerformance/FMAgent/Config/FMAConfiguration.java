/*
 * Loads the agent's settings from an XML string into public static fields, in a fixed order. parse
 * first hands /config/DataAccessService to DBConfig, then reads fids, supervisor and properties
 * from /config. Split on dots, properties is the key passed to FMAgentDAO.getSelectConfig, and the
 * name/value table it returns is mapped onto the fields. When MAIL_ENABLE is "Y", a second lookup
 * keyed by MAIL_NAME fills the MAIL_ fields, and then loadFailoverSupervisor runs. Last,
 * /config/logger sets up FMALog, or a default logger is used when that node is missing.
 */
package PrireDex.PeakPerformance.FMAgent.Config;

import PrireDex.PeakPerformance.FMAgent.Database.FMAgentDAO;
import PrireDex.PeakPerformance.FMAgent.util.StringUtil;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class FMAConfiguration {

	public static String SUPERVISOR_NAME = "";
	public static String FIDS = "";

	public static String HEAPDUMP_PATH = "";

	public static int GC_COUNT = 2;
	public static int GC_TOTAL_TIME = 60;
	public static int GC_MEMORY = 100;

	public static String MAIL_ENABLE = ""; // 메일전송 여부 Y/N
	public static String MAIL_NAME = "";

	public static String MAIL_HOST = "";
	public static String MAIL_USER = "";
	public static String MAIL_PASSWORD = "";
	public static String MAIL_PORT = "0";
	public static String MAIL_TO = "";
	public static String MAIL_CC = "";
	public static String MAIL_BCC = "";
	public static String MAIL_FROM = "";
	public static String MAIL_SUBJECT = "";
	public static String MAIL_SIGNATURE = "";

	public static int CHECK_INTERVAL = 2;
	public static int PORT = 3333;
	public static int DB_CHECK_INTERVAL = 3;
	public static int TIMER_INTERVAL = 10;
	public static int REMOTE_INTERVAL = 10;
	public static String PRIORITY = "TOP_PRIORITY";
	public static int LISTENER_TIMEOUT = 2;
	public static int CLIENT_TIMEOUT = 3;
	public static int MESSAGE_TIMEOUT = 10;
	public static int PPMON_INTERVAL = 10;
	public static int ADD_INTERVAL = 0;
	public static int COMPLETE_TAKEOVER_INTERVAL = 15;

	public static int KILL_TYPE = 9;
	public static String FREEZE_FW_TYPE = "STANDBY";

	public static int HISTORY_MAINTENANCE_DAY = 1;
	public static int HISTORY_PURGE_COUNT = 1000;
	public static String HISTORY_PURGE_YN = "Y";

	/**
	 * Unlike the other fields, these start as null and stay null unless the table has a non-empty
	 * value for the key.
	 */
	public static String AMQ_USER = null;
	public static String AMQ_PASSWORD = null;

	public static String JMX_USER = null;
	public static String JMX_PASSWORD = null;

	private static FMAConfiguration configuration = null;

	/**
	 * Creates the instance lazily under synchronization; every setting is static, so the instance
	 * serves only to call parse.
	 */
	public static synchronized FMAConfiguration getInstance() {
		if (configuration == null)
			configuration = new FMAConfiguration();
		return configuration;
	}

	/**
	 * After the XML is read, each stage prints its exception to standard output and rethrows it,
	 * so a failure stops the later stages. A failed DAO lookup, for instance, leaves the logger
	 * unconfigured.
	 */
	public void parse(String p_config) throws Exception {
		XmlReader xmlDoc = null;
		Node xmlNodes = null;

		try {
			xmlDoc = new XmlReader(p_config);
		}
		catch (Exception e) {
			throw e;
		}

		try {
			// getNode's result goes straight to setDBInfo, which does nothing when it is null, so
			// a config without this element registers no database here.
			xmlNodes = xmlDoc.getNode("/config/DataAccessService");
			DBConfig.setDBInfo(xmlNodes);
			xmlNodes = null;
		}
		catch (Exception e) {
			System.out.println("AgentConfiguration.parse:" + e);
			throw e;
		}

		try {
			xmlNodes = xmlDoc.getNode("/config");
			FIDS = getAttributeData(xmlNodes, "fids", "");
			SUPERVISOR_NAME = getAttributeData(xmlNodes, "supervisor", "");

			String properties = getAttributeData(xmlNodes, "properties", "");
			// split("\\.") breaks the attribute on literal dots: "AGENT.MAIN" gives
			// {"AGENT","MAIN"}, and a missing attribute gives the default "", which splits to
			// {""}.
			String[] property = properties.split("\\.");

			FMAgentDAO dao = new FMAgentDAO();
			Hashtable table = dao.getSelectConfig(property);

			Enumeration enume = table.keys();

			while (enume.hasMoreElements()) {
				String key = (String) enume.nextElement();
				String value = (String) table.get(key);

				// Null or empty values are skipped, so the field keeps its previous value; keys
				// not matched below are ignored.
				if (!StringUtil.replaceNull(value, "").equals("")) {
					String SValue = value;
					int IValue = 0;
					try {
						// A non-numeric value leaves IValue at 0, so PORT="abc" sets PORT to 0
						// rather than keeping 3333; string-typed keys use SValue and ignore this.
						IValue = Integer.parseInt(value);
					}
					catch (Exception e) {
					}

					if (key.equals("CHECK_INTERVAL"))
						CHECK_INTERVAL = IValue;
					else if (key.equals("PORT"))
						PORT = IValue;
					else if (key.equals("DB_CHECK_INTERVAL"))
						DB_CHECK_INTERVAL = IValue;
					else if (key.equals("TIMER_INTERVAL"))
						TIMER_INTERVAL = IValue;
					else if (key.equals("REMOTE_INTERVAL"))
						REMOTE_INTERVAL = IValue;
					else if (key.equals("LISTENER_TIMEOUT"))
						LISTENER_TIMEOUT = IValue;
					else if (key.equals("CLIENT_TIMEOUT"))
						CLIENT_TIMEOUT = IValue;
					else if (key.equals("MESSAGE_TIMEOUT"))
						MESSAGE_TIMEOUT = IValue;
					else if (key.equals("PRIORITY"))
						PRIORITY = SValue;
					else if (key.equals("KILL_TYPE"))
						KILL_TYPE = IValue;
					else if (key.equals("FREEZE_FW_TYPE"))
						FREEZE_FW_TYPE = SValue;
					else if (key.equals("HEAPDUMP_PATH"))
						HEAPDUMP_PATH = SValue;
					else if (key.equals("GC_COUNT"))
						GC_COUNT = IValue;
					else if (key.equals("GC_MEMORY"))
						GC_MEMORY = IValue;
					else if (key.equals("GC_TOTAL_TIME"))
						GC_TOTAL_TIME = IValue;
					else if (key.equals("MAIL_ENABLE"))
						MAIL_ENABLE = SValue;
					else if (key.equals("MAIL_NAME"))
						MAIL_NAME = SValue;
					else if (key.equals("AMQ_USER"))
						AMQ_USER = SValue;
					else if (key.equals("AMQ_PASSWORD"))
						AMQ_PASSWORD = SValue;
					else if (key.equals("JMX_USER"))
						JMX_USER = SValue;
					else if (key.equals("JMX_PASSWORD"))
						JMX_PASSWORD = SValue;
				}
			}

			// Only the exact string "Y" enables the mail lookup; "y" or "YES" skip it and leave
			// the MAIL_ connection fields unchanged.
			if (StringUtil.replaceNull(MAIL_ENABLE, "").equals("Y")) {
				// MAIL_NAME is split on dots like properties and queried through the same DAO. The
				// table's keys lack the MAIL_ prefix, so HOST sets MAIL_HOST, and the port stays a
				// string.
				String[] mail_property = MAIL_NAME.split("\\.");
				Hashtable mtable = dao.getSelectConfig(mail_property);

				Enumeration menume = mtable.keys();

				while (menume.hasMoreElements()) {
					String key = (String) menume.nextElement();
					String value = (String) mtable.get(key);

					if (!StringUtil.replaceNull(value, "").equals("")) {
						String SValue = value;

						if (key.equals("HOST"))
							MAIL_HOST = SValue;
						else if (key.equals("USER"))
							MAIL_USER = SValue;
						else if (key.equals("PASSWORD"))
							MAIL_PASSWORD = SValue;
						else if (key.equals("PORT"))
							MAIL_PORT = SValue;
						else if (key.equals("TO"))
							MAIL_TO = SValue;
						else if (key.equals("CC"))
							MAIL_CC = SValue;
						else if (key.equals("BCC"))
							MAIL_BCC = SValue;
						else if (key.equals("FROM"))
							MAIL_FROM = SValue;
						else if (key.equals("SUBJECT"))
							MAIL_SUBJECT = SValue;
						else if (key.equals("SIGNATURE"))
							MAIL_SIGNATURE = SValue;
					}
				}
			}

			dao.loadFailoverSupervisor();

		}
		catch (Exception e) {
			System.out.println("AgentConfiguration.parse:" + e);
			throw e;
		}

		try {
			xmlNodes = xmlDoc.getNode("/config/logger");
		}
		catch (Exception e) {
			System.out.println("AgentConfiguration.parse:" + e);
			throw e;
		}

		// Neither branch replaces an existing FMALog executor, since setLogInfo(Node) returns
		// early once one is set.
		if (xmlNodes == null) {
			FMALog.setLogDefault();
		}
		else
			FMALog.setLogInfo(xmlNodes);
	}

	/**
	 * Returns p_defaultValue for a null node, a missing attribute, a null or empty value, or any
	 * exception, such as getAttributes() returning null on a non-element node; fids="" yields "".
	 */
	private static String getAttributeData(Node p_xmlNode, String p_keyName, String p_defaultValue) {
		String l_data = p_defaultValue;
		Node l_node;

		try {
			if (p_xmlNode != null) {
				try {
					l_node = p_xmlNode.getAttributes().getNamedItem(p_keyName);
					if (l_node != null) {
						l_data = l_node.getNodeValue();
						if (l_data == null || l_data.equals("")) {
							l_data = p_defaultValue;
						}
					}
					else
						l_data = p_defaultValue;
				}
				catch (Exception e) {
					l_data = p_defaultValue;
				}
			}
		}
		catch (Exception e) {
			l_data = p_defaultValue;
		}

		return l_data;
	}
}
