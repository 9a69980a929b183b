/*
 * Subscribes to a CSS subject through a CSSReceiver and passes the string body of each delivered
 * message to a new MessageExecuter for processing.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.CSS.CSSException;
import PrireDex.PeakPerformance.CSS.CSSMessage;
import PrireDex.PeakPerformance.CSS.CSSReceiver;
import PrireDex.PeakPerformance.CSS.ICSSEvent;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.Utility.StringHandler;

/**
 *  CSSMessageListener.java
 * 
 */

public class CSSMessageListener implements ICSSEvent
{
	private String      subject  = null;
	private CSSReceiver receiver = null;

	public void initialize(String subject)
	{
		// The receiver is created once and reused on later calls, but init runs on every call
		// before open registers this object as the callback. A failure to open is logged, not
		// thrown.
		if (receiver == null) receiver = new CSSReceiver();
		receiver.init();
		try
		{
			receiver.open(subject, this);
			System.out.println("Started CSS Listener >>");
		}
		catch (CSSException e)
		{
			FMALog.writeToLog("CSSMessageListener", "initialize", "ERROR", "Failed to initialize CSSMessageListener\n" + StringHandler.getStackTrace(e), (short) 10);
			System.err.println("Failed to initialize CSSMessageListener");
		}
	}
	@Override
	public void onMessage(CSSMessage p_message)
	{
		String l_data = p_message.getStringBody();
		// A new executer is made for each message; its constructor keeps no state.
		MessageExecuter messageExecuter = new MessageExecuter();
		messageExecuter.onMessage(l_data);
	}	
}
