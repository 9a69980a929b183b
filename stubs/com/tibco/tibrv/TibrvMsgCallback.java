// Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: only the members this project calls, relayed over the ActiveMQ broker.
package com.tibco.tibrv;

public interface TibrvMsgCallback
{
	void onMsg(TibrvListener p_listener, TibrvMsg p_msg);
}
