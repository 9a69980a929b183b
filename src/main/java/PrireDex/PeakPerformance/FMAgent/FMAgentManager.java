/*
 * Decides failover roles for framework members by reading and updating the shared FrameworkDef
 * table that FMAgent holds, looked up by "frameworkId:memberId". Two initializers fill in that
 * table's statuses. One uses a local JVM check for members on this host, and the other uses the
 * tables that agents on other hosts return. The ranking methods compare one member's priority
 * number or survival time against the other ACTIVE members of the same framework, and the
 * next-priority lookups pick the lowest-numbered non-DOWN peer. The execute methods send start
 * commands to a member, and the two freshness checks judge a database timestamp against configured
 * intervals.
 */
package PrireDex.PeakPerformance.FMAgent;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.Connectivity.MessageSender;
import PrireDex.PeakPerformance.FMAgent.Database.FMAgentDAO;
import PrireDex.PeakPerformance.FMAgent.util.NetworkUtil;
import PrireDex.PeakPerformance.FMAgent.util.StringUtil;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FMAgentManager {

	/** Orders priority strings as the numbers they hold. */
	private static final Comparator BY_PRIORITY_NUMBER = Comparator.comparingInt(priority -> Integer.parseInt((String) priority));

	public static boolean isSwitchActUpdated(HashMap map) throws Exception {
		// Starts as true and is forced true again in the catch, so a missing or non-Date map
		// entry, or any failure computing the gap, counts as updated.
		boolean progress = true;

		try {
			Date actDtts = (Date) map.get("ACT_DTTS");
			Date sysdate = (Date) map.get("CURRENTDATE");

			// Gap in seconds between the map's CURRENTDATE and ACT_DTTS entries; the limit is
			// COMPLETE_TAKEOVER_INTERVAL, or 15 when that is configured as 0.
			long interval = DateHandler.getSecondsBetween(sysdate, actDtts);
			int complete_takeover_interval = FMAConfiguration.COMPLETE_TAKEOVER_INTERVAL;

			if (complete_takeover_interval == 0) {
				complete_takeover_interval = 15;
			}

			FMALog.writeToLog("[Failover] Checking SWITCH DB update : complete_takeover_interval >= interval : " + complete_takeover_interval + ">=" + interval,
					(short) 30);

			// The boundary counts as fresh: with the default 15, a gap of 15 gives true and a gap
			// of 16 gives false.
			if (complete_takeover_interval >= interval) {
				progress = true;
			} else {
				progress = false;
			}
		} catch (Exception e) {
			progress = true;
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "isSwitchActUpdated", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}

		return progress;
	}

	public static boolean isActUpdated(HashMap map) throws Exception {
		boolean progress = true;

		try {
			Date actDtts = (Date) map.get("ACT_DTTS");
			Date sysdate = (Date) map.get("CURRENTDATE");

			long interval = DateHandler.getSecondsBetween(sysdate, actDtts);
			int ppmon_interval = FMAConfiguration.PPMON_INTERVAL;

			if (ppmon_interval == 0) {
				ppmon_interval = 10;
			}

			int add_interval = FMAConfiguration.ADD_INTERVAL;

			FMALog.writeToLog("[Failover] Checking DB update : ppmon_interval*2+add_interval >= interval : " + ((ppmon_interval * 2) + add_interval) + ">="
					+ interval, (short) 30);

			// The limit is twice PPMON_INTERVAL (10 when configured as 0) plus ADD_INTERVAL; with
			// PPMON_INTERVAL 0 and ADD_INTERVAL 5 the limit is 25, so a 25-second gap is fresh and
			// a 26-second gap is not.
			if ((ppmon_interval * 2) + add_interval >= interval) {
				progress = true;
			} else {
				progress = false;
			}
		} catch (Exception e) {
			// As in isSwitchActUpdated, an error is logged and reported as updated rather than
			// thrown.
			progress = true;
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "isActUpdated", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}

		return progress;
	}

	// Compares this member's priority with the last entry (in sorted key order) of the other active members of the same framework.
	public static boolean topPrority(FrameworkDef selfFramework) throws Exception {
		Hashtable table = new Hashtable();
		String element = null;
		boolean top = false;
		FrameworkDef framework = null;

		try {
			String fid = selfFramework.getFrameworkId();
			String mid = selfFramework.getMemberId();
			FrameworkDef frameworkDef;
			for (Enumeration enumeration = FMAgent.getFrameworkTable().elements(); enumeration.hasMoreElements();) {
				frameworkDef = (FrameworkDef) enumeration.nextElement();
				// Only other members of the same framework count; self is excluded by member id.
				if (frameworkDef.getFrameworkId().equals(fid) && !frameworkDef.getMemberId().equals(mid)) {
					if (frameworkDef.getStatus().equals("ACTIVE")) {
						// Keyed by the priority string, so members sharing a priority leave only
						// the last one enumerated, and a null priority makes Hashtable.put throw
						// NullPointerException, which is logged and rethrown.
						table.put(frameworkDef.getPriority(), frameworkDef);
					}
				}
			}

			if (table.size() > 0) {
				Vector vec = new Vector(table.keySet());
				// Keys are sorted as numbers, so the last element is the greatest priority.
				Collections.sort(vec, BY_PRIORITY_NUMBER);
				// After the loop, framework holds the entry of the last key, the highest number.
				for (Iterator iter = vec.iterator(); iter.hasNext();) {
					element = (String) iter.next();
					framework = (FrameworkDef) table.get(element);
				}

				// True means self's number exceeds every other active member's: with peers at "1"
				// and "3" and self at "5", 3 < 5 gives true; a tie or any larger peer gives false.
				if (Integer.parseInt(framework.getPriority()) < Integer.parseInt(selfFramework.getPriority())) {
					top = true;
				} else {
					long interval = DateHandler.getSecondsBetween(new Date(), framework.getSurvivalTime());
					if (interval > 3) {
						top = false;
					} else {
						top = false;
					}
				}
			} else {
				// With no other ACTIVE member in the framework, self counts as top.
				top = true;
			}

		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "topPrority", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			// A non-numeric priority reaches this point as a NumberFormatException from the sort
			// or the compare.
			throw e;
		}

		return top;
	}

	// Compares this member's priority with the first entry (in sorted key order) of the other active members of the same framework.
	public static boolean downPrority(FrameworkDef selfFramework) throws Exception {
		Hashtable table = new Hashtable();
		String element = null;
		boolean top = false;
		FrameworkDef framework = null;

		try {
			String fid = selfFramework.getFrameworkId();
			String mid = selfFramework.getMemberId();
			FrameworkDef frameworkDef;
			for (Enumeration enumeration = FMAgent.getFrameworkTable().elements(); enumeration.hasMoreElements();) {
				frameworkDef = (FrameworkDef) enumeration.nextElement();
				if (frameworkDef.getFrameworkId().equals(fid) && !frameworkDef.getMemberId().equals(mid)) {
					if (frameworkDef.getStatus().equals("ACTIVE")) {
						table.put(frameworkDef.getPriority(), frameworkDef);
					}
				}
			}

			if (table.size() > 0) {
				Vector vec = new Vector(table.keySet());
				// Sorting is numeric, as in topPrority. The break below keeps only the first
				// sorted key.
				Collections.sort(vec, BY_PRIORITY_NUMBER);
				for (Iterator iter = vec.iterator(); iter.hasNext();) {
					element = (String) iter.next();
					framework = (FrameworkDef) table.get(element);
					// Only the first key, the lowest number, is kept.
					break;
				}

				// True means self's number is below every other active member's: peers "4" and "7"
				// with self "2" give 4 > 2, so true; a tie gives false.
				if (Integer.parseInt(framework.getPriority()) > Integer.parseInt(selfFramework.getPriority())) {
					top = true;
				} else {

					long interval = DateHandler.getSecondsBetween(new Date(), framework.getSurvivalTime());
					if (interval > 3) {
						top = false;
					} else {
						top = false;
					}
				}
			} else {
				top = true;
			}

		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "downPrority", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			throw e;
		}

		return top;
	}

	// Compares this member's survival time with the latest one among the other active members of the same framework.
	public static boolean topTime(FrameworkDef selfFramework) throws Exception {
		Hashtable table = new Hashtable();
		Date element = null;
		boolean top = false;
		FrameworkDef framework = null;

		try {
			String fid = selfFramework.getFrameworkId();
			String mid = selfFramework.getMemberId();

			FrameworkDef frameworkDef;
			for (Enumeration enumeration = FMAgent.getFrameworkTable().elements(); enumeration.hasMoreElements();) {
				frameworkDef = (FrameworkDef) enumeration.nextElement();
				if (frameworkDef.getFrameworkId().equals(fid) && !frameworkDef.getMemberId().equals(mid)) {
					if (frameworkDef.getStatus().equals("ACTIVE")) {
						// Keyed by survival time, so peers with the same millisecond collapse to
						// one entry, and a null survival time makes put throw
						// NullPointerException.
						table.put(frameworkDef.getSurvivalTime(), frameworkDef);
					}
				}
			}

			if (table.size() > 0) {
				Vector vec = new Vector(table.keySet());
				// Dates sort chronologically, so the loop ends on the latest survival time.
				Collections.sort(vec);
				for (Iterator iter = vec.iterator(); iter.hasNext();) {
					element = (Date) iter.next();
					framework = (FrameworkDef) table.get(element);
				}

				// True only when self's survival time is strictly later than every other active
				// member's; a null self time throws and is rethrown.
				if (framework.getSurvivalTime().getTime() < selfFramework.getSurvivalTime().getTime()) {
					top = true;
				} else {
					long interval = DateHandler.getSecondsBetween(new Date(), framework.getSurvivalTime());
					if (interval > 3) {
						top = false;
					} else {
						top = false;
					}
				}
			} else {
				top = true;
			}

		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "topTime", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			throw e;
		}

		return top;
	}

	// Compares this member's survival time with the earliest one among the other active members of the same framework.
	public static boolean downTime(FrameworkDef selfFramework) throws Exception {
		Hashtable table = new Hashtable();
		Date element = null;
		boolean top = false;
		FrameworkDef framework = null;

		try {
			String fid = selfFramework.getFrameworkId();
			String mid = selfFramework.getMemberId();

			FrameworkDef frameworkDef;
			for (Enumeration enumeration = FMAgent.getFrameworkTable().elements(); enumeration.hasMoreElements();) {
				frameworkDef = (FrameworkDef) enumeration.nextElement();
				if (frameworkDef.getFrameworkId().equals(fid) && !frameworkDef.getMemberId().equals(mid)) {
					if (frameworkDef.getStatus().equals("ACTIVE")) {
						table.put(frameworkDef.getSurvivalTime(), frameworkDef);
					}
				}
			}

			if (table.size() > 0) {
				Vector vec = new Vector(table.keySet());
				Collections.sort(vec);
				for (Iterator iter = vec.iterator(); iter.hasNext();) {
					element = (Date) iter.next();
					framework = (FrameworkDef) table.get(element);
					// The break keeps the earliest survival time.
					break;
				}

				// True only when self's time is strictly earlier than every other active member's.
				if (framework.getSurvivalTime().getTime() > selfFramework.getSurvivalTime().getTime()) {
					top = true;
				} else {
					long interval = DateHandler.getSecondsBetween(new Date(), framework.getSurvivalTime());
					if (interval > 3) {
						top = false;
					} else {
						top = false;
					}
				}
			} else {
				top = true;
			}

		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "downTime", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			throw e;
		}

		return top;
	}

	public static boolean executeActive(FrameworkDef frameworkDef) {
		boolean success = false;
		try {
			// Only a STANDBY member is sent START_ACTIVE; any other status returns false without
			// sending anything.
			if (frameworkDef.getStatus().equals("STANDBY")) {
				if (MessageSender.sendWait("START_ACTIVE", frameworkDef)) {
					success = true;
				}
			} else {
				success = false;
			}

		} catch (Exception e) {
			// Failures, including a null status, are logged and reported as false rather than
			// thrown.
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "executeActive", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}

		return success;
	}

	public static boolean executeStandby(FrameworkDef frameworkDef) {
		boolean success = false;

		try {
			// Any status except DOWN is sent START_STANDBY, including a member that is already
			// ACTIVE or STANDBY; the result is whether sendWait succeeded.
			if (!frameworkDef.getStatus().equals("DOWN")) {
				if (MessageSender.sendWait("START_STANDBY", frameworkDef)) {
					success = true;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "executeStandby", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}

		return success;
	}

	public static boolean executeFailover(FrameworkDef frameworkDef, String refFidMid) {
		boolean success = false;

		try {
			// Connects to the member's server IP on the configured PORT, naming the member as
			// "frameworkId:memberId" and passing refFidMid through; an exception yields false.
			success = FMAgentClient.connectTransformerClient(frameworkDef.getServerIp(), FMAConfiguration.PORT, frameworkDef.getFrameworkId() + ":"
					+ frameworkDef.getMemberId(), refFidMid);
		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "executeFailover", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}

		return success;
	}

	/**
	 * Synchronized on the FMAgentManager class; it is the only synchronized method here.
	 */
	public static synchronized List getFrameworkIpsExceptedSelfIp(String selfIp) throws Exception {
		List ipList = new ArrayList();
		FrameworkDef frameworkDef;
		try {
			for (Enumeration enumeration = FMAgent.getFrameworkTable().elements(); enumeration.hasMoreElements();) {
				frameworkDef = (FrameworkDef) enumeration.nextElement();
				if (!frameworkDef.getServerIp().equals(selfIp)) {
					// Adds one entry per member, so a host running three members appears three
					// times and is contacted three times by initializeOtherFrameworkStatus.
					ipList.add(frameworkDef.getServerIp());
				}
			}

		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "getFrameworkIpsExceptedSelfIp", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			throw e;
		}

		return ipList;
	}

	/**
	 * Picks the lowest priority number among the other non-DOWN members of fid whose
	 * failover flag is exactly "T". Returns null when none qualify.
	 */
	public static FrameworkDef getFrameworkNextPriority(String fid, String mid) throws Exception {
		Hashtable table = new Hashtable();
		String element = null;
		FrameworkDef framework = null;

		try {
			FrameworkDef frameworkDef;
			for (Enumeration enumeration = FMAgent.getFrameworkTable().elements(); enumeration.hasMoreElements();) {
				frameworkDef = (FrameworkDef) enumeration.nextElement();
				String failoverTF = StringUtil.replaceNull(frameworkDef.getFailoverYn(), "");
				if (frameworkDef.getFrameworkId().equals(fid) && !frameworkDef.getMemberId().equals(mid) && !frameworkDef.getStatus().equals("DOWN")
						&& (failoverTF.equals("T"))) {
					// Members sharing a priority leave only one entry, as in topPrority.
					table.put(frameworkDef.getPriority(), frameworkDef);
				}
			}

			if (table.size() > 0) {
				Vector vec = new Vector(table.keySet());
				Collections.sort(vec, BY_PRIORITY_NUMBER);
				for (Iterator iter = vec.iterator(); iter.hasNext();) {
					element = (String) iter.next();
					framework = (FrameworkDef) table.get(element);
					// The numeric sort puts "1", "10", "2" in the order 1, 2, 10, so the member at
					// "1" is returned.
					break;
				}

			}
		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "getFrameworkNextPriority", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			throw e;
		}

		return framework;
	}

	/**
	 * Same choice as getFrameworkNextPriority without the failover-flag filter: the
	 * lowest-numbered non-DOWN peer, or null when there is none.
	 */
	public static FrameworkDef getNextPriorityForMessageSending(String fid, String mid) throws Exception {
		Hashtable table = new Hashtable();
		String element = null;
		FrameworkDef framework = null;
		FrameworkDef frameworkDef;

		try {
			for (Enumeration enumeration = FMAgent.getFrameworkTable().elements(); enumeration.hasMoreElements();) {
				frameworkDef = (FrameworkDef) enumeration.nextElement();
				if (frameworkDef.getFrameworkId().equals(fid) && !frameworkDef.getMemberId().equals(mid) && !frameworkDef.getStatus().equals("DOWN")) {
					table.put(frameworkDef.getPriority(), frameworkDef);
				}
			}

			if (table.size() > 0) {
				Vector vec = new Vector(table.keySet());
				Collections.sort(vec, BY_PRIORITY_NUMBER);
				for (Iterator iter = vec.iterator(); iter.hasNext();) {
					element = (String) iter.next();
					framework = (FrameworkDef) table.get(element);
					break;
				}

			}
		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "getNextPriorityForMessageSending", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			throw e;
		}

		return framework;
	}

	public static FrameworkDef getFrameworkFIDMID(String fidmid) throws Exception {
		FrameworkDef framework = null;
		try {
			// Direct lookup by "frameworkId:memberId"; returns null when no member has that key.
			framework = (FrameworkDef) FMAgent.getFrameworkTable().get(fidmid);

		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "getFrameworkFIDMID", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			throw e;
		}
		return framework;
	}

	private static void setFrameMapAlive(String fidMid, String value) throws Exception {
		try {
			// Overwrites the status in place on the shared entry; an unknown key causes a
			// NullPointerException that is logged, not thrown.
			FrameworkDef frameworkDef = (FrameworkDef) FMAgent.getFrameworkTable().get(fidMid);
			frameworkDef.setStatus(value);

		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "setFrameMapAlive", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	public static void initializeSelfFrameworkStatus() {
		try {
			String localIp = NetworkUtil.getHostAddress();
			LocalJvm localJvm = new LocalJvm();
			// LocalJvm runs on its own thread and fills alivetable, which is read after the wait
			// below.
			localJvm.start();

			// Wait for the local JVM check, interrupting it if it takes too long
			for (int i = 0; i < 20; i++) {
				if (localJvm.isAlive()) {
					Thread.sleep(200);

					// Each pass sleeps 200 ms before this test, so the interrupt comes at i = 11,
					// after twelve sleeps or about 2.4 seconds; a thread that ends sooner breaks
					// the loop at once.
					if (i > 10) {
						localJvm.interrupt();
						FMALog.writeToLog("[Failover] LocalJvm interrupt", (short) 20);
						break;
					}
				} else {
					break;
				}
			}
			// Read whether or not the thread finished, so an interrupted check can leave members
			// missing from the table.
			Hashtable aliveTable = localJvm.alivetable;

			Enumeration enumeration = FMAgent.getFrameworkTable().elements();
			while (enumeration.hasMoreElements()) {

				FrameworkDef frameworkDef = (FrameworkDef) enumeration.nextElement();
				String ip = frameworkDef.getServerIp();

				// Only members hosted at this machine's address are updated here.
				if (localIp.equals(ip)) {
					String status = frameworkDef.getStatus();
					String fidMid = frameworkDef.getFrameworkId() + ":" + frameworkDef.getMemberId();

					// The status read just above is replaced by the alive-table entry found under
					// "frameworkId:memberId".
					status = (String) aliveTable.get(fidMid);
					if (status != null) {
						// ACTIVE also makes the member captain and sets survivalTime to now, which
						// topTime and downTime compare; any other reported status becomes STANDBY,
						// and a missing entry becomes DOWN.
						if (status.equals("ACTIVE")) {
							frameworkDef.setStatus("ACTIVE");
							frameworkDef.setCaptain(true);
							frameworkDef.setSurvivalTime(new Date());
						} else if (status.equals("STANDBY")) {
							frameworkDef.setStatus("STANDBY");
						} else {
							frameworkDef.setStatus("STANDBY");
						}
					} else {
						frameworkDef.setStatus("DOWN");
					}
				}
			}
		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "initializeSelfFrameworkStatus", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	public static void initializeOtherFrameworkStatus() {
		try {
			String localIp = NetworkUtil.getHostAddress();
			List ipList = getFrameworkIpsExceptedSelfIp(localIp);

			String remoteFrameIp;
			for (int i = 0; (ipList != null) && (i < ipList.size()); i++) {

				remoteFrameIp = (String) ipList.get(i);
				// Each remote agent returns its own table; a null reply skips that host.
				Hashtable otherTable = FMAgentClient.connectFrameworkInfoClient(remoteFrameIp, FMAConfiguration.PORT);

				if (otherTable != null) {

					Enumeration enumeration = otherTable.elements();
					while (enumeration.hasMoreElements()) {

						FrameworkDef frameworkDef = (FrameworkDef) enumeration.nextElement();

						if (frameworkDef != null) {

							// Remote entries are matched to local ones by "frameworkId:memberId".
							// If the local table lacks that key, the setter call throws, and
							// because the catch is outside the loop, the remaining hosts are
							// skipped.
							FrameworkDef localFrameworkDef = (FrameworkDef) FMAgent.getFrameworkTable().get(
									frameworkDef.getFrameworkId() + ":" + frameworkDef.getMemberId());

							// Only status, captain and survival time are copied from the remote
							// view; every other field keeps its local value.
							localFrameworkDef.setStatus(frameworkDef.getStatus());
							localFrameworkDef.setCaptain(frameworkDef.getCaptain());
							localFrameworkDef.setSurvivalTime(frameworkDef.getSurvivalTime());
						}
					}
				}
			}
		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "initializeOtherFrameworkStatus", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	public static String getDBStatus(FrameworkDef frameworkDef) throws Exception {
		String status = "";
		HashMap map = null;

		try {
			FMAgentDAO dao = new FMAgentDAO();
			// Returns "" when there is no row, when STATUS is null, or when the query fails;
			// failures are logged and not thrown, despite the throws clause.
			map = dao.getActDtts(frameworkDef.getFrameworkId(), frameworkDef.getMemberId());
			if ((map != null) && (map.size() > 0)) {
				status = (String) map.get("STATUS");
			}

			status = StringUtil.replaceNull(status, "");

		} catch (Exception e) {
			FMALog.writeToLog(FMAgentManager.class.getSimpleName(), "getDBStatus", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}

		return status;
	}
}
