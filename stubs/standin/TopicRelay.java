// Part of the stand-ins in stubs/: the one piece of the CSS and Rendezvous stand-ins that carries text over the ActiveMQ broker.
package standin;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;

/**
 * A subject is a topic of the same name, a body is the text of a message, and a request names a
 * temporary reply topic, so separate processes on the broker really talk to each other.
 */
public class TopicRelay
{
	/** Receives one message: its text, and where an answer to it goes (null when none is asked). */
	public interface Handler
	{
		void onText(String p_subject, String p_text, Destination p_replyTo);
	}

	private final Connection connection;
	private final Session session;
	private final MessageProducer producer;

	public TopicRelay(String p_brokerUrl) throws JMSException
	{
		connection = new ActiveMQConnectionFactory(p_brokerUrl).createConnection();
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		producer = session.createProducer(null);
		producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
	}

	public synchronized void send(String p_subject, String p_text) throws JMSException
	{
		producer.send(new ActiveMQTopic(p_subject), session.createTextMessage(p_text));
	}

	/** The answer's text, or null when none came within p_timeoutMs. */
	public String request(String p_subject, String p_text, long p_timeoutMs) throws JMSException
	{
		Session l_session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		try
		{
			TemporaryTopic l_replyTopic = l_session.createTemporaryTopic();
			// the reply consumer exists before the request leaves, so a fast answer is not lost
			MessageConsumer l_consumer = l_session.createConsumer(l_replyTopic);
			TextMessage l_request = l_session.createTextMessage(p_text);
			l_request.setJMSReplyTo(l_replyTopic);
			MessageProducer l_producer = l_session.createProducer(new ActiveMQTopic(p_subject));
			l_producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			l_producer.send(l_request);
			Message l_reply = l_consumer.receive(p_timeoutMs);
			l_consumer.close();
			l_replyTopic.delete();
			return l_reply instanceof TextMessage ? ((TextMessage) l_reply).getText() : null;
		}
		finally
		{
			l_session.close();
		}
	}

	public synchronized void reply(Destination p_replyTo, String p_text) throws JMSException
	{
		producer.send(p_replyTo, session.createTextMessage(p_text));
	}

	/** Hands each text message on the subject's topic to the handler, on the relay's own thread. */
	public void listen(final String p_subject, final Handler p_handler) throws JMSException
	{
		Session l_session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		l_session.createConsumer(new ActiveMQTopic(p_subject)).setMessageListener(p_message -> {
			try
			{
				if (p_message instanceof TextMessage)
				{
					p_handler.onText(p_subject, ((TextMessage) p_message).getText(), p_message.getJMSReplyTo());
				}
			}
			catch (JMSException e)
			{
				System.err.println("TopicRelay: " + e);
			}
		});
	}

	public void close()
	{
		try
		{
			connection.close();
		}
		catch (JMSException e)
		{
			System.err.println("TopicRelay.close: " + e);
		}
	}
}
