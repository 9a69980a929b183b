// Stand-in for the maker's messaging library (PrireDex.PeakPerformance.CSS), relayed over the ActiveMQ broker: listens on a subject.
package PrireDex.PeakPerformance.CSS;

import standin.TopicRelay;

public class CSSReceiver
{
	private String broker = null;
	private TopicRelay relay = null;

	/** Finds the settings itself (config/CSSConfiguration.cfg) when nothing was parsed yet. */
	public void init()
	{
		try
		{
			broker = CSSConfiguration.getInstance().getBroker();
		}
		catch (Exception e)
		{
			System.err.println("CSSReceiver.init: " + e);
		}
	}

	public void open(String p_subject, final ICSSEvent p_event) throws CSSException
	{
		if (broker == null) throw new CSSException("no CSS settings");
		try
		{
			relay = new TopicRelay(broker);
			relay.listen(p_subject, (l_subject, l_text, l_replyTo) -> p_event.onMessage(new CSSMessage(l_text, l_replyTo, relay)));
		}
		catch (Exception e)
		{
			throw new CSSException("cannot listen on " + p_subject + ": " + e);
		}
	}
}
