/*
 * Subscribes to an ActiveMQ topic and passes the text of each arriving message to a fresh
 * MessageExecuter. initialize stores the broker address and topic name, then setupConsumer opens
 * connection, session and consumer and registers this object as the asynchronous listener, so from
 * then on onMessage runs on the JMS provider's delivery thread. Failing to reach the broker ends
 * the process.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.Utility.StringHandler;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;

public class AMQMessageListener implements MessageListener
{
	private Connection connection;
	private Session session;
	private MessageConsumer consumer;
	private String daemon = null;
	private String destinationName = null;
	/**
	 * Credentials come from FMAConfiguration and are handed to createConnection.
	 */
	private String activemqUser = FMAConfiguration.AMQ_USER;
	private String activemqPassword = FMAConfiguration.AMQ_PASSWORD;
	
	public AMQMessageListener()
	{
	}
	
	/**
	 * Any failure ends the whole JVM with exit code 1.
	 */
	public void initialize(String subject, String daemon)
	{
		try
		{
			this.daemon = daemon;
			this.destinationName = subject;
									
			setupConsumer();
			System.out.println("Started AMQ Listener >>");
		}
		catch(Exception e)
		{
			FMALog.writeToLog("AMQMessageListener", "initialize", "ERROR", "Failed to initialize AMQMessageListener\n" + StringHandler.getStackTrace(e), (short) 10);	
			System.err.println("Failed to initialize AMQMessageListener");
			System.exit(1);
		}
	}
	
	private void setupConsumer() throws JMSException
	{
		try
		{
			// The daemon string serves as the broker URL for the connection factory.
			ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(daemon);
			connection = connectionFactory.createConnection(activemqUser,activemqPassword);
			connection.start();
			
			// Non-transacted with AUTO_ACKNOWLEDGE, so each message is acknowledged once onMessage
			// returns; a plain topic consumer is non-durable, so messages published while it is
			// not connected are not received.
			session = connection.createSession(false,Session.AUTO_ACKNOWLEDGE);
			Destination destination = new ActiveMQTopic(destinationName);
			consumer = session.createConsumer(destination);
			
			consumer.setMessageListener(this);
		}
		catch(JMSException e)
		{
			FMALog.writeToLog("AMQMessageListener", "setupConsumer", "ERROR", "Failed to initialize AMQMessageListener, not find ActiveMQBroker ( " + daemon + ")\n" + StringHandler.getStackTrace(e), (short) 10);	
			System.err.println("Failed to initialize AMQMessageListener, not find ActiveMQBroker ( " + daemon + ")");
			System.exit(1);
		}
	}
	
	/**
	 * Messages that are not TextMessage are dropped without logging. Only JMSException is caught
	 * here; any other exception thrown by MessageExecuter leaves this method.
	 */
	public void onMessage(Message message)
	{
        String stringMessage = "";
        
        try
        {
            if( message instanceof TextMessage )
            {
                TextMessage textMessage = (TextMessage) message;

                stringMessage = textMessage.getText();
                
                MessageExecuter messageExecuter = new MessageExecuter();
                messageExecuter.onMessage(stringMessage);
            }
		}
		catch(JMSException e)
		{
	    	FMALog.writeToLog("AMQMessageListener", "onMessage", "ERROR", "Failed onMessage process\n" + StringHandler.getStackTrace(e), (short) 10);	
			System.err.println("Failed onMessage process");
		}
	}
}
