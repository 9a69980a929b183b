// Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: only the members this project calls, relayed over the ActiveMQ broker.
package com.tibco.tibrv;

public class TibrvListener
{
	private final TibrvMsgCallback callback;
	private final String subject;

	public TibrvListener(final TibrvQueue p_queue, TibrvMsgCallback p_callback, TibrvRvdTransport p_transport, String p_subject,
			Object p_closure) throws TibrvException
	{
		callback = p_callback;
		subject = p_subject;
		p_transport.listen(p_subject, this, p_queue);
	}

	public String getSubject()
	{
		return subject;
	}

	TibrvMsgCallback getCallback()
	{
		return callback;
	}
}
