package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.Utility.StringHandler;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;

/**
 *  File   : TibSender.java
 *  The Rendezvous twin of AmqSender: the message text travels in the field DATA.
 */

public class TibSender
{
	private static final String DATA_FIELD = "DATA";

	private String            subject   = null;
	private TibrvRvdTransport transport = null;

	/**
	 * Open the Rendezvous transport of the channel
	 */
	public void initChannel(String p_subject, String p_service, String p_network, String p_daemon) throws Exception
	{
		// The subject is stored before the open, so it stays set even when the open throws.
		this.subject = p_subject;
		try
		{
			Tibrv.open(Tibrv.IMPL_NATIVE);
			transport = new TibrvRvdTransport(p_service, p_network, p_daemon);
		}
		catch (TibrvException e)
		{
			FMALog.writeToLog("TibSender", "initChannel", "ERROR", "Failed to open Rendezvous transport\n" + StringHandler.getStackTrace(e), (short) 10);
			System.err.println("Failed to open Rendezvous transport");
			// Rethrown so that the caller learns the channel has no transport.
			throw e;
		}
	}

	/**
	 * Send a message without waiting for a reply
	 */
	public boolean send(String message)
	{
		try
		{
			// Returns as soon as the message is handed to the transport; true means sent, not
			// received.
			transport.send(createMessage(message));
		}
		catch (TibrvException e)
		{
			FMALog.writeToLog("TibSender", "send", "ERROR", "Error sending a message\n" + StringHandler.getStackTrace(e), (short) 10);
			System.err.println("Error sending a message");
			return false;
		}
		return true;
	}

	/**
	 * Send a message and wait for a reply; the reply text, or null when none came in time
	 */
	public Object sendWait(String message, long timeOut)
	{
		String result = null;
		try
		{
			// timeOut is in milliseconds and Rendezvous takes seconds: 2500 ms becomes 2.5 s.
			// sendRequest gives null when no reply comes in that time.
			TibrvMsg reply = transport.sendRequest(createMessage(message), timeOut / 1000.0);
			if (reply != null)
			{
				// A reply without a DATA field also leaves the result null.
				result = (String) reply.get(DATA_FIELD);
			}
		}
		catch (TibrvException e)
		{
			FMALog.writeToLog("TibSender", "sendWait(String, long)", "ERROR", "Error sending a message\n" + StringHandler.getStackTrace(e), (short) 10);
			System.err.println("Error sending a message");
		}
		// Null both on a timeout and on a send error; the caller cannot tell the two apart.
		return result;
	}

	private TibrvMsg createMessage(String message) throws TibrvException
	{
		TibrvMsg msg = new TibrvMsg();
		// Every message goes to the one subject set by initChannel.
		msg.setSendSubject(subject);
		msg.add(DATA_FIELD, message);
		return msg;
	}
}
