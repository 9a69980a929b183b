/*
 * Static helpers that let this agent talk to other agents' JMX servers over RMI, always sending
 * the configured JMX_USER and JMX_PASSWORD as credentials. broadcastNotification connects to the
 * local server on the configured port and sets three attributes on the Notice MBean.
 * connectNoticeListenner and connectListennerClient keep one open connector per host in
 * notiConnTable and jmxConnTable, so that a NoticeListener or TimerListener keeps receiving
 * notifications. connectTransformerClient and connectFrameworkInfoClient open a short-lived
 * connection, invoke one MBean operation and close it. All five are static synchronized, so calls
 * to them run one at a time across the class; only broadcastNotification throws on failure, the
 * others log and return false or null.
 */
package PrireDex.PeakPerformance.FMAgent;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.Mbean.NoticeListener;
import PrireDex.PeakPerformance.FMAgent.Mbean.TimerListener;
import PrireDex.PeakPerformance.FMAgent.util.NetworkUtil;

import java.util.HashMap;
import java.util.Hashtable;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class FMAgentClient
{
	/**
	 * Maps a host to the open connector on which a TimerListener was registered; the connection
	 * must stay open for that listener to keep receiving timer notifications.
	 */
	private static Hashtable<String, JMXConnector> jmxConnTable = new Hashtable<String, JMXConnector>();
	/**
	 * Maps a host to the open connector on which a NoticeListener was registered for that host's
	 * Notice MBean.
	 */
	private static Hashtable<String, JMXConnector> notiConnTable = new Hashtable<String, JMXConnector>();
	
	public static Hashtable<String, JMXConnector> getJmxConnTable()
	{
		return jmxConnTable;
	}
	
	/**
	 * Replaces the whole table; connectors held only by the previous table are not closed here.
	 */
	public static void setJmxConnTable(Hashtable<String, JMXConnector> jmxConnTable)
	{
		FMAgentClient.jmxConnTable = jmxConnTable;
	}
	
	public static Hashtable<String, JMXConnector> getNotiConnTable()
	{
		return notiConnTable;
	}
	
	public static void setNotiConnTable(Hashtable<String, JMXConnector> notiConnTable)
	{
		FMAgentClient.notiConnTable = notiConnTable;
	}
	
	/**
	 * Publishes selfMap to the Notice MBean on the local JMX server, together with this host's
	 * address and the current time, then closes the connection; any failure closes the connector
	 * and is rethrown.
	 */
	public static synchronized void broadcastNotification(Hashtable<String, FrameworkDef> selfMap) throws Exception
	{
		JMXConnector connector = null;
		try
		{
			FMALog.writeToLog("[Notification] broadcast start", (short) 30);
			
			// address setting
			HashMap env = new HashMap();
			String[] credentials = new String[] { FMAConfiguration.JMX_USER, FMAConfiguration.JMX_PASSWORD };
			env.put("jmx.remote.credentials", credentials);
			NetworkUtil.getHostAddress();
			// The host part of the registry URL is empty, so the lookup goes to the local host on
			// FMAConfiguration.PORT.
			String address = "service:jmx:rmi:///jndi/rmi://:" + FMAConfiguration.PORT + "/jmxrmi";
			JMXServiceURL url = new JMXServiceURL(address);
	
			connector = JMXConnectorFactory.connect(url, env);
			MBeanServerConnection connection = connector.getMBeanServerConnection();
			
			String domain = connection.getDefaultDomain();
			String mbeanClassName = "PrireDex.PeakPerformance.FMAgent.Mbean.Notice";
			// The name is built from the server's default domain and must match the name under
			// which the Notice MBean was registered there.
			ObjectName stdMBeanName = new ObjectName(domain + ":type=" + mbeanClassName + ",name=notice");
			
			// Milliseconds since the epoch, sent as a decimal string rather than a number.
			String updateTime = String.valueOf(System.currentTimeMillis());
			String sendIp = NetworkUtil.getHostAddress();
			
			// update Framework Table
			Attribute frameworkTableAttribute = new Attribute("FrameworkTable", selfMap);
			// The three attributes are set by three separate remote calls, not atomically; if a
			// later call fails, the attributes already set stay changed on the server.
			connection.setAttribute(stdMBeanName, frameworkTableAttribute);
			
			// update send IP
			Attribute sendIpAttribute = new Attribute("SendIp", sendIp);
			connection.setAttribute(stdMBeanName, sendIpAttribute);
			
			// update time
			Attribute updateTimeAttribute = new Attribute("UpdateTime", updateTime);
			connection.setAttribute(stdMBeanName, updateTimeAttribute);
			
			// close
			FMALog.writeToLog("[Notification] Broadcast all client", (short) 30);
			
			connector.close();
			
			FMALog.writeToLog("[Notification] Broadcast end", (short) 30);
		}
		catch (Exception ex)
		{
			// The connector is closed here as well, because the close on the success path is
			// skipped when an earlier step throws.
			if (connector != null) try { connector.close(); } catch (Exception e) { }
			// The new exception carries ex.toString() in its message; ex itself is not attached as
			// its cause.
			throw new Exception("FMAgentClient.broadcastNotification(): " + ex.toString());
		}
	}	
	
	// connect MBean and regist NoticeListenner
	public static synchronized boolean connectNoticeListenner(String host, int port) throws Exception
	{
		// Starts as true, so the path where the cached connector passes the probe also returns
		// true.
		boolean result = true;
		JMXConnector connector = null;
		
		try
		{
			// This boolean check, bounded by CLIENT_TIMEOUT, gates every connection attempt; when
			// it is false, the table is left untouched and the method returns false.
			if (NetworkUtil.getHostAddress(host, FMAConfiguration.CLIENT_TIMEOUT))
			{
				boolean isExist = false;
				
				connector = notiConnTable.get(host);
				if (connector != null)
				{
					try
					{
						// Used only as a liveness probe. If the call throws, the cached connector
						// is treated as dead, dropped and closed, so a new one is opened below.
						connector.getConnectionId();
						isExist = true;
					}
					catch (Exception ex)
					{
						isExist = false;
						notiConnTable.remove(host);
						try { connector.close(); } catch (Exception e) { }
					}
				}			
				if (!isExist)
				{
					HashMap env = new HashMap();
					// The timeout is configured in seconds and converted to milliseconds, e.g. a
					// LISTENER_TIMEOUT of 10 gives 10000L.
					env.put("sun.net.client.defaultConnectTimeout", new Long(FMAConfiguration.LISTENER_TIMEOUT * 1000L));
					env.put("sun.net.client.defaultReadTimeout", new Long(FMAConfiguration.LISTENER_TIMEOUT * 1000L));
					
					String[] credentials = new String[] { FMAConfiguration.JMX_USER, FMAConfiguration.JMX_PASSWORD };
					env.put("jmx.remote.credentials", credentials);
					
					String address = "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi";
					JMXServiceURL url = new JMXServiceURL(address);
					
					connector = JMXConnectorFactory.connect(url, env);
					MBeanServerConnection connection = connector.getMBeanServerConnection();
					
					String domain = connection.getDefaultDomain();
					String mbeanClassName = "PrireDex.PeakPerformance.FMAgent.Mbean.Notice";
					ObjectName mbeanName = new ObjectName(domain + ":type=" + mbeanClassName + ",name=notice");
					
					NoticeListener listener = new NoticeListener();
					// Without a filter or handback, every notification that the Notice MBean emits
					// reaches this new listener.
					connection.addNotificationListener(mbeanName, listener, null, null);
					
					// The connector is cached only after registration succeeds; if anything before
					// this throws, the catch closes it and nothing is stored for the host.
					notiConnTable.put(host, connector);
					
					FMALog.writeToLog("[Notification] Regist NoticeListenner for remote agent : " + host, (short) 30);
				}
			}
			else
			{
				result = false;
			}
		}
		catch (Exception ex)
		{
			FMALog.writeToLog("[Notification] FMAgentClient.connectNoticeListenner not connected to " + host, (short) 10);
			FMALog.writeToLog("FMAgentClient.connectNoticeListenner : " + ex.toString(), (short) 30);
			
			// At this point connector is either the new, not yet cached connection or a dead
			// cached one that was already closed; a second close is swallowed.
			if (connector != null) try { connector.close(); } catch (Exception e) { }
			result = false;
		}
		
		return result;		
	}		

	/**
	 * Same caching, probing and reconnecting steps as connectNoticeListenner, but it uses
	 * jmxConnTable and registers a TimerListener on the timer MBean of the agent at host:port.
	 */
	public static synchronized boolean connectListennerClient(String host, int port) throws Exception
	{
		boolean result = true;
		JMXConnector connector = null;
		
		try
		{
			if (NetworkUtil.getHostAddress(host, FMAConfiguration.CLIENT_TIMEOUT))
			{
				boolean isExist = false;
				
				connector = jmxConnTable.get(host);
				if (connector != null)
				{
					try
					{
						connector.getConnectionId();
						isExist = true;
					}
					catch (Exception ex)
					{
						isExist = false;
						jmxConnTable.remove(host);
						try { connector.close(); } catch (Exception e) { }
					}
				}			
				if (!isExist)
				{
					HashMap env = new HashMap();
					env.put("sun.net.client.defaultConnectTimeout", new Long(FMAConfiguration.LISTENER_TIMEOUT * 1000L));
					env.put("sun.net.client.defaultReadTimeout", new Long(FMAConfiguration.LISTENER_TIMEOUT * 1000L));
					
					String[] credentials = new String[] { FMAConfiguration.JMX_USER, FMAConfiguration.JMX_PASSWORD };
					env.put("jmx.remote.credentials", credentials);
					
					String address = "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi";
					JMXServiceURL url = new JMXServiceURL(address);
					
					connector = JMXConnectorFactory.connect(url, env);
					MBeanServerConnection connection = connector.getMBeanServerConnection();
					
					// Unlike the other MBean names here, this one is fixed and does not depend on
					// the server's default domain.
					ObjectName mbeanName = new ObjectName("monitorName:name=javax.management.timer.Timer");
					TimerListener listener = new TimerListener();
					connection.addNotificationListener(mbeanName, listener, null, null);
					
					jmxConnTable.put(host, connector);
					
					FMALog.writeToLog("[Notification] Regist Timer for remote agent : " + host, (short) 30);
				}
			}
			else
			{
				result = false;
			}
		}
		catch (Exception ex)
		{
			FMALog.writeToLog("[Notification] FMAgentClient.connectListennerClient not connected to " + host, (short) 10);
			FMALog.writeToLog("FMAgentClient.connectListennerClient : " + ex.toString(), (short) 30);
			
			if (connector != null) try { connector.close(); } catch (Exception e) { }
			result = false;
		}
		
		return result;		
	}	
	
	/**
	 * Invokes transform(fidmid, refFidMid) on the ActiveTransformer MBean of the agent at ip:port
	 * over a one-shot connection and returns its Boolean result. Returns false when the host check
	 * fails or any step throws; it uses CLIENT_TIMEOUT rather than LISTENER_TIMEOUT.
	 */
	public static synchronized boolean connectTransformerClient(String ip, int port, String fidmid, String refFidMid) throws Exception
	{
		boolean success = false;
		
		JMXConnector connector = null;
		try
		{
			// set init value
			String urlPath = "/jmxrmi";
		
			// connection timeouts
			HashMap env = new HashMap();
			env.put("sun.net.client.defaultConnectTimeout", new Long(FMAConfiguration.CLIENT_TIMEOUT * 1000L));
			env.put("sun.net.client.defaultReadTimeout", new Long(FMAConfiguration.CLIENT_TIMEOUT * 1000L));
			String[] credentials = new String[] { FMAConfiguration.JMX_USER, FMAConfiguration.JMX_PASSWORD };
			env.put("jmx.remote.credentials", credentials);
			
			String address ="service:jmx:rmi:///jndi/rmi://" + ip + ":" + port + urlPath;
			JMXServiceURL url = new JMXServiceURL(address);
			
			// The URL is built before this check, but no connection is opened unless the check
			// passes; otherwise success stays false.
			if (NetworkUtil.getHostAddress(ip, FMAConfiguration.CLIENT_TIMEOUT))
			{
				connector = JMXConnectorFactory.connect(url, env);
				MBeanServerConnection connection = connector.getMBeanServerConnection();
				
				String domain = connection.getDefaultDomain();
				String mbeanClassName = "PrireDex.PeakPerformance.FMAgent.Mbean.ActiveTransformer";
				ObjectName stdMBeanName = new ObjectName(domain + ":type=" + mbeanClassName + ",name=active_transformer");
				
				Object[] param = new Object[2];
				param[0] = fidmid;
				param[1] = refFidMid;
				
				// The signature must match the operation's parameter types on the server, or
				// invoke throws and the method returns false.
				String[] sign = new String[2];
				sign[0] = "java.lang.String";
				sign[1] = "java.lang.String";
				
				// If the operation returns null, unboxing throws a NullPointerException, which the
				// catch below turns into a false result.
				success = (Boolean)connection.invoke(stdMBeanName, "transform", param, sign);
				
				connector.close();
			}
		}
		catch (Exception ex)
		{
			FMALog.writeToLog("FMAgentClient", "connectTransformerClient", "ERROR", "not connected", (short) 10);
			if (connector != null) try { connector.close(); } catch (Exception e) { }
		}		
		
		return success;
	}		
	
	/**
	 * Fetches the framework table from the FrameworkInfo MBean of the agent at ip:port over a
	 * one-shot connection. Returns null when the host check fails or any step throws, so callers
	 * must handle null.
	 */
	public static synchronized Hashtable connectFrameworkInfoClient(String ip, int port) throws Exception
	{
		Hashtable table = null;		
		
		JMXConnector connector = null;
		try
		{
			// set init value
			String urlPath = "/jmxrmi";
		
			// connection timeouts
			HashMap env = new HashMap();
			env.put("sun.net.client.defaultConnectTimeout", new Long(FMAConfiguration.CLIENT_TIMEOUT * 1000L));
			env.put("sun.net.client.defaultReadTimeout", new Long(FMAConfiguration.CLIENT_TIMEOUT * 1000L));
			
			String[] credentials = new String[] { FMAConfiguration.JMX_USER, FMAConfiguration.JMX_PASSWORD };
			env.put("jmx.remote.credentials", credentials);
			
			String address ="service:jmx:rmi:///jndi/rmi://" + ip + ":" + port + urlPath;
			JMXServiceURL url = new JMXServiceURL(address);
			
			FMALog.writeToLog("JMXServiceURL url " + url, (short) 20);
			
			if (NetworkUtil.getHostAddress(ip, FMAConfiguration.CLIENT_TIMEOUT))
			{
				FMALog.writeToLog("NetworkUtil.getHostAddress = " + ip, (short) 20);
			
				connector = JMXConnectorFactory.connect(url, env);
				MBeanServerConnection connection = connector.getMBeanServerConnection();
				
				String domain = connection.getDefaultDomain();
				String mbeanClassName = "PrireDex.PeakPerformance.FMAgent.Mbean.FrameworkInfo";
				ObjectName stdMBeanName = new ObjectName(domain + ":type=" + mbeanClassName + ",name=framework_info");
				
				Object[] param = new Object[1];
				// The operation takes one String, and the fixed literal shown is always passed as
				// that argument.
				param[0] = "test";
				
				String[] sign = new String[1];
				sign[0] = "java.lang.String";		
				
				// A result that is not a Hashtable raises a ClassCastException, which is caught,
				// so the method returns null.
				table = (Hashtable)connection.invoke(stdMBeanName, "getFrameworks", param, sign);
				
				connector.close();
			}
		}
		catch (Exception ex)
		{
			FMALog.writeToLog("[Notification] FMAgentClient.connectFrameworkInfoClient not connected to " + ip, (short) 10);
			if (connector != null) try { connector.close(); } catch (Exception e) { }
		}
		
		return table;
	}		
	
	/**
	 * Registers a TimerListener on a local JMX server at port 3000, logged in with the system
	 * properties JMX_USER and JMX_PASSWORD. The loop below never ends, so the JVM stays alive to
	 * receive notifications.
	 */
	public static void main (String[] args) throws Exception
	{
		int port = 3000;				
		String host = "localhost";
		
		String urlPath = "/jmxrmi";
		
		String address ="service:jmx:rmi:///jndi/rmi://" + host + ":" + port + urlPath;
		JMXServiceURL url = new JMXServiceURL(address);
		
		HashMap env = new HashMap();
		// Credentials come from the JVM system properties, e.g. set with -DJMX_USER; if a property
		// is unset, that array slot is null.
		env.put("jmx.remote.credentials", new String[] { System.getProperty("JMX_USER"), System.getProperty("JMX_PASSWORD") });
		JMXConnector connector = JMXConnectorFactory.connect(url, env);
		MBeanServerConnection connection = connector.getMBeanServerConnection();
		
		ObjectName mbeanName = new ObjectName("monitorName:name=javax.management.timer.Timer");
		TimerListener listener = new TimerListener();
		connection.addNotificationListener(mbeanName, listener, null, null);
		
		while (true)
		{
			System.out.println("...");
			Thread.sleep(1000);
		}
	}
}
