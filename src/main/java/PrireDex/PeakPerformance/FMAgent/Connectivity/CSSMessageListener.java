package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.CSS.CSSException;
import PrireDex.PeakPerformance.CSS.CSSMessage;
import PrireDex.PeakPerformance.CSS.CSSReceiver;
import PrireDex.PeakPerformance.CSS.ICSSEvent;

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
		if (receiver == null) receiver = new CSSReceiver();
		receiver.init();
		try
		{
			receiver.open(subject, this);
		}
		catch (CSSException e)
		{
			e.printStackTrace();
		}
		System.out.println("Started CSS Listener >>");
	}
	@Override
	public void onMessage(CSSMessage p_message)
	{
		String l_data = p_message.getStringBody();
		MessageExecuter messageExecuter = new MessageExecuter();
		messageExecuter.onMessage(l_data);
	}	
}
