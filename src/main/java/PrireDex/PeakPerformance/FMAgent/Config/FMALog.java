/*
 * Wraps LogExecuter as a static logging facade with one queue name and one executor, each set
 * once. setLogInfo(Node) takes the queue name from the node, parses the node into a LogConfig and
 * opens that queue unless it is already open. setLogDefault feeds it a built-in logger element.
 * Every writeToLog overload formats its arguments into one line and forwards it with a write mode;
 * nothing is written until an executor exists, so setup must come first.
 */
package PrireDex.PeakPerformance.FMAgent.Config;

import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.File;

import org.w3c.dom.Node;

public class FMALog {

	private static String logQueueName = "";
	private static LogExecuter logExecuter = null;

	private static LogConfig logConfig = null;

	/**
	 * Unlike FMAConfiguration's version, this returns an empty attribute as "". Only a null node,
	 * or a missing attribute (the null from getNamedItem makes getNodeValue throw), gives the
	 * default.
	 */
	private static String getAttributeData(Node p_xmlNode, String p_keyName, String p_defaultValue) {
		String l_data = p_defaultValue;

		if (p_xmlNode != null) {
			try {
				l_data = p_xmlNode.getAttributes().getNamedItem(p_keyName).getNodeValue();
			}
			catch (Exception e) {
			}
		}

		return l_data;
	}

	/**
	 * Sets the name and executor but opens no queue and leaves logConfig null. The first
	 * setLogInfo call of either form wins, since both check logExecuter.
	 */
	public static void setLogInfo(String p_queueName) {
		if (logExecuter == null) {
			logQueueName = p_queueName;
			logExecuter = LogExecuter.getInstance();
		}
	}

	public static LogConfig getLogConfigInfo() {
		return logConfig;
	}

	public static String getLogInfo() {
		return logQueueName;
	}

	public static void setLogInfo(Node p_node) {
		if (logExecuter == null && p_node != null) {
			logQueueName = getAttributeData(p_node, "name", "Agent");
			logExecuter = LogExecuter.getInstance();

			// If another caller already opened this queue name, it is reused as is and logConfig
			// stays null.
			if (!logExecuter.isOpen(logQueueName)) {
				logConfig = new LogConfig(logQueueName);
				logConfig.parse(p_node);

				logExecuter.open(logConfig.getName(), logConfig.getLogDirectory(), logConfig.getMode(),
						logConfig.getFileMode(), logConfig.getFileSize(), logConfig.getMessageLength(),
						logConfig.getMaintenanceDay(), logConfig.getStartMode(), logConfig.getExeclusiveMode());
			}
		}
	}

	public static void setLogDefault() {
		if (logConfig == null) {
			// File.separator picks the default directory: "/LogDir" when it is "/", otherwise
			// C:\LogDir\.
			String l_directory = ("/".equals(File.separator) ? "/LogDir" : "C:\\LogDir\\");
			String defaultConfig = "<logger name=\"Agent\" logDirectory=\"" + l_directory + "\" fileMode=\"HOURLY\" fileSize=\"1M\" messageLength=\"1K\" mode=\"RUN\" maintenanceDay=\"6\" execlusive=\"NO\" startMode=\"APPEND\" />";

			XmlReader l_reader = new XmlReader(defaultConfig);
			setLogInfo(l_reader.getNode("/logger"));
		}
	}

	public static void writeToLog(String p_className, String p_functionName, Throwable p_ex) {
		writeToLog(p_className, p_functionName, "ERROR", StringHandler.getStackTrace(p_ex), (short) 10);
	}

	public static void writeToLog(String p_className, String p_functionName, String p_messageType, String p_message) {
		writeToLog(p_className, p_functionName, p_messageType, p_message, (short) 40);
	}

	public static void writeToLog(String p_className, String p_functionName, String p_messageType, String p_MsgDirection, String p_source, String p_target, String p_length) {
		String[] l_args = { p_MsgDirection, p_source, p_target, p_length };

		String l_message = StringHandler.format("[{0}]\t[SOURCE={1}]\t[TARGET={2}]\t[{3}]", l_args);

		writeToLog(p_className, p_functionName, p_messageType, l_message, (short) 20);
	}

	public static void writeToLog(String p_className, String p_functionName, String p_messageType, String p_message, short p_writeMode) {
		String[] l_args = { p_className, p_functionName, p_messageType, p_message };

		// Placeholder {2} is absent, so the message type never reaches the log: ("DBConfig",
		// "parse", "ERROR", "x") becomes ": DBConfig.parse : x".
		String l_message = StringHandler.format(": {0}.{1} : {3}", l_args);

		if (logExecuter != null) {
			logExecuter.write(logQueueName, l_message, p_writeMode);
		}
	}

	public static void writeToLog(String p_message, short p_writeMode) {
		// "INFORM" fills {0}, which the pattern never uses, so the line is just ": " plus the
		// message.
		String[] l_args = { "INFORM", p_message };
		String l_message = StringHandler.format(": {1}", l_args);

		if (logExecuter != null) {
			logExecuter.write(logQueueName, l_message, p_writeMode);
		}
	}
}
