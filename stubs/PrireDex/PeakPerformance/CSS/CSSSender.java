// Stand-in for the maker's messaging library (PrireDex.PeakPerformance.CSS), relayed over the ActiveMQ broker: sends on a subject.
package PrireDex.PeakPerformance.CSS;

import standin.TopicRelay;

public class CSSSender
{
	private String broker = null;
	private TopicRelay relay = null;

	public void init() throws Exception
	{
		broker = CSSConfiguration.getInstance().getBroker();
	}

	public void open() throws Exception
	{
		relay = new TopicRelay(broker);
	}

	public void send(String p_subject, String p_body) throws Exception
	{
		relay.send(p_subject, p_body);
	}

	/** The answer, or null when none came within p_timeoutMs. */
	public CSSMessage sendWait(String p_subject, String p_body, long p_timeoutMs) throws Exception
	{
		String l_answer = relay.request(p_subject, p_body, p_timeoutMs);
		return l_answer == null ? null : new CSSMessage(l_answer, null, relay);
	}

	public void close()
	{
		if (relay != null) relay.close();
		relay = null;
	}
}
