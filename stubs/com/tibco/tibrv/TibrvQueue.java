// Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: only the members this project calls, relayed over the ActiveMQ broker.
package com.tibco.tibrv;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds arrived messages until a dispatcher hands each to its listener's callback.
 */
public class TibrvQueue
{
	private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	void put(TibrvListener p_listener, TibrvMsg p_msg)
	{
		events.add(new Object[] { p_listener, p_msg });
	}

	/** Waits for the next message and hands it to its listener's callback. */
	public void dispatch() throws TibrvException, InterruptedException
	{
		Object[] l_event = events.take();
		TibrvListener l_listener = (TibrvListener) l_event[0];
		l_listener.getCallback().onMsg(l_listener, (TibrvMsg) l_event[1]);
	}
}
