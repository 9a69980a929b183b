// Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: only the members this project calls, relayed over the ActiveMQ broker.
package com.tibco.tibrv;

public class Tibrv
{
	public static final int IMPL_NATIVE = 0;

	private static TibrvQueue defaultQueue = null;

	/**
	 * The implementation argument is ignored here, unlike Rendezvous, which chooses the native or
	 * Java implementation.
	 */
	public static synchronized void open(int p_implementation) throws TibrvException
	{
		if (defaultQueue == null) defaultQueue = new TibrvQueue();
	}

	public static synchronized TibrvQueue defaultQueue()
	{
		return defaultQueue;
	}
}
