// Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: only the members this project calls, relayed over the ActiveMQ broker.
package com.tibco.tibrv;

public class TibrvException extends Exception
{
	public TibrvException(String p_message)
	{
		super(p_message);
	}
}
