// Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: only the members this project calls, relayed over the ActiveMQ broker.
package com.tibco.tibrv;

/**
 * A thread, started at once, that dispatches the queue's messages for as long as the process runs.
 */
public class TibrvDispatcher extends Thread
{
	private final TibrvQueue queue;

	public TibrvDispatcher(TibrvQueue p_queue)
	{
		queue = p_queue;
		setName("TibrvDispatcher");
		setDaemon(true);
		start();
	}

	public void run()
	{
		while (true)
		{
			try
			{
				queue.dispatch();
			}
			catch (InterruptedException e)
			{
				return;
			}
			catch (Exception e)
			{
				System.err.println("TibrvDispatcher: " + e);
			}
		}
	}
}
