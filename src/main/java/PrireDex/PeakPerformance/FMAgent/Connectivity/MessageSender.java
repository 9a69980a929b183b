/*
 * Routes outgoing framework messages to the message bus set up for a framework id. The
 * ServerChannel is looked up in the shared static connectivityMap, which must hold an entry for
 * the id before any send, and its bus type then selects the CSS, TIB or AMQ sender. sendWait
 * returns the transport's result, while send returns nothing. Exceptions are logged rather than
 * thrown.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.Messages;
import PrireDex.PeakPerformance.FMAgent.ServerChannel;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Hashtable;

public class MessageSender
{

    /**
     * Keyed by framework id for server channels; the client senders look up "<ID>_CLIENT" keys in
     * this same map.
     */
    public static Hashtable connectivityMap        = new Hashtable();

    /**
     * Builds a start message from the framework's server ip, framework id and member id, then
     * sends it on that framework id's channel and waits. Only START_ACTIVE and START_STANDBY build
     * a message; any other type leaves message null.
     */
    public static boolean sendWait(String messageType, FrameworkDef framework)
    {
        boolean success = false;
        try
        {
        
            String message = null;
            if (messageType.equals("START_ACTIVE"))
            {
                message = Messages.startActiveFramework(framework.getServerIp(), framework.getFrameworkId(), framework.getMemberId());
            }
            else if (messageType.equals("START_STANDBY"))
            {
                message = Messages.startStandbyFramework(framework.getServerIp(), framework.getFrameworkId(), framework.getMemberId());
            }
            success = sendWait(message, framework.getFrameworkId());
        }
        catch (Exception e)
        {
            FMALog.writeToLog("MessageSender", "send", "ERROR", StringHandler.getStackTrace(e), (short) 10);
        }
        return success;
    }

    /**
     * Synchronized on MessageSender, so server-side sends run one at a time. If the id has no
     * entry, the lookup gives null, and the exception that follows is caught and logged, so the
     * result is false; an unknown bus type also returns false without sending.
     */
    public static synchronized boolean sendWait(String message, String frameworkId)
    {
        boolean success = false;
        try
        {
        	ServerChannel serverChannel = (ServerChannel) connectivityMap.get(frameworkId);
        	if (serverChannel.getBusType().equals("CSS"))
        	{
        		// CSS is addressed by the subject alone, while TIB and AMQ receive the whole
        		// channel.
        		success = CSSMessageSender.sendWait(serverChannel.getSubject(), message);
        	} 
        	else if (serverChannel.getBusType().equals("TIB"))
        	{
        		success = TIBMessageSender.sendWait(serverChannel, message);
        	} 
        	else if (serverChannel.getBusType().equals("AMQ"))
        	{
        		success = AMQMessageSender.sendWait(serverChannel, message);
        	}
        }
        catch (Exception e)
        {
            FMALog.writeToLog("MessageSender", "sendDetail", "ERROR", StringHandler.getStackTrace(e), (short) 10);
        }
        return success;
    }

    /**
     * Same lookup and dispatch as sendWait with no result; if the id has no entry, the failure is
     * only logged.
     */
    public static synchronized void send(String message, String frameworkId)
    {
        try
        {
            ServerChannel serverChannel = (ServerChannel) connectivityMap.get(frameworkId);
            if (serverChannel.getBusType().equals("CSS"))
            {
                CSSMessageSender.send(serverChannel.getSubject(), message);
            } 
            else if (serverChannel.getBusType().equals("TIB"))
            {
                TIBMessageSender.send(serverChannel,  message);
            } 
            else if (serverChannel.getBusType().equals("AMQ"))
            {
                AMQMessageSender.send(serverChannel,  message);
            }
        }
        catch (Exception e)
        {
            FMALog.writeToLog("MessageSender", "sendDetail", "ERROR", StringHandler.getStackTrace(e), (short) 10);
        }
    }
}
