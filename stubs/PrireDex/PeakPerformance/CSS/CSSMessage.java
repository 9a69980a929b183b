// Stand-in for the maker's messaging library (PrireDex.PeakPerformance.CSS), relayed over the ActiveMQ broker: one message.
package PrireDex.PeakPerformance.CSS;

import javax.jms.Destination;

import standin.TopicRelay;

public class CSSMessage
{
	private final String body;
	private final Destination replyTo;
	private final TopicRelay relay;

	CSSMessage(String p_body, Destination p_replyTo, TopicRelay p_relay)
	{
		body = p_body;
		replyTo = p_replyTo;
		relay = p_relay;
	}

	public String getStringBody()
	{
		return body;
	}

	/** Answers a message that was sent with sendWait. */
	public void reply(String p_body) throws CSSException
	{
		if (replyTo == null) throw new CSSException("the message asks for no reply");
		try
		{
			relay.reply(replyTo, p_body);
		}
		catch (Exception e)
		{
			throw new CSSException("reply failed: " + e);
		}
	}
}
