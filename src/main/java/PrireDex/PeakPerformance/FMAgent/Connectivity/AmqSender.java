/*
 * Publishes text messages to a named ActiveMQ topic and can wait for one text reply on a temporary
 * topic that belongs to the session. initChannel must run first: it saves the broker URL and topic
 * name so that resetChannel can rebuild the connection, session, producer and reply topic later.
 * send does not wait for an answer. The sendWait overloads subscribe to the reply topic, publish,
 * block for a single reply and return its text or null. The methods share the connection, session,
 * producer and replyDestination fields, and close releases them.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;

/**
 *  File   : AmqSender.java
 * 
 */

public class AmqSender
{

	/**
	 * Broker URL saved by initChannel and used again by resetChannel to reconnect to the same
	 * broker.
	 */
	private String        daemon             = null;
	/**
	 * Topic name saved by initChannel; resetChannel recreates the producer on this topic.
	 */
	private String        destinationName    = null;

	/**
	 * These credentials are read from configuration constants when the object is built and are
	 * reused for every connection, including the ones opened by resetChannel.
	 */
	private String        activemqUser       = PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration.AMQ_USER;
	private String        activemqPassword   = PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration.AMQ_PASSWORD;

	private Connection    connection;
	private Session       session;
	private MessageProducer producer;
	/**
	 * Set as JMSReplyTo on every outgoing message. A temporary topic lives only as long as the
	 * connection that created it, so it has to be recreated whenever the connection is replaced.
	 */
	private Destination   replyDestination;

	/**
	 * Create ActiveMQConnectionFactory
	 * 
	 * @param p_brokerUrl
	 * @param p_strTopicName
	 * @throws java.lang.Exception
	 */

	public void initChannel(String p_brokerUrl, String p_strTopicName)
			throws Exception
	{
		this.daemon = p_brokerUrl;
		this.destinationName = p_strTopicName;
		try
		{
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(p_brokerUrl);

			connection = factory.createConnection(activemqUser, activemqPassword);
			// JMS delivers nothing to consumers until the connection is started, so the receive
			// calls in sendWait depend on this start.
			connection.start();
			// The session is non-transacted with automatic acknowledgement, so a reply is
			// acknowledged as soon as receive returns it.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			replyDestination = session.createTemporaryTopic();

			Destination destination = new ActiveMQTopic(p_strTopicName);
			producer = session.createProducer(destination);
			// The broker does not persist these messages, so they can be lost if the broker
			// restarts before delivering them.
			producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		}
		catch (JMSException e)
		{
			// The partly opened connection is closed before logging, and the original exception is
			// then rethrown to the caller.
			if (connection != null) connection.close();
			PrireDex.PeakPerformance.FMAgent.Config.FMALog.writeToLog("AmqSender", "initChannel",
					"ERROR", "Failed to open ActiveMQ in native implementation\n"
							+ PrireDex.PeakPerformance.Utility.StringHandler
									.getStackTrace(e),
					(short) 10);

			System.err.println("Failed to open ActiveMQ in native implementation");
			throw e;
		}
		catch (Exception e)
		{
			if (connection != null) connection.close();
			PrireDex.PeakPerformance.FMAgent.Config.FMALog.writeToLog("AmqSender", "initChannel",
					"ERROR", "Failed to open ActiveMQ in native implementation\n"
							+ PrireDex.PeakPerformance.Utility.StringHandler
									.getStackTrace(e),
					(short) 10);

			System.err.println("Failed to open ActiveMQ in native implementation");
			throw e;
		}
	}

	/**
	 * Close the ActiveMQ producer, session and connection
	 */

	public void close()
	{
		try
		{
			producer.close();
			session.close();
			connection.close();
		}
		catch (JMSException e)
		{
			PrireDex.PeakPerformance.FMAgent.Config.FMALog.writeToLog("AmqSender", "close", "ERROR",
					"Failed to close ActiveMQ\n"
							+ PrireDex.PeakPerformance.Utility.StringHandler
									.getStackTrace(e),
					(short) 10);

			System.err.println("Failed to close ActiveMQ");
		}
	}

	/**
	 * Send a message without waiting for a reply
	 * 
	 * @param message
	 * @return
	 */

	public boolean send(String message)
	{
		// Stays true unless creating or sending the message throws a JMSException, which is logged
		// and makes the method return false.
		boolean result = true;
		try
		{
			TextMessage txtMessage = session.createTextMessage();
			txtMessage.setText(message);
			// A reply address is attached even though this method reads no reply, so any reply
			// published to it goes unread here.
			txtMessage.setJMSReplyTo(replyDestination);
			producer.send(txtMessage);
		}
		catch (JMSException e)
		{
			PrireDex.PeakPerformance.FMAgent.Config.FMALog.writeToLog("AmqSender", "send", "ERROR",
					"Error sending a message\n"
							+ PrireDex.PeakPerformance.Utility.StringHandler.getStackTrace(e),
					(short) 10);

			System.err.println("Error sending a message");
			return false;
		}
		return result;
	}

	/**
	 * Send a message and wait for a reply without a time limit
	 * 
	 * @param message
	 * @return
	 */

	public Object sendWait(String message)
	{
		String result = null;
		// The reply consumer is created before the request is sent, so a fast reply is not lost
		MessageConsumer replyConsumer = null;
		try
		{
			try
			{
				replyConsumer = session.createConsumer(replyDestination);
			}
			catch (InvalidDestinationException ie)
			{
				PrireDex.PeakPerformance.FMAgent.Config.FMALog.writeToLog("AmqSender", "sendWait(String)",
						"ERROR", "Connection Reset : "
								+ PrireDex.PeakPerformance.Utility.StringHandler.getStackTrace(ie),
						(short) 10);
				resetChannel();
				
				replyConsumer = session.createConsumer(replyDestination);
			}
			TextMessage txtMessage = session.createTextMessage();
			txtMessage.setText(message);
			txtMessage.setJMSReplyTo(replyDestination);
			producer.send(txtMessage);
			// Blocks until a reply arrives. Under JMS this returns null only if the consumer or
			// connection is closed while it waits.
			Message reply = replyConsumer.receive();
			// A null reply or a reply that is not a TextMessage leaves the result null, because
			// instanceof is false for null.
			if (reply instanceof TextMessage)
			{
				TextMessage replyMessage = (TextMessage) reply;
				result = replyMessage.getText();
			}
		}
		catch (Exception e)
		{
			PrireDex.PeakPerformance.FMAgent.Config.FMALog.writeToLog("AmqSender", "sendWait(String)",
					"ERROR", "Error sending a message\n"
							+ PrireDex.PeakPerformance.Utility.StringHandler.getStackTrace(e),
					(short) 10);

			System.err.println("Error sending a message");
		}
		finally
		{
			try
			{
				// The consumer is closed on every path, so no subscriber stays on the reply topic
				// after the call.
				if (replyConsumer != null) replyConsumer.close();
			}
			catch (JMSException e)
			{
			}
		}
		return result;
	}

	/**
	 * Send a message and wait for a reply
	 * 
	 * @param message
	 * @return
	 * @throws Exception
	 */

	public Object sendWait(String message, long timeOut) throws Exception
	{
		String result = null;
		// The reply consumer is created before the request is sent, so a fast reply is not lost
		MessageConsumer replyConsumer = null;
		try
		{
			try
			{
				replyConsumer = session.createConsumer(replyDestination);
			}
			catch (InvalidDestinationException ie)
			{
				PrireDex.PeakPerformance.FMAgent.Config.FMALog.writeToLog("AmqSender", "sendWait(String, long)",
						"ERROR", "Connection Reset : "
								+ PrireDex.PeakPerformance.Utility.StringHandler.getStackTrace(ie),
						(short) 10);
				resetChannel();

				replyConsumer = session.createConsumer(replyDestination);
			}
			TextMessage txtMessage = session.createTextMessage();
			txtMessage.setText(message);
			txtMessage.setJMSReplyTo(replyDestination);
			producer.send(txtMessage);
			// Waits at most timeOut milliseconds and returns null if nothing arrives. Under JMS a
			// timeout of 0 waits forever, so sendWait(msg, 0) behaves like the one-argument form.
			Message reply = replyConsumer.receive(timeOut);

			if (reply instanceof TextMessage)
			{
				TextMessage replyMessage = (TextMessage) reply;
				result = replyMessage.getText();
			}
		}
		catch (Exception e)
		{
			PrireDex.PeakPerformance.FMAgent.Config.FMALog.writeToLog("AmqSender", "sendWait(String, long)",
					"ERROR", "Error sending a message\n"
							+ PrireDex.PeakPerformance.Utility.StringHandler.getStackTrace(e),
					(short) 10);

			System.err.println("Error sending a message");
		}
		finally
		{
			try
			{
				if (replyConsumer != null) replyConsumer.close();
			}
			catch (JMSException e)
			{
			}
		}
		return result;
	}

	/**
	 * Send a message byte array (not implemented)
	 * 
	 * @param p_message
	 */

	public void send(byte[] p_message)
	{

	}
	
	/**
	 * Rebuilds the whole channel from the broker URL and topic name that initChannel saved.
	 * Failures are only logged, and the caller gets no exception.
	 */
	public void resetChannel()
	{
		try
		{
			// close logs its own errors and does not throw them, so the rebuild goes ahead even if
			// the old objects fail to close.
			close();
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(daemon);

			connection = factory.createConnection(activemqUser, activemqPassword);
			connection.start();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

			Destination destination = new ActiveMQTopic(destinationName);
			// A new reply topic is needed because the old one belonged to the connection that was
			// just closed.
			replyDestination = session.createTemporaryTopic();
			producer = session.createProducer(destination);
			producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		}
		catch (JMSException e)
		{
			PrireDex.PeakPerformance.FMAgent.Config.FMALog.writeToLog("AmqSender", "resetChannel",
					"ERROR", "Failed to open ActiveMQ in native implementation\n"
							+ PrireDex.PeakPerformance.Utility.StringHandler
									.getStackTrace(e),
					(short) 10);
			System.err.println("Failed to open ActiveMQ in native implementation");
		}
		catch (Exception e)
		{
			PrireDex.PeakPerformance.FMAgent.Config.FMALog.writeToLog("AmqSender", "resetChannel",
					"ERROR", "Failed to open ActiveMQ\n"
							+ PrireDex.PeakPerformance.Utility.StringHandler.getStackTrace(e),
					(short) 10);
			System.err.println("Failed to open ActiveMQ");
		}
	}

}
