// Stand-in for the framework (the maker's host program that the agent watches, starts and stops): it only holds a status and answers the agent.
package PrireDex.PeakPerformance.Service;

import PrireDex.PeakPerformance.CSS.CSSReceiver;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;

import java.io.StringReader;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.TopicRelay;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Runs with -DFID=&lt;fid&gt; -DMID=&lt;mid&gt; and keeps its status in the system property
 * OBSERVER_STATUS (STANDBY unless told otherwise). It listens on its framework's server-channel
 * subject (PP_BUS AMQ, CSS or TIB; PP_SUBJECT; PP_DAEMON; PP_SERVICE; PP_NETWORK) and, for an
 * AGENTACTIVE / AGENTSTANDBY request addressed to its own FID and MID, becomes ACTIVE / STANDBY
 * and answers reply="Y". With PP_DB (a JDBC URL) it refreshes its ACT_DTTS every PP_INTERVAL
 * seconds; without it, it sends no heartbeat.
 */
public class PeakPerformanceService
{
	static final String REPLY = "<method reply=\"Y\" error=\"\"/>";

	/** The answer to a request, or null when the request is not one for this member. */
	static String handle(String p_request)
	{
		try
		{
			Document l_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(p_request)));
			Element l_service = l_doc.getDocumentElement();
			Element l_method = (Element) l_service.getElementsByTagName("method").item(0);
			String l_status = null;
			if (l_method != null && "AGENTACTIVE".equals(l_method.getAttribute("id"))) l_status = "ACTIVE";
			if (l_method != null && "AGENTSTANDBY".equals(l_method.getAttribute("id"))) l_status = "STANDBY";
			if (l_status == null || !System.getProperty("FID").equals(l_service.getAttribute("frameworkID"))
					|| !System.getProperty("MID").equals(l_service.getAttribute("memberID")))
			{
				return null;
			}
			System.setProperty("OBSERVER_STATUS", l_status);
			System.out.println("OBSERVER_STATUS=" + l_status);
			return REPLY;
		}
		catch (Exception e)
		{
			System.out.println("not a request: " + e);
			return null;
		}
	}

	public static void main(String[] args) throws Exception
	{
		if (System.getProperty("OBSERVER_STATUS") == null) System.setProperty("OBSERVER_STATUS", "STANDBY");
		String l_bus = System.getProperty("PP_BUS", "AMQ");
		String l_subject = System.getProperty("PP_SUBJECT");
		String l_daemon = System.getProperty("PP_DAEMON");

		if (l_bus.equals("CSS"))
		{
			CSSReceiver l_receiver = new CSSReceiver();
			l_receiver.init();
			l_receiver.open(l_subject, p_message -> {
				String l_answer = handle(p_message.getStringBody());
				try
				{
					if (l_answer != null) p_message.reply(l_answer);
				}
				catch (Exception e)
				{
					System.out.println("reply failed: " + e);
				}
			});
		}
		else if (l_bus.equals("TIB"))
		{
			Tibrv.open(Tibrv.IMPL_NATIVE);
			final TibrvRvdTransport l_transport = new TibrvRvdTransport(System.getProperty("PP_SERVICE"), System.getProperty("PP_NETWORK"), l_daemon);
			new TibrvListener(Tibrv.defaultQueue(), (p_listener, p_msg) -> {
				try
				{
					String l_answer = handle((String) p_msg.get("DATA"));
					if (l_answer == null) return;
					TibrvMsg l_reply = new TibrvMsg();
					l_reply.add("DATA", l_answer);
					l_transport.sendReply(l_reply, p_msg);
				}
				catch (Exception e)
				{
					System.out.println("reply failed: " + e);
				}
			}, l_transport, l_subject, null);
			new TibrvDispatcher(Tibrv.defaultQueue());
		}
		else
		{
			final TopicRelay l_relay = new TopicRelay(l_daemon);
			l_relay.listen(l_subject, (p_subject, p_text, p_replyTo) -> {
				try
				{
					String l_answer = handle(p_text);
					if (l_answer != null && p_replyTo != null) l_relay.reply(p_replyTo, l_answer);
				}
				catch (Exception e)
				{
					System.out.println("reply failed: " + e);
				}
			});
		}
		System.out.println("PeakPerformanceService " + System.getProperty("FID") + ":" + System.getProperty("MID") + " "
				+ System.getProperty("OBSERVER_STATUS") + " on " + l_bus + " " + l_subject);

		String l_db = System.getProperty("PP_DB", "");
		long l_interval = Long.parseLong(System.getProperty("PP_INTERVAL", "10")) * 1000;
		while (true)
		{
			if (!l_db.equals("")) heartbeat(l_db);
			Thread.sleep(l_interval);
		}
	}

	/** Refreshes this member's ACT_DTTS, the heartbeat that the agent's failover reads. */
	static void heartbeat(String p_url)
	{
		try (java.sql.Connection l_connection = DriverManager.getConnection(p_url, "SA", "");
				PreparedStatement l_statement = l_connection.prepareStatement("UPDATE FRAMEWORK_MST_STATUS_PP SET ACT_DTTS = CURRENT_TIMESTAMP"
						+ " WHERE FRAMEWORK_RAWID = (SELECT RAWID FROM FRAMEWORK_MST_PP WHERE FRAMEWORK_ID = ? AND MEMBER_ID = ?)"))
		{
			l_statement.setString(1, System.getProperty("FID"));
			l_statement.setString(2, System.getProperty("MID"));
			l_statement.executeUpdate();
		}
		catch (Exception e)
		{
			System.out.println("heartbeat failed: " + e);
		}
	}
}
