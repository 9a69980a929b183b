/*
 * Starts and runs a framework monitoring agent. main reads the configuration and stops when a
 * duplicate agent or a supervisor process is found. It then loads framework definitions and
 * channel information from the database, opens a JMX connector over an RMI registry and starts a
 * repeating JMX timer. Endless background threads then exchange status with remote agents, probe
 * local JVMs, reconcile database status, purge history, push status to clients and watch full
 * garbage collections. All of them share the static framework table of FrameworkDef objects, the
 * aliveTable probe result and the full GC sample tables held in static fields.
 */
package PrireDex.PeakPerformance.FMAgent;

import PrireDex.PeakPerformance.FMAgent.Command.CommandExecutor;
import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.Connectivity.AMQMessageListener;
import PrireDex.PeakPerformance.FMAgent.Connectivity.AlarmSender;
import PrireDex.PeakPerformance.FMAgent.Connectivity.CSSMessageListener;
import PrireDex.PeakPerformance.FMAgent.Connectivity.MessageSender;
import PrireDex.PeakPerformance.FMAgent.Connectivity.TIBMessageListener;
import PrireDex.PeakPerformance.FMAgent.Database.FMAgentDAO;
import PrireDex.PeakPerformance.FMAgent.Failover.FailoverController;
import PrireDex.PeakPerformance.FMAgent.Mbean.ActiveTransformer;
import PrireDex.PeakPerformance.FMAgent.Mbean.FrameworkInfo;
import PrireDex.PeakPerformance.FMAgent.Mbean.Notice;
import PrireDex.PeakPerformance.FMAgent.Mbean.TimerListener;
import PrireDex.PeakPerformance.FMAgent.util.DateUtil;
import PrireDex.PeakPerformance.FMAgent.util.FullGCInfo;
import PrireDex.PeakPerformance.FMAgent.util.Jstat;
import PrireDex.PeakPerformance.FMAgent.util.NetworkUtil;
import PrireDex.PeakPerformance.FMAgent.util.NumberUtil;
import PrireDex.PeakPerformance.FMAgent.util.StringUtil;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.timer.Timer;

public class FMAgent {
	/**
	 * Shared table of every known framework member, filled from the database in main.
	 * connentRemoteAgent looks entries up by "frameworkId:memberId" keys, and every thread works
	 * on the same FrameworkDef objects, so a status set by one thread is seen by the others.
	 */
	private static Hashtable<String, FrameworkDef> frameMap = new Hashtable<String, FrameworkDef>();
	/**
	 * Created and registered as an MBean in startServer and null until then, which is why
	 * initializeAgentTimer must run after it.
	 */
	private static Timer time = null;
	public static JMXConnectorServer connectorServer = null;
	public static Registry registry = null;
	/**
	 * Latest "fid:mid" to status map from the local JVM probe. It is replaced on each completed
	 * checkFramework pass and read by manageFramework, and it stays null until the first pass
	 * finishes.
	 */
	public static Hashtable aliveTable = null;
	public static Hashtable vmUrlTable = null;
	/**
	 * Full GC samples, mapping epoch second to full GC count, for the process in currentVmid; it
	 * is one of the tables held in fullGcCounts, which is keyed by process ID.
	 */
	public static Hashtable fullGcCount = null;
	public static Hashtable fullGcCounts = new Hashtable();
	/**
	 * Process ID whose samples fullGcCount holds; checkJstat swaps tables when a different
	 * non-null ID arrives.
	 */
	public static String currentVmid = "0";

	/**
	 * Switchover state is read without locking through volatile. The setters lock the class, but
	 * each field is set on its own, so a reader can see one field updated before another.
	 */
	private static volatile boolean ON_SWITCHOVER = false;
	private static volatile Date ON_SWITCHOVER_DATE = null;
	private static volatile String ON_ROLEOVER_YN = null;
	private static volatile String ON_SWITCHOVER_MEMBER_ID = null;

	/**
	 * 
	 * @param args
	 *            Main Method arguments
	 * 
	 */

	public static void main(String[] args) throws Exception {
		// Any exception during startup is logged and ends the process with status 1.
		try {
			System.setProperty("java.library.path", System.getProperty("java.library.path"));

			// Parsing comes first because every later step reads FMAConfiguration values such as
			// FIDS and PORT.
			String p_config = System.getProperty("CONFIG");
			FMAConfiguration conf = FMAConfiguration.getInstance();
			conf.parse(p_config);

			// Runs before any database or network work, so a duplicate start exits before the RMI
			// port is opened.
			checkDuplication(FMAConfiguration.FIDS);

			FMAgentDAO dao = new FMAgentDAO();
			// The framework table and channel map must be filled before the listener, server and
			// timer steps, which read them.
			dao.initializeMap(frameMap);
			dao.initializeChannelInfo(MessageSender.connectivityMap);

			FMAgent agent = new FMAgent();

			initializeMessageListener();

			/* INTIALIZE MAP END */

			/* START JMX SERVER BEGIN */
			agent.startServer();

			// Passes the timer created by startServer; before that call the field is null.
			agent.initializeAgentTimer(time);
			/* START TIMER END */
			
			FMAgentManager.initializeSelfFrameworkStatus();
			FMAgentManager.initializeOtherFrameworkStatus();

			/* START THREAD BEGIN */
			agent.startConnentRemoteAgent();
			
			// Each start method hands this agent and a loop method's name to a new named thread
			// through ThreadStart; autoStartFrameworks instead runs once, on the main thread.
			agent.startCheckFramework();
			
			agent.startPurge();
			
			agent.startManagementFramework();
			
			agent.autoStartFrameworks();
			
			agent.startFMAgentStatusUpdater();
			
			agent.startCheckFullGCJstat();
			
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());

			FMALog.writeToLog("[Initialization] Started Framework Agent !", (short) 10);
			System.out.println("Started Framework Agent !");
		} catch (Exception e) {
			FMALog.writeToLog("FrameworkAgent", "main", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			System.exit(1);
		}
	}

	public static void initializeMessageListener() {
		try {
			String fids = FMAConfiguration.FIDS;
			if (fids != null) {
				// Only the first comma-separated FID chooses the channel; for "A,B" the channel
				// stored under "A" is used.
				String[] fidArray = fids.split(",");
				ServerChannel serverChannel = (ServerChannel) MessageSender.connectivityMap.get(fidArray[0]);

				String agentBus = serverChannel.getBusType();
				String agentSubject = serverChannel.getSubject();
				String service = serverChannel.getService();
				String network = serverChannel.getNetwork();
				String daemon = serverChannel.getDaemon();

				// A bus type other than CSS, TIB or AMQ starts no listener and logs nothing.
				if (agentBus.equals("CSS")) {
					CSSMessageListener csslistener = new CSSMessageListener();
					csslistener.initialize(agentSubject);
				} else if (agentBus.equals("TIB")) {
					TIBMessageListener tiblistener = new TIBMessageListener();
					tiblistener.initialize(agentSubject, service, network, daemon);
				} else if (agentBus.equals("AMQ")) {
					AMQMessageListener listener = new AMQMessageListener();
					listener.initialize(agentSubject, daemon);
				}

			} else {
				FMALog.writeToLog("FrameworkAgent", "initializeMessageListener", "ERROR", "FMAConfiguration.FIDS not found", (short) 10);
			}
		} catch (Exception e) {
			// Errors, including a missing channel for the first FID, are only logged, so main goes
			// on to start the server.
			FMALog.writeToLog("FrameworkAgent", "initializeMessageListener", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * 
	 * This method to initialize AGENT with the host name and port number
	 * assigning
	 */

	private void startServer() throws Exception {
		try {
			
			/* OPEN JMX SERVER BEGIN */
			// Ensure cryptographically strong random number generator used
			// to choose the object number - see java.rmi.server.ObjID
			System.setProperty("java.rmi.server.randomIDs", "true");
			// Create the comm registry on specified port
			FMALog.writeToLog("[Initialization] Create RMI registry on port " + FMAConfiguration.PORT, (short) 30);
			// The registry must exist on PORT before the connector starts, because the service URL
			// below places the connector in this same registry under jmxrmi.
			registry = java.rmi.registry.LocateRegistry.createRegistry(FMAConfiguration.PORT);
			// Retrieve the platform's MBean comm
			FMALog.writeToLog("[Initialization] Get the platform's MBean server", (short) 30);
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

			/* CREATE TIMER BEGIN */
			time = new Timer();
			// Registered under a fixed name so JMX clients can address the timer.
			ObjectName timername = new ObjectName("monitorName:name=javax.management.timer.Timer");
			mbs.registerMBean(time, timername);
			
			/* CREATE MBEAN BEGIN */
			String domain = mbs.getDefaultDomain();
			
			String mbeanClassName = "PrireDex.PeakPerformance.FMAgent.Mbean.ActiveTransformer";
			// Object names take the form domain:type=class name,name=..., where the domain is the
			// platform server's default domain.
			String mbeanObjectNameStr = domain + ":type=" + mbeanClassName + ",name=active_transformer";
			ObjectName mbeanObjectName = ObjectName.getInstance(mbeanObjectNameStr);
			mbs.registerMBean(new ActiveTransformer(), mbeanObjectName);
			
	
			String noticeClassName = "PrireDex.PeakPerformance.FMAgent.Mbean.Notice";
			String noticeObjectNameStr = domain + ":type=" + noticeClassName + ",name=notice";
			ObjectName noticeObjectName = ObjectName.getInstance(noticeObjectNameStr);
			mbs.registerMBean(new Notice(), noticeObjectName);

			
	
			String frameworkInfoClassName = "PrireDex.PeakPerformance.FMAgent.Mbean.FrameworkInfo";
			String frameworkInfoObjectNameStr = domain + ":type=" + frameworkInfoClassName + ",name=framework_info";
			ObjectName frameworkInfoObjectName = ObjectName.getInstance(frameworkInfoObjectNameStr);
			mbs.registerMBean(new FrameworkInfo(), frameworkInfoObjectName);
	

			// Create an RMI connector server
			FMALog.writeToLog("[Initialization] Create an RMI connector server", (short) 30);
			// Only callers with the JMX_USER and JMX_PASSWORD of the settings are let in
			HashMap env = new HashMap();
			// Accepts only a String array equal, element by element, to JMX_USER and JMX_PASSWORD.
			// When JMX_USER is unset every login is refused, and any other credential type is
			// rejected.
			env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
				if (FMAConfiguration.JMX_USER == null || !(credentials instanceof String[])
						|| !Arrays.equals((String[]) credentials, new String[] { FMAConfiguration.JMX_USER, FMAConfiguration.JMX_PASSWORD })) {
					throw new SecurityException("Invalid JMX credentials");
				}
				// no Subject: the caller's calls run as the agent's own
				return null;
			});
			// The empty host leaves the host part to the connector's default, and the path points
			// at the registry created above on the same PORT.
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://:" + FMAConfiguration.PORT + "/jmxrmi");
			connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mbs);
			connectorServer.start();
			FMALog.writeToLog("[Initialization] Start the RMI connector server", (short) 30);
			FMALog.writeToLog("", (short) 30);
		} catch (Exception e) {
			FMALog.writeToLog("FrameworkAgent", "startServer", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			// Rethrown so main logs it again and exits with status 1.
			throw e;
		}
	}

	/**
	 * 
	 * @param time
	 *            Timer object
	 * 
	 */
	private void initializeAgentTimer(Timer time) throws Exception {
		
		try {
			TimerListener listener = new TimerListener();
			// The listener is added before start so the first notification, which is due
			// immediately, reaches it.
			time.addNotificationListener(listener, null, null);
			// Schedules notifications of type "String" starting now and repeating every
			// TIMER_INTERVAL seconds; 0 occurrences means it repeats without end. The user data is
			// a table built once here, so listeners see later status changes of these FrameworkDef
			// objects but never members added afterwards.
			time.addNotification("String", NetworkUtil.getHostAddress(), getSelfFrameworkTable(), new Date(), FMAConfiguration.TIMER_INTERVAL * 1000L, 0);
			time.start();
		} catch (Exception e) {
			FMALog.writeToLog("FrameworkAgent", "initializeAgentTimer", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			throw e;
		}
		
	}

	/**
	 * Returns the live shared table, not a copy. The lock covers only this return, so callers
	 * iterate while other threads may change entries.
	 */
	public synchronized static Hashtable getFrameworkTable() {
		return frameMap;
	}
	
	/**
	 * Builds a new table of the members whose server IP equals this host's address, keyed
	 * "fid:mid"; for framework F1 member 2 the key is "F1:2".
	 */
	public synchronized static Hashtable getSelfFrameworkTable() {
		String localIp = NetworkUtil.getHostAddress();
		Hashtable selfMap = new Hashtable();
		Enumeration enumeration = FMAgent.getFrameworkTable().elements();
		while (enumeration.hasMoreElements()) {
			FrameworkDef frameworkDef = (FrameworkDef) enumeration.nextElement();
			String ip = frameworkDef.getServerIp();
			String fidMid = frameworkDef.getFrameworkId() + ":" + frameworkDef.getMemberId();
			if (localIp.equals(ip)) {
				selfMap.put(fidMid, frameworkDef);
			}
		}
		return selfMap;
	}
	
	/**
	 * Linear scan that returns the first member whose reference fid:mid equals the argument, or
	 * null when none matches. With several matches, the one returned depends on the table's
	 * enumeration order.
	 */
	public synchronized static FrameworkDef getFrameworkRefFidMid(String refFidMid) {
		FrameworkDef framework = null;
		try {
			Enumeration enumeration = getFrameworkTable().elements();
			while (enumeration.hasMoreElements()) {
				FrameworkDef frameworkDef = (FrameworkDef) enumeration.nextElement();
				if (frameworkDef != null && frameworkDef.getRefFidMid() != null) {
					if (frameworkDef.getRefFidMid().equals(refFidMid)) {
						framework = frameworkDef;
						break;
					}
				}
			}
		} catch (Exception e) {
			FMALog.writeToLog("FrameworkAgent", "getFrameworkRefFidMid", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
		return framework;
	}
	
		
	/**
	 * Same scan as getFrameworkRefFidMid, but it matches the process ID, the value checkJstat
	 * receives as vmid.
	 */
	public synchronized static FrameworkDef getFrameworkRefVmid(String vmid) {
		FrameworkDef framework = null;
		try {
			Enumeration enumeration = getFrameworkTable().elements();
			while (enumeration.hasMoreElements()) {
				FrameworkDef frameworkDef = (FrameworkDef) enumeration.nextElement();
				if (frameworkDef != null && frameworkDef.getProcessID() != null) {
					if (frameworkDef.getProcessID().equals(vmid)) {
						framework = frameworkDef;
						break;
					}
				}
			}
		} catch (Exception e) {
			FMALog.writeToLog("FrameworkAgent", "getFrameworkRefVmid", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
		return framework;
	}
	
	/**
	 * Builds "frameworkId:memberId" for each entry and compares it, so a null ID becomes the text
	 * "null" rather than an exception.
	 */
	public synchronized static FrameworkDef getFrameworkFidMid(String fidMid) {
		FrameworkDef framework = null;
		try {
			Enumeration enumeration = getFrameworkTable().elements();
			while (enumeration.hasMoreElements()) {
				FrameworkDef frameworkDef = (FrameworkDef) enumeration.nextElement();
				if (frameworkDef != null ) {
					if ((frameworkDef.getFrameworkId() + ":" + frameworkDef.getMemberId()).equals(fidMid)) {
						framework = frameworkDef;
						break;
					}
				}
			}
		} catch (Exception e) {
			FMALog.writeToLog("FrameworkAgent", "getFrameworkRefFidMid", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
		return framework;
	}

	public synchronized static JMXConnectorServer getJMXServer() {
		return connectorServer;
	}

	private void startConnentRemoteAgent() {
		Thread threadMonitor = new Thread(new ThreadStart(this, "connentRemoteAgent"));
		threadMonitor.setName("FrameworkAgent : connentRemoteAgent");
		threadMonitor.start();
	}

	/**
	 * 
	 * This method start to connect remote node agent
	 * 
	 */

	public void connentRemoteAgent() {
		Hashtable otherTable = null;
		FrameworkDef frameworkDef = null;
		FrameworkDef localFrameworkDef = null;
		// Runs forever. Each pass contacts every framework IP other than this host's, and the
		// sleep in finally spaces passes by REMOTE_INTERVAL seconds even after an error.
		while (true) {
			try {
				FMALog.writeToLog("[Notification] Connecting to RemoteAgent start", (short) 30);
				int port = FMAConfiguration.PORT;
				boolean isReg = false;
				String localIp = NetworkUtil.getHostAddress();
				List ipList = FMAgentManager.getFrameworkIpsExceptedSelfIp(localIp);
				for (int i = 0; ipList != null && i < ipList.size(); i++) {
					String remoteFrameIp = (String)ipList.get(i);
					// Only hosts where the notice listener registers are queried further; the
					// others are tried again on the next pass.
					isReg = FMAgentClient.connectNoticeListenner(remoteFrameIp, port);
					if (isReg) {						
						FMAgentClient.connectListennerClient(remoteFrameIp, port);
						// The remote host's table supplies status, captain and survival time,
						// which are copied into the local FrameworkDef with the same "fid:mid"
						// key, so this host sees remote members as their own host reports them.
						otherTable = FMAgentClient.connectFrameworkInfoClient(remoteFrameIp, port);
						if (otherTable != null) {
							Enumeration enumeration = otherTable.elements();
							while (enumeration.hasMoreElements()) {
								frameworkDef = (FrameworkDef) enumeration.nextElement();
								if (frameworkDef != null) {
									localFrameworkDef = (FrameworkDef) getFrameworkTable().get(frameworkDef.getFrameworkId() + ":" + frameworkDef.getMemberId());
									localFrameworkDef.setStatus(frameworkDef.getStatus());
									localFrameworkDef.setCaptain(frameworkDef.getCaptain());
									localFrameworkDef.setSurvivalTime(frameworkDef.getSurvivalTime());
								}
							}
						}
					}
				}
				FMALog.writeToLog("[Notification] Connecting to RemoteAgent end", (short) 30);
			} catch (Exception e) {
				// One failure ends the current pass, leaving the remaining IPs for the next one.
				FMALog.writeToLog("FrameworkAgent", "connentRemoteAgent", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			} finally {
				try {
					Thread.sleep(FMAConfiguration.REMOTE_INTERVAL * 1000);
				} catch (InterruptedException e) {
					// An interrupt is only printed; the loop keeps running.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This method to special Framework is actived on server
	 */
	private void startCheckFramework() {
		Thread threadMonitor = new Thread(new ThreadStart(this, "checkFramework"));
		threadMonitor.setName("FrameworkAgent : checkFramework");
		threadMonitor.start();
	}

	public void checkFramework() {
		// Each pass probes local JVMs and updates the status of members on this host. It runs the
		// failover check on each of them and broadcasts this host's members to connected agents
		// when any status changed.
		while (true) {
			try {
				FMALog.writeToLog("--------------------------------------------------------------------------------------------------", (short) 30);
				Enumeration<String> connenum = FMAgentClient.getNotiConnTable().keys();
				while (connenum.hasMoreElements()) {
					FMALog.writeToLog("[Failover] Server connection :" + connenum.nextElement() + "  ", (short) 30);
				}
				FMALog.writeToLog(" ", (short) 30);

				String localIp = NetworkUtil.getHostAddress();
				int aliveChange = 0;
				Enumeration enumeration = null;
				Hashtable selfMap = new Hashtable();
				FrameworkDef frameworkDef = null;

				boolean isInterrupt = false;
				// The probe runs in its own thread so that a hung probe cannot stall this loop.
				LocalJvm localJvm = new LocalJvm();
				localJvm.start();
			
				// Polls every 200 ms. If the probe is still alive after the sleep at i = 11, about
				// 2.4 seconds in, it is interrupted and this pass is dropped, so the bound of 20
				// is never reached.
				for(int i=0; i<20; i++) {
					if(!localJvm.isAlive()) {
						break;
					}else {
						Thread.sleep(200);
						if(i > 10) {
							localJvm.interrupt();
							isInterrupt = true;
							FMALog.writeToLog("[Failover] LocalJvm interrupt", (short) 20);
							break;
						}
					}
				}
				
				if(isInterrupt) {
					// continue still runs the finally block, so the next attempt waits
					// CHECK_INTERVAL seconds and aliveTable keeps its previous value.
					continue;
				}	
				// Published to the static fields that manageFramework reads.
				aliveTable = localJvm.alivetable;
				vmUrlTable = localJvm.vmUrlTable;

				enumeration = getFrameworkTable().elements();
				while (enumeration.hasMoreElements()) {
					frameworkDef = (FrameworkDef) enumeration.nextElement();

					String ip = frameworkDef.getServerIp();
					// Captured before both the status update and the failover check, so the
					// comparison below catches a change made by either.
					String preStatus = frameworkDef.getStatus();
					String fidMid = frameworkDef.getFrameworkId() + ":" + frameworkDef.getMemberId();

					if (localIp.equals(ip)) {
						String status = (String) aliveTable.get(fidMid);
						FMALog.writeToLog("[Failover] Before Framework ( Fid : Mid : Status : Captain ) " + fidMid + ":" + frameworkDef.getStatus() + ":" + frameworkDef.getCaptain(), (short) 30);
						// ACTIVE keeps the first survival time it sees. Any other reported value
						// counts as STANDBY and clears that time, and a member missing from the
						// probe becomes DOWN.
						if (status != null) {
							if (status.equals("ACTIVE")) {
								frameworkDef.setStatus("ACTIVE");
								if (frameworkDef.getSurvivalTime() == null) {
									frameworkDef.setSurvivalTime(new Date());
								}
							} else if (status.equals("STANDBY")) {
								frameworkDef.setStatus("STANDBY");
								frameworkDef.setSurvivalTime(null);
							} else {
								frameworkDef.setStatus("STANDBY");
								frameworkDef.setSurvivalTime(null);
							}
						} else {
							frameworkDef.setStatus("DOWN");		
							frameworkDef.setSurvivalTime(null);		
						}
						FMALog.writeToLog("[Failover] After Framework ( Fid : Mid : Status : Captain ) " + fidMid + ":" + frameworkDef.getStatus() + ":" + frameworkDef.getCaptain(), (short) 30);
												
						/* run failover check */
						FailoverController.checkFailover(frameworkDef);
						
						// Every local member goes into the broadcast table, not just the changed
						// ones.
						selfMap.put(fidMid, frameworkDef);
						// preStatus must be non-null here; a change raises one alarm for the
						// member and counts toward the broadcast below.
						if (!preStatus.equals(frameworkDef.getStatus())) {
							aliveChange++;
							AlarmSender.sendAlarm(frameworkDef.getFrameworkId(), frameworkDef.getMemberId(), "The local PP dose change to [" + frameworkDef.getStatus() + "]");
						}

					} else {
						FMALog.writeToLog("[Failover] Remote Framework ( Fid : Mid : Status : Captain ) " + fidMid + ":" + frameworkDef.getStatus() + ":" + frameworkDef.getCaptain(), (short) 30);
					}
				}
				FMALog.writeToLog("", (short) 30);
				if (aliveChange > 0) {
					// Sent at most once per pass, when at least one local member changed. The
					// table is cleared afterwards because the next pass rebuilds it.
					FMAgentClient.broadcastNotification(selfMap);
					Enumeration<String> enume = FMAgentClient.getNotiConnTable().keys();
					while (enume.hasMoreElements()) {
						FMALog.writeToLog("[Notification] Update status of framwork to others  :" + enume.nextElement() + "  ", (short) 20);
					}
				}
				selfMap.clear();

			} catch (Exception e) {
				FMALog.writeToLog("FrameworkAgent", "checkFramework", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			} finally {
				try {
					Thread.sleep(FMAConfiguration.CHECK_INTERVAL * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void startPurge() {
		Thread thread = new Thread(new ThreadStart(this, "purgeHistory"));
		thread.setName("FrameworkAgent : purgeHistory");
		thread.start();
	}
	
	/**
	 * Hourly loop that deletes monitoring and framework history for each configured FID, but only
	 * when HISTORY_PURGE_YN is exactly "Y"; a null setting counts as empty. A null FIDS throws
	 * here, which is logged and tried again an hour later.
	 */
	public void purgeHistory() {
		while (true) {
			try {
				String frameworkId = "";
				String fids = FMAConfiguration.FIDS;
				String[] fidArray = fids.split(",");
				for ( int i =  0; i < fidArray.length; i++ ) {
					frameworkId = fidArray[i];
					
					FMAgentDAO dao = new FMAgentDAO();
					String historyPurgeYn = FMAConfiguration.HISTORY_PURGE_YN;

					if (StringUtil.replaceNull(historyPurgeYn, "").equals("Y")) {
						dao.deleteMonitoringHistory(frameworkId);
						dao.deleteFrameworkHistory(frameworkId);
						FMALog.writeToLog("[History Purge] FrameworkAgent", "purgeHistory", "DEBUG", "Complete purgeHistory.", (short) 30);
					}
				}
			} catch (Exception e) {
				FMALog.writeToLog("FrameworkAgent", "purgeHistory", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			} finally {
				try {
					Thread.sleep(1 * 60 * 60 * 1000);
				} catch (InterruptedException e) {
					// DO_NOTHING
				}
			}
		}
	}

	/**
	 * Lists processes with jps -v on Windows or ps -ef elsewhere. The JVM exits with status 0 when
	 * a second agent line for the same FIDS value or any supervisor line shows up. The argument is
	 * the whole FIDS setting, so "-DFIDS=A,B " must appear verbatim, including the trailing space.
	 */
	public static void checkDuplication(String frameworkID) {
		String taskList = null;
		boolean osIsUnix = false;
		Process proc = null;
		BufferedReader reader = null;
		try {
			String osName = System.getProperty("os.name").toUpperCase();
			if (osName.startsWith("WINDOW")) {
				taskList = "cmd.exe /c jps -v";
				
				osIsUnix = false;
			} else {
				taskList = "ps -ef";
				osIsUnix = true;
			}
			proc = Runtime.getRuntime().exec(taskList);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String line = "";
			boolean duplicatedPP = false;
			while ((line = reader.readLine()) != null) {
				if (line.indexOf("-DFIDS="+frameworkID + " ") != -1) {
					// Agent lines are recognised by FMAgentConfig in ps output and by "FMAgent "
					// followed by a space in jps output.
					if ((osIsUnix && line.indexOf("FMAgentConfig") != -1) || ((!osIsUnix) && line.indexOf("FMAgent ") != -1)) {
						try {
							// The first matching line only sets the flag, since this agent's own
							// command line can appear in the listing; the second match stops the
							// process.
							if (duplicatedPP) {
								System.out.println("This FMAgent stops because a same FMAgent is already running");
								FMALog.writeToLog("FrameworkAgent", "checkDuplication", "ERROR", "This FMAgent stops because a same FMAgent is already running", (short) 10);
								Thread.sleep(2000);
								System.exit(0);
							}
							duplicatedPP = true;
						} catch (Exception e) {
							FMALog.writeToLog("FrameworkAgent", "checkDuplication", "ERROR", StringHandler.getStackTrace(e), (short) 10);
						}
					}
				}
				// Any process started with -DSUPERVISOR_NAME ends this agent, whatever its FIDS.
				if (line.indexOf("-DSUPERVISOR_NAME") != -1) {
					try {
						System.out.println("This FMAgent stops because a Supervisor is already running");
						FMALog.writeToLog("FrameworkAgent", "checkDuplication", "ERROR", "This FMAgent stops because a Supervisor is already running", (short) 10);
						Thread.sleep(2000);
						System.exit(0);
					} catch (Exception e) {
						FMALog.writeToLog("FrameworkAgent", "checkDuplication", "ERROR", StringHandler.getStackTrace(e), (short) 10);
					}
				}
			}
		} catch (Exception e) {
			// A failure to run the listing is only logged, so startup continues without the check.
			FMALog.writeToLog("FrameworkAgent", "checkDuplication", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally {
			try {
				// The reader is closed and the listing process destroyed only when the process was
				// started.
				if (proc != null){
					if (reader != null) reader.close();
					proc.destroy();
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	

	/*
	 *  manageFramework
	 */

	private void startManagementFramework() {
		Thread thread = new Thread(new ThreadStart(this, "manageFramework"));
		thread.setName("FrameworkAgent : manageFramework");
		thread.start();
	}
	
	
	/**
	 * Every 10 seconds, compares the database status of each local member with the latest probe. A
	 * member that the database shows as ACTIVE or STANDBY but that the probe no longer reports is
	 * written back as DOWN. Until checkFramework completes its first pass, aliveTable is null and
	 * nothing is written.
	 */
	public void manageFramework() {
		while (true) {
			try {
				String localIp = NetworkUtil.getHostAddress();	
				Enumeration enumeration = null;
				FrameworkDef frameworkDef = null;
				
				enumeration = FMAgent.getFrameworkTable().elements();
				while (enumeration.hasMoreElements()) {
					frameworkDef = (FrameworkDef) enumeration.nextElement();
					String ip = frameworkDef.getServerIp();
					if (localIp.equals(ip)) {
						String db_status = "";
						FMAgentDAO dao = new FMAgentDAO();
						HashMap map = dao.getActDtts(frameworkDef.getFrameworkId(), frameworkDef.getMemberId());
						// A missing or empty row, or a null STATUS, leaves the member untouched.
						if(map!=null && map.size()>0){
							db_status = (String)map.get("STATUS");
							db_status = StringUtil.replaceNull(db_status, "");
							if (db_status.equals("ACTIVE") || db_status.equals("STANDBY")) {

								String fidMid = frameworkDef.getFrameworkId() + ":" +frameworkDef.getMemberId();
								if (aliveTable != null) {
									String status = (String)aliveTable.get(fidMid);
									if (status == null) {
										dao.updateFrameworkStatusTotal(frameworkDef, "", "DOWN");
									}
								}
							}
						}
					}				
				}
			} catch (Exception e) {
				FMALog.writeToLog("FrameworkAgent", "manageFramework", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			} finally {
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
					// DO_NOTHING
				}
			}
		}
	}
	
	private void startFMAgentStatusUpdater() {
		Thread thread = new Thread(new ThreadStart(this, "FMAgentStatusUpdater"));
		thread.setName("FrameworkAgent : FMAgentStatusUpdater");
		thread.start();
	}
	
	/**
	 * Pushes framework status to clients every PPMON_INTERVAL seconds; errors are logged and the
	 * loop goes on.
	 */
	public void FMAgentStatusUpdater() {
		while (true) {
			try {
				AlarmSender.sendFrameworkStatusToClient();
				
			} catch (Exception e) {
				FMALog.writeToLog("FrameworkAgent", "FMAgentStatusUpdater", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			} finally {
				try {
					Thread.sleep(FMAConfiguration.PPMON_INTERVAL * 1000);
				} catch (InterruptedException e) {
					// DO_NOTHING
				}
			}
		}
	
	}
	
	/**
	 * 
	 * This method starts the local priority 1 frameworks that are down and
	 * marked for auto start
	 * 
	 */
	
	public void autoStartFrameworks() {
		try {
			// list gathers framework IDs whose members seen so far are all DOWN. upList remembers
			// IDs that have any member not DOWN, so later DOWN members cannot add them back.
			// Example: F1 with m1 DOWN then m2 ACTIVE first gives list [F1], then list [] and
			// upList [F1].
			ArrayList list = new ArrayList();
			ArrayList upList = new ArrayList();
			
			Enumeration enumeration = FMAgent.getFrameworkTable().elements();
			while (enumeration.hasMoreElements()) {
				FrameworkDef frameworkDef = (FrameworkDef) enumeration.nextElement();
				if (frameworkDef.getStatus().equals("DOWN")) {
					if (!list.contains(frameworkDef.getFrameworkId()) && !upList.contains(frameworkDef.getFrameworkId())) {
						list.add(frameworkDef.getFrameworkId());
					}
				} else {
					list.remove(frameworkDef.getFrameworkId());
					upList.add(frameworkDef.getFrameworkId());
				}
			}
			
			String localIp = NetworkUtil.getHostAddress();
			Enumeration enumTemp = FMAgent.getFrameworkTable().elements();
			while (enumTemp.hasMoreElements()) {
				FrameworkDef frameworkDef = (FrameworkDef) enumTemp.nextElement();
				if (list.size() > 0 && list.contains(frameworkDef.getFrameworkId())) {
					String ip = frameworkDef.getServerIp();
					// Starts only members on this host that have autoStartYn "T", status DOWN in
					// any letter case and priority "1", and only for frameworks with no live
					// member anywhere in the table.
					if (localIp.equals(ip) && frameworkDef.getAutoStartYn().equals("T") && frameworkDef.getStatus().equalsIgnoreCase("DOWN") && frameworkDef.getPriority().equals("1")) {
						CommandExecutor.autoStartFramework(frameworkDef);
					}
				}
			}
		} catch (Exception e) {
			// One failure aborts the remaining starts, and this method is not called again.
			FMALog.writeToLog("FrameworkAgent", "autoStartFramework", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	private void startCheckFullGCJstat() {
		Thread thread = new Thread(new ThreadStart(this, "checkFullGCJstat"));
		thread.setName("FrameworkAgent : checkFullGCJstat");
		thread.start();
	}
	
	/**
	 * Every 2 seconds, checks each local ACTIVE member that has a process ID. When checkJstat
	 * reports too many full GCs, the failover controller decides what to do, and if it reports
	 * true the current sample table is dropped so counting restarts.
	 */
	public void checkFullGCJstat() {
		while (true) {
			try {
				String localIp = NetworkUtil.getHostAddress();	
				Enumeration enumeration = null;
				FrameworkDef frameworkDef = null;
				
				enumeration = FMAgent.getFrameworkTable().elements();
				while (enumeration.hasMoreElements()) {
					frameworkDef = (FrameworkDef) enumeration.nextElement();
					String ip = frameworkDef.getServerIp();
					if (localIp.equals(ip)  
							&& frameworkDef.getStatus().equals("ACTIVE")
							&& frameworkDef.getProcessID() != null
							) {
						boolean result = checkJstat(frameworkDef.getProcessID());
						if (!result) {
							result = FailoverController.checkActiveGC(frameworkDef);
							if (result) {
								// fullGcCounts still maps the process ID to this now-empty table;
								// the next checkJstat for the same ID finds fullGcCount null and
								// stores a fresh table in its place.
								fullGcCount.clear();
								fullGcCount = null;
							}
						}
					}				
				}
			} catch (Exception e) {
				FMALog.writeToLog("FrameworkAgent", "checkFullGCJstat", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			} finally {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// DO_NOTHING
				}
			}
		}
	}
	
	/**
	 * Returns false when old-generation use is at least GC_MEMORY and the full GC count rose by at
	 * least GC_COUNT across the sample window. It returns true otherwise, including when jstat
	 * gives no data.
	 */
	public boolean checkJstat(String vmid) {
		// Seconds since the epoch, used as the sample key.
		long currentUptime = System.currentTimeMillis()/1000;

		// A null vmid keeps the previous table and ID.
		if (vmid != null && !vmid.equals(currentVmid)) {
			fullGcCount = (Hashtable) fullGcCounts.get(vmid);
			currentVmid = vmid;
		}

		// Creates and stores a table for a process seen for the first time, or after the reset in
		// checkFullGCJstat.
		if (fullGcCount == null) {
			fullGcCount = new Hashtable();
			fullGcCounts.put(currentVmid, fullGcCount);
		}
		// With GC_TOTAL_TIME = 1, samples older than 600 seconds are removed here.
		long preMinuteUptime = currentUptime - FMAConfiguration.GC_TOTAL_TIME * 60 * 10;//60*10(초) ==> 10(분)
		Enumeration keyEnum = fullGcCount.keys();
		while (keyEnum.hasMoreElements()) {
			long timeKey = (Long)keyEnum.nextElement();
			if (timeKey < preMinuteUptime) {
				fullGcCount.remove(timeKey);
			}
		}
		
		long remainCount = 0;
		FullGCInfo fullGCInfo = Jstat.getFullGCInfo(vmid);
		
		// Samples are recorded only while old-generation use is at or above GC_MEMORY. Below that
		// level old samples still age out, remainCount stays 0 and the result is true.
		if (fullGCInfo != null && fullGCInfo.getOLD() >= FMAConfiguration.GC_MEMORY) {
			if (fullGcCount.size() == 0) {
				// Seeds a baseline one second earlier with the same count, so the first sample is
				// compared against it and yields zero.
				fullGcCount.put(currentUptime-1, fullGCInfo.getFGC());
			}
			fullGcCount.put(currentUptime, fullGCInfo.getFGC());

			Object[] timeKey = fullGcCount.keySet().toArray();
			Arrays.sort(timeKey);
			// Keys are sorted so that the last one is the newest sample.
			long recentKey = (Long)timeKey[timeKey.length-1];
			long recentCount = (Long)fullGcCount.get(timeKey[timeKey.length-1]);
			long nearKey = 0;
			long nearCount = 0;

			if (fullGcCount.size() > 1) {
				// Compares against the key NumberUtil.nearNumber picks for the target recentKey -
				// GC_TOTAL_TIME. With GC_TOTAL_TIME = 30 and samples 1000→5 and 1030→9, the target
				// is 1000. If key 1000 is picked, remainCount is 9 - 5 = 4, and with GC_COUNT = 3
				// the method returns false.
				nearKey = NumberUtil.nearNumber(timeKey, recentKey - FMAConfiguration.GC_TOTAL_TIME);
				nearCount = (Long)fullGcCount.get(nearKey);

				remainCount = recentCount - nearCount;
				FMALog.writeToLog("FrameworkAgent", "checkFullGCJstat", "INFO", "[ Full GC (jstat)] " + DateUtil.getDateString(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"), (short) 10);
				FMALog.writeToLog("FrameworkAgent", "checkFullGCJstat", "INFO", "\tremainCount = recentCount - nearCount : " + remainCount + " = " + recentCount + " - " + nearCount+"\r\n", (short) 10);
				System.out.println("[ Full GC (jstat)] " + DateUtil.getDateString(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
				System.out.println("\tremainCount = recentCount - nearCount : " + remainCount + " = " + recentCount + " - " + nearCount);
				System.out.println(" ");
			}  else {
				// Reached only when the table holds a single key, so the count is zero.
				remainCount = recentCount - recentCount;
				FMALog.writeToLog("FrameworkAgent", "checkFullGCJstat", "INFO", "[ Start Full GC (jstat)] " + DateUtil.getDateString(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"), (short) 10);
				FMALog.writeToLog("FrameworkAgent", "checkFullGCJstat", "INFO", "\tremainCount = recentCount - nearCount : " + remainCount + " = " + recentCount + " - " + recentCount+"\r\n", (short) 10);
				
				System.out.println(" ");
				System.out.println("[ Start Full GC (jstat)] " + DateUtil.getDateString(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
				System.out.println("\tremainCount = recentCount - nearCount : " + remainCount + " = " + recentCount + " - " + recentCount);
				System.out.println(" ");

			}
		}

		if (fullGCInfo != null && fullGCInfo.getOLD() >= FMAConfiguration.GC_MEMORY && remainCount >=  FMAConfiguration.GC_COUNT) {
			FMALog.writeToLog("FrameworkAgent", "checkFullGCJstat", "INFO", "( OLD >= GC_MEMORY) && ( remainCount > GC_COUNT ) : " + fullGCInfo.getOLD() + " >= "+FMAConfiguration.GC_MEMORY+" && "+remainCount+" > "+FMAConfiguration.GC_COUNT+"\r\n", (short) 10);
			System.out.println("( OLD >= GC_MEMORY) && ( remainCount > GC_COUNT ) : " + fullGCInfo.getOLD() + " >= " + FMAConfiguration.GC_MEMORY + " && " + remainCount + " > " + FMAConfiguration.GC_COUNT);
			System.out.println(" ");
			return false;
		}

		return true;
	}
	
	
	
	
	
	
	
	
	/**
	 * Volatile read without the class lock, so it never waits on a setter.
	 */
	public static boolean isON_SWITCHOVER() {
		return ON_SWITCHOVER;
	}

	public synchronized static void setON_SWITCHOVER(boolean oN_SWITCHOVER) {
		ON_SWITCHOVER = oN_SWITCHOVER;
	}

	public static Date getON_SWITCHOVER_DATE() {
		return ON_SWITCHOVER_DATE;
	}

	public synchronized static void setON_SWITCHOVER_DATE(Date oN_SWITCHOVER_DATE) {
		ON_SWITCHOVER_DATE = oN_SWITCHOVER_DATE;
	}

	public static String getON_ROLEOVER_YN() {
		return ON_ROLEOVER_YN;
	}

	public synchronized static void setON_ROLEOVER_YN(String oN_ROLEOVER_YN) {
		ON_ROLEOVER_YN = oN_ROLEOVER_YN;
	}

	public static String getON_SWITCHOVER_MEMBER_ID() {
		return ON_SWITCHOVER_MEMBER_ID;
	}

	public synchronized static void setON_SWITCHOVER_MEMBER_ID(String oN_SWITCHOVER_MEMBER_ID) {
		ON_SWITCHOVER_MEMBER_ID = oN_SWITCHOVER_MEMBER_ID;
	}
	

}
