/*
 * Sends messages over TIB channels, keeping one TibSender per subject in a static cache that is
 * filled on first use. sendWait blocks for a reply up to the configured timeout. It counts the
 * send as successful only when the reply's method element has reply="Y" and a blank error. send
 * only logs when the transport reports failure, and both methods are synchronized on the class, so
 * the cache check-and-put and each send run one at a time.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.ServerChannel;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class TIBMessageSender
{
    /**
     * Keyed by subject only: a later channel with the same subject reuses the first sender,
     * whatever its service, network or daemon.
     */
    private static Hashtable<String, TibSender> tibSenderRepository = new Hashtable<String, TibSender>();

    /**
     * <p>send And wait.
     */
    public static synchronized boolean sendWait(
    	ServerChannel serverChannel, 
    	String message)
    {
        boolean success = false;
        try
        {
            TibSender tib = tibSenderRepository.get(serverChannel.getSubject());
            // The first use of a subject creates and initializes its sender; the put comes after
            // initChannel, so an exception there leaves the cache without an entry for it.
            if (tib == null) 
            {
                tib = new TibSender();
                tib.initChannel(serverChannel.getSubject(), serverChannel.getService(), 
                		serverChannel.getNetwork(), 
                		serverChannel.getDaemon());
                tibSenderRepository.put(serverChannel.getSubject(), tib);
            }
            // The timeout setting is multiplied by 1000, so a setting of 30 is passed as 30000.
            String l_reply = (String) tib.sendWait(message, (FMAConfiguration.MESSAGE_TIMEOUT) * 1000);

            Node l_node = null;
            XmlReader l_xmlReader = new XmlReader(l_reply);
            l_node = l_xmlReader.getNode("/method");
            String reply = l_xmlReader.getAttribute(l_node, "reply");
            String error = l_xmlReader.getAttribute(l_node, "error");

            // If either attribute lookup yields null, the call here throws; the catch logs it and
            // the result stays false.
            if (reply.equals("Y") && error.trim().equals(""))
            {
                success = true;
            } 
            else
            {
                success = false;
                // A negative reply is logged at level 30 together with the message text, and false
                // is returned.
                FMALog.writeToLog("[TIBMessageSender] error (ID):" + message + "("
                        + message + ")", (short) 30);
            }
        }
        catch (Exception e)
        {
            FMALog.writeToLog("TIBMessageSender", "sendWait", "ERROR", StringHandler.getStackTrace(e), (short) 10);
        }
        return success;
    }    

    /**
     * <p>send.
     */
    public static synchronized void send(
    	ServerChannel serverChannel, 
    	String message)
    {
        try
        {
            TibSender tib = tibSenderRepository.get(serverChannel.getSubject());
            if (tib == null) 
            {
                tib = new TibSender();
                tib.initChannel(serverChannel.getSubject(), serverChannel.getService(), 
                		serverChannel.getNetwork(), 
                		serverChannel.getDaemon());
                tibSenderRepository.put(serverChannel.getSubject(), tib);
            }
            // The transport reports failure by returning false; that is logged at level 10 with
            // the message text, and nothing is thrown to the caller.
            if (tib.send(message) == false)
            {
                FMALog.writeToLog( "TIBMessageSender.send : failed to send message", (short) 10);
                FMALog.writeToLog("msg : [" + message + "]", (short) 10);
            }
        } 
        catch (Exception e)
        {
            FMALog.writeToLog("TIBMessageSender", "send", "ERROR", StringHandler.getStackTrace(e), (short) 10);
        }
    }
}
