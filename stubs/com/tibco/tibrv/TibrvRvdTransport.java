// Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: only the members this project calls, relayed over the ActiveMQ broker.
package com.tibco.tibrv;

import standin.TopicRelay;

/**
 * The daemon (Rendezvous form tcp:[host:]port) names the broker that stands in for rvd; service
 * and network are kept as given.
 */
public class TibrvRvdTransport
{
	private final TopicRelay relay;

	/**
	 * Service and network are ignored here; in Rendezvous they choose the UDP service and the
	 * network interface.
	 */
	public TibrvRvdTransport(String p_service, String p_network, String p_daemon) throws TibrvException
	{
		try
		{
			relay = new TopicRelay(brokerUrl(p_daemon));
		}
		catch (Exception e)
		{
			throw new TibrvException("cannot reach daemon " + p_daemon + ": " + e);
		}
	}

	/** tcp:7500 gives tcp://127.0.0.1:7500, tcp:host:7500 gives tcp://host:7500. */
	static String brokerUrl(String p_daemon) throws TibrvException
	{
		String l_daemon = p_daemon == null ? "tcp:7500" : p_daemon.trim();
		if (!l_daemon.startsWith("tcp:")) throw new TibrvException("daemon must be tcp:[host:]port: " + p_daemon);
		String l_rest = l_daemon.substring(4);
		return "tcp://" + (l_rest.indexOf(':') < 0 ? "127.0.0.1:" + l_rest : l_rest);
	}

	public void send(TibrvMsg p_msg) throws TibrvException
	{
		try
		{
			relay.send(p_msg.getSendSubject(), p_msg.text());
		}
		catch (Exception e)
		{
			throw new TibrvException("send failed: " + e);
		}
	}

	/** The answer, or null when none came within p_timeout seconds. */
	public TibrvMsg sendRequest(TibrvMsg p_msg, double p_timeout) throws TibrvException
	{
		try
		{
			String l_answer = relay.request(p_msg.getSendSubject(), p_msg.text(), (long) (p_timeout * 1000));
			if (l_answer == null) return null;
			TibrvMsg l_reply = new TibrvMsg();
			l_reply.add(TibrvMsg.DATA, l_answer);
			return l_reply;
		}
		catch (TibrvException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new TibrvException("request failed: " + e);
		}
	}

	public void sendReply(TibrvMsg p_reply, TibrvMsg p_request) throws TibrvException
	{
		if (p_request.replyTo == null) throw new TibrvException("the request asks for no reply");
		try
		{
			relay.reply(p_request.replyTo, p_reply.text());
		}
		catch (Exception e)
		{
			throw new TibrvException("reply failed: " + e);
		}
	}

	void listen(String p_subject, final TibrvListener p_listener, final TibrvQueue p_queue) throws TibrvException
	{
		try
		{
			relay.listen(p_subject, (l_subject, l_text, l_replyTo) -> {
				TibrvMsg l_msg = new TibrvMsg();
				l_msg.arrived(l_text, l_subject, l_replyTo);
				p_queue.put(p_listener, l_msg);
			});
		}
		catch (Exception e)
		{
			throw new TibrvException("cannot listen on " + p_subject + ": " + e);
		}
	}
}
