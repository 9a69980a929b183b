/*
 * Sends strings over ActiveMQ through a static cache holding one AmqSender per channel subject,
 * created on first use. sendWait waits for a reply and judges success from it, while send does not
 * wait; both are static synchronized, so the lookup-then-insert on the cache is atomic and only
 * one send runs at a time in the JVM.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.ServerChannel;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class AMQMessageSender
{
	/**
	 * Keyed by subject alone: a later channel with the same subject but a different daemon reuses
	 * the sender built for the first one.
	 */
	private static Hashtable<String, AmqSender>	senderRepository = new Hashtable<String, AmqSender>(); 

	public static synchronized boolean sendWait(ServerChannel serverChannel, String message)
	{
		boolean success = false;
		
		try {
			AmqSender amq = senderRepository.get(serverChannel.getSubject());
			
			if (amq == null) {
				amq = new AmqSender();
				amq.initChannel(serverChannel.getDaemon(), serverChannel.getSubject());
				
				senderRepository.put(serverChannel.getSubject(), amq);
			}
			
			// MESSAGE_TIMEOUT is in seconds and converted to milliseconds, so a setting of 30
			// waits 30000 ms.
			String replyResult = (String)amq.sendWait(message, (FMAConfiguration.MESSAGE_TIMEOUT * 1000)); 
														
			Node node = null;
			XmlReader xmlReader = new XmlReader(replyResult);
			
			node = xmlReader.getNode("/method");
	        
			String reply	= xmlReader.getAttribute(node, "reply");
			String error	= xmlReader.getAttribute(node, "error");
			
			// Success needs a reply attribute of exactly "Y" on the /method node and an error
			// attribute that is blank after trimming; any exception on the way, such as from an
			// unparseable reply, is logged and leaves success false.
			if(("Y".equals(reply))
				&& ("".equals(error.trim())))
			{
				success = true;
			}
			else
			{
				success = false;
		    	FMALog.writeToLog( "[AMQMessageSender] error (ID):" + message + "(" + message + ")" , (short) 30);
			}
		}
		catch(Exception e) 
		{
			FMALog.writeToLog("AMQMessageSender", "sendWait", "ERROR", StringHandler.getStackTrace(e), (short) 10);	
		}
		
		return success;
	}
	
	public static synchronized void send(ServerChannel serverChannel, String message)
	{
		try
		{
			AmqSender amq = senderRepository.get(serverChannel.getSubject());
			
			if(amq == null)
			{
				amq = new AmqSender();
				amq.initChannel(serverChannel.getDaemon(), serverChannel.getSubject());
				
				senderRepository.put(serverChannel.getSubject(), amq);
			}
	        
			if( !amq.send(message) )
	    	{
	    		FMALog.writeToLog("AMQMessageSender.send : failed to send message", (short) 10);
	    		FMALog.writeToLog("msg : [" + message + "]", (short) 10);
	    	}
		}
		catch(Exception e) 
		{
	    	FMALog.writeToLog("AMQMessageSender", "send", "ERROR", StringHandler.getStackTrace(e), (short) 10);	
	    }
	}
}
