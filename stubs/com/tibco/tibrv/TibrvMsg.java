// Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: only the members this project calls, relayed over the ActiveMQ broker.
package com.tibco.tibrv;

import java.util.LinkedHashMap;

import javax.jms.Destination;

/**
 * Named fields. On the broker a message travels as the text of its first field; a message that
 * arrives has that text in the field DATA.
 */
public class TibrvMsg
{
	static final String DATA = "DATA";

	private final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();
	private String sendSubject = null;
	Destination replyTo = null;

	public void setSendSubject(String p_subject) throws TibrvException
	{
		sendSubject = p_subject;
	}

	public String getSendSubject()
	{
		return sendSubject;
	}

	/**
	 * Adding a name twice replaces the field here; Rendezvous keeps both fields.
	 */
	public void add(String p_name, Object p_value) throws TibrvException
	{
		fields.put(p_name, p_value);
	}

	public Object get(String p_name) throws TibrvException
	{
		return fields.get(p_name);
	}

	/** Fills a message that arrived from the broker. */
	void arrived(String p_text, String p_subject, Destination p_replyTo)
	{
		fields.put(DATA, p_text);
		sendSubject = p_subject;
		replyTo = p_replyTo;
	}

	String text() throws TibrvException
	{
		if (fields.isEmpty()) throw new TibrvException("empty message");
		return String.valueOf(fields.values().iterator().next());
	}
}
