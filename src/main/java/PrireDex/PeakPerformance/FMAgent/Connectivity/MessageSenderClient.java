/*
 * Does the same bus dispatch as MessageSender, but looks up the channel in
 * MessageSender.connectivityMap under the framework id upper-cased with "_CLIENT" appended. For
 * example, framework id "fw1" uses the entry "FW1_CLIENT". Failures are logged under this class's
 * name and make sendWait return false.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.ServerChannel;
import PrireDex.PeakPerformance.Utility.StringHandler;

public class MessageSenderClient
{

    public static boolean sendWait(String messageType, FrameworkDef framework)
    {
        boolean success = false;
        try
        {
         
            String message = null;
            success = sendWait(message, framework.getFrameworkId());
        }
        catch (Exception e)
        {
            FMALog.writeToLog("MessageSenderClient", "send", "ERROR", StringHandler.getStackTrace(e), (short) 10);
        }
        return success;
    }

    /**
     * Locks MessageSenderClient, a different monitor from MessageSender, so a client send and a
     * server send can run at the same time. A null frameworkId throws in toUpperCase, which is
     * caught and makes the result false.
     */
    public static synchronized boolean sendWait(String message, String frameworkId)
    {
        boolean success = false;
        try
        {
            // Client channels are stored under the upper-cased id plus "_CLIENT", as send reads them.
            ServerChannel serverChannel = (ServerChannel) MessageSender.connectivityMap.get(frameworkId.toUpperCase() + "_CLIENT");
            if (serverChannel.getBusType().equals("CSS"))
            {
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
            FMALog.writeToLog("MessageSenderClient", "sendDetail", "ERROR", StringHandler.getStackTrace(e), (short) 10);
        }
        return success;
    }

    /**
     * Fire-and-forget version of sendWait on the same "_CLIENT" entry; an unknown bus type sends
     * nothing.
     */
    public static synchronized void send(String message, String frameworkId)
    {
        try
        {
            ServerChannel serverChannel = (ServerChannel) MessageSender.connectivityMap.get(frameworkId.toUpperCase() + "_CLIENT");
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
            FMALog.writeToLog("MessageSenderClient", "sendDetail", "ERROR", StringHandler.getStackTrace(e), (short) 10);
        }
    }
}
