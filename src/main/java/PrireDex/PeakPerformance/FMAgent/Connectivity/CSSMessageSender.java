/*
 * Sends messages on a CSS subject through a short-lived CSSSender. Each call reloads the CSS
 * configuration file, opens a sender, sends, and closes the sender in finally. Both methods are
 * static synchronized, so they share the class lock and run one at a time.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.CSS.CSSConfiguration;
import PrireDex.PeakPerformance.CSS.CSSMessage;
import PrireDex.PeakPerformance.CSS.CSSSender;
import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import org.w3c.dom.Node;

/**
 *  File   : CSSMessageSender.java
 * 
 */

public class CSSMessageSender
{
	/**
	 * Returns true only when the method element of the reply XML has reply equal to "Y" and an
	 * error attribute that is blank after trimming. Any exception is logged and the method returns
	 * false.
	 */
	public static synchronized boolean sendWait(String subject, String message)
	{
		boolean success = false;
		CSSSender cssSender = null;
		try
		{
			CSSConfiguration.getInstance().parse("config/CSSConfiguration.cfg");
			cssSender = new CSSSender();
			cssSender.init();
			cssSender.open();
			
			// The configured timeout is multiplied by 1000 before it is passed, so a value of 5
			// becomes 5000.
			CSSMessage l_received = cssSender.sendWait(subject, message, FMAConfiguration.MESSAGE_TIMEOUT*1000);
			
			Node l_node = null;
			XmlReader l_xmlReader  = new XmlReader(l_received.getStringBody());
			
			l_node = l_xmlReader.getNode("/method");
			
			String reply = l_xmlReader.getAttribute(l_node, "reply");
			String error = l_xmlReader.getAttribute(l_node, "error");
			
			if ( reply.equals("Y") && error.trim().equals(""))
			{
				success = true;
			}
			else
			{
				success = false;
				// A rejected reply is logged with its error text and the original message, at a
				// different log level from the exception path.
				FMALog.writeToLog("[CSSMessageSender] error (message):"+error +"("+message+")", (short) 30);
				
			}
			
		}
		catch (Exception e)
		{
			FMALog.writeToLog("CSSMessageSender", "sendWait", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			if (cssSender != null) cssSender.close();
		}
		
		return success;
	}

	/**
	 * Sends without waiting for a reply. Errors are only logged, so the caller cannot tell whether
	 * the send succeeded.
	 */
	public static synchronized void send(String subject, String message)
	{
		CSSSender cssSender = null;
		try
		{
			CSSConfiguration.getInstance().parse("config/CSSConfiguration.cfg");
			cssSender = new CSSSender();
			cssSender.init();
			cssSender.open();
			
			cssSender.send(subject, message);
		}
		catch (Exception e)
		{
			FMALog.writeToLog("CSSMessageSender", "send", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
		finally
		{
			if (cssSender != null) cssSender.close();
		}
	}
}
