/*
 * Opens the Rendezvous native implementation, makes a transport from the service, network and
 * daemon, and listens on the subject with this object as the callback. Each message's DATA text
 * goes to a fresh MessageExecuter. A TibrvException at start-up or while reading a message is
 * logged at level 10 and not passed on.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.Utility.StringHandler;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvRvdTransport;

/**
 * Listens on one Rendezvous subject and passes each message's text (field DATA) to a new
 * MessageExecuter.
 */
public class TIBMessageListener implements TibrvMsgCallback
{
	private TibrvRvdTransport transport = null;
	private TibrvListener     listener  = null;

	public void initialize(String subject, String service, String network, String daemon)
	{
		try
		{
			Tibrv.open(Tibrv.IMPL_NATIVE);
			transport = new TibrvRvdTransport(service, network, daemon);
			listener = new TibrvListener(Tibrv.defaultQueue(), this, transport, subject, null);
			// The dispatcher thread drains the default queue; without it messages would wait there
			// and onMsg would never run.
			new TibrvDispatcher(Tibrv.defaultQueue());
			System.out.println("Started TIB Listener >>");
		}
		catch (TibrvException e)
		{
			FMALog.writeToLog("TIBMessageListener", "initialize", "ERROR", "Failed to initialize TIBMessageListener\n" + StringHandler.getStackTrace(e), (short) 10);
			System.err.println("Failed to initialize TIBMessageListener");
		}
	}

	public void onMsg(TibrvListener p_listener, TibrvMsg p_msg)
	{
		try
		{
			String l_data = (String) p_msg.get("DATA");
			// A new executer per message, so this class carries no state from one message to the
			// next.
			MessageExecuter messageExecuter = new MessageExecuter();
			messageExecuter.onMessage(l_data);
		}
		catch (TibrvException e)
		{
			FMALog.writeToLog("TIBMessageListener", "onMsg", "ERROR", "Failed onMsg process\n" + StringHandler.getStackTrace(e), (short) 10);
		}
	}
}
