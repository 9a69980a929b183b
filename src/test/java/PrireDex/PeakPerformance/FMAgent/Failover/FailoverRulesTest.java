/*
 * Fills FMAgent's static member table directly, with no agent, bus or database, and calls
 * FMAgentManager, FailoverController and FMAgent.checkJstat to pin their rules. Settings are
 * static FMAConfiguration fields that outlive each test, so each test sets the ones it relies on.
 * Before every test the table holds only M1, priority 1, and M2, priority 2. Both are ACTIVE with
 * failover "T", and M2 has the later survival time.
 */
package PrireDex.PeakPerformance.FMAgent.Failover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Database.FMAgentDAO;
import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.FMAgentManager;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;

import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that failover and the full-GC watchdog rest on, on the agent's member
 * table alone.
 */
public class FailoverRulesTest {
	private FrameworkDef one;
	private FrameworkDef two;

	/**
	 * Besides building the member, this puts it into the shared table under "FW1:" plus its member
	 * id.
	 */
	private static FrameworkDef member(String p_mid, String p_priority, String p_status, String p_failover) throws Exception {
		FrameworkDef l_def = new FrameworkDef();
		l_def.setFrameworkId("FW1");
		l_def.setMemberId(p_mid);
		l_def.setPriority(p_priority);
		l_def.setStatus(p_status);
		l_def.setFailoverYn(p_failover);
		l_def.setServerIp("127.0.0.1");
		FMAgent.getFrameworkTable().put("FW1:" + p_mid, l_def);
		return l_def;
	}

	@Before
	public void members() throws Exception {
		FMAgent.getFrameworkTable().clear();
		one = member("M1", "1", "ACTIVE", "T");
		two = member("M2", "2", "ACTIVE", "T");
		// Survival times of 1000 and 2000 seconds after the epoch make M2 the later start.
		one.setSurvivalTime(new Date(1000000));
		two.setSurvivalTime(new Date(2000000));
	}

	@Test
	public void priorityRulesPickWhichOfTwoActivesStays() throws Exception {
		// TOP_PRIORITY and TOP_TIME keep the larger priority number and the later start
		assertFalse(FMAgentManager.topPrority(one));
		assertTrue(FMAgentManager.topPrority(two));
		// The DOWN rules mirror the TOP rules: they keep the smaller priority number and the
		// earlier start.
		assertTrue(FMAgentManager.downPrority(one));
		assertFalse(FMAgentManager.downPrority(two));
		assertFalse(FMAgentManager.topTime(one));
		assertTrue(FMAgentManager.topTime(two));
		assertTrue(FMAgentManager.downTime(one));
		assertFalse(FMAgentManager.downTime(two));
		// with no other ACTIVE member each rule keeps this one
		two.setStatus("STANDBY");
		// With M2 STANDBY, M1 has no ACTIVE rival, so all four rules return true.
		assertTrue(FMAgentManager.topPrority(one) && FMAgentManager.downPrority(one) && FMAgentManager.topTime(one) && FMAgentManager.downTime(one));
	}

	@Test
	public void priorityRulesOnTiesAndMissingTimes() throws Exception {
		// On equal survival times neither time rule keeps M1. Below, equal priorities "1" likewise
		// make both priority rules return false.
		two.setSurvivalTime(new Date(1000000));
		assertFalse(FMAgentManager.topTime(one));
		assertFalse(FMAgentManager.downTime(one));
		two.setPriority("1");
		assertFalse(FMAgentManager.topPrority(one));
		assertFalse(FMAgentManager.downPrority(one));
		// A null survival time on the other ACTIVE member makes topTime throw
		// NullPointerException.
		two.setSurvivalTime(null);
		assertThrows(NullPointerException.class, () -> FMAgentManager.topTime(one));
	}

	@Test
	public void actAndTakeoverWindows() throws Exception {
		FMAConfiguration.PPMON_INTERVAL = 10;
		FMAConfiguration.ADD_INTERVAL = 5;
		// With PPMON_INTERVAL 10 and ADD_INTERVAL 5, an ACT_DTTS 25 seconds old still counts as
		// updated and 26 does not.
		assertTrue(FMAgentManager.isActUpdated(times(25)));
		assertFalse(FMAgentManager.isActUpdated(times(26)));
		// Setting PPMON_INTERVAL to 0 leaves the edge between 25 and 26 seconds where it was.
		FMAConfiguration.PPMON_INTERVAL = 0;
		assertFalse(FMAgentManager.isActUpdated(times(26)));
		assertTrue(FMAgentManager.isActUpdated(times(25)));
		// a missing time keeps the ACTIVE member
		assertTrue(FMAgentManager.isActUpdated(new HashMap()));

		// With COMPLETE_TAKEOVER_INTERVAL 0 and the settings above, the switchover edge falls
		// between 15 and 16 seconds.
		FMAConfiguration.COMPLETE_TAKEOVER_INTERVAL = 0;
		assertTrue(FMAgentManager.isSwitchActUpdated(times(15)));
		assertFalse(FMAgentManager.isSwitchActUpdated(times(16)));
	}

	/**
	 * CURRENTDATE is fixed at 100000 seconds after the epoch and ACT_DTTS lies the given seconds
	 * before it, so only their difference matters.
	 */
	private static HashMap times(long p_secondsAgo) {
		HashMap l_map = new HashMap();
		l_map.put("CURRENTDATE", new Date(100000000));
		l_map.put("ACT_DTTS", new Date(100000000 - p_secondsAgo * 1000));
		return l_map;
	}

	@Test
	public void noActJudgementWhileTheDatabaseIsDownOrJustBack() throws Exception {
		FMAConfiguration.DB_CHECK_INTERVAL = 1;
		FMAConfiguration.PPMON_INTERVAL = 10;
		FMAConfiguration.ADD_INTERVAL = 5;
		FMAgentDAO.setDbShutdown(true);
		// While the database is flagged down, no ACT judgement is made.
		assertFalse(FailoverController.checkDBStatus(one));
		FMAgentDAO.setDbShutdown(false);
		// Clearing the act check before each call makes every call start from no check on M1.
		one.setActChecked(null);
		FMAgentDAO.setDbShutdownDate(new Date(System.currentTimeMillis() - 35000));
		// With DB_CHECK_INTERVAL 1, PPMON_INTERVAL 10 and ADD_INTERVAL 5, a database back for 35
		// seconds is still too recent. At 36 seconds judgement resumes and the stored shutdown
		// date is cleared.
		assertFalse(FailoverController.checkDBStatus(one));
		one.setActChecked(null);
		FMAgentDAO.setDbShutdownDate(new Date(System.currentTimeMillis() - 36000));
		assertTrue(FailoverController.checkDBStatus(one));
		assertNull(FMAgentDAO.getDbShutdownDate());
	}

	@Test
	public void allStandbyTopIsTheLowestNumber() throws Exception {
		one.setStatus("STANDBY");
		two.setStatus("STANDBY");
		// With every member STANDBY, only the smallest priority number, M1's 1, is top.
		assertTrue(FailoverController.isAllFwStandbyAndSelfTop(one));
		assertFalse(FailoverController.isAllFwStandbyAndSelfTop(two));
		one.setStatus("ACTIVE");
		// One ACTIVE member means not all are STANDBY. A DOWN member is left out, so M2 becomes
		// top once M1 is DOWN.
		assertFalse(FailoverController.isAllFwStandbyAndSelfTop(two));
		one.setStatus("DOWN");
		assertTrue(FailoverController.isAllFwStandbyAndSelfTop(two));
	}

	@Test
	public void prioritiesCompareAsNumbers() throws Exception {
		one.setStatus("DOWN");
		// As text, "10" sorts below "5", but as a number it is above. The asserts below hold only
		// if priorities compare as numbers.
		member("M10", "10", "ACTIVE", "T").setSurvivalTime(new Date(3000000));
		FrameworkDef l_five = member("M5", "5", "ACTIVE", "T");
		// the other ACTIVE members are 2 and 10: 10 is the greatest and 2 the least
		assertFalse(FMAgentManager.topPrority(l_five));
		assertFalse(FMAgentManager.downPrority(l_five));
		assertEquals(two, FMAgentManager.getFrameworkNextPriority("FW1", "M5"));
	}

	@Test
	public void nextPriorityNeedsFailoverForFailoverOnly() throws Exception {
		// M2 is made STANDBY with failover "F", and M3 is a STANDBY with failover "T".
		FrameworkDef l_three = member("M3", "3", "STANDBY", "T");
		two.setStatus("STANDBY");
		two.setFailoverYn("F");
		// The failover lookup passes over M2 for its "F" flag and picks M3, while the
		// message-sending lookup ignores the flag and picks M2.
		assertEquals(l_three, FMAgentManager.getFrameworkNextPriority("FW1", "M1"));
		assertEquals(two, FMAgentManager.getNextPriorityForMessageSending("FW1", "M1"));
		l_three.setStatus("DOWN");
		// Once M3 is DOWN and M2 is still excluded, no failover candidate is left.
		assertNull(FMAgentManager.getFrameworkNextPriority("FW1", "M1"));
	}

	@Test
	public void fullGcWindowCountsFullGcsSinceTheFirstReading() throws Exception {
		String l_self = String.valueOf(ProcessHandle.current().pid());
		FMAConfiguration.GC_MEMORY = 0;
		FMAConfiguration.GC_COUNT = 2;
		// A fresh agent, so the first checkJstat call below is the first reading of this JVM.
		FMAgent l_agent = new FMAgent();
		// full GCs before the first reading do not count
		System.gc();
		System.gc();
		// The first reading only records a baseline and returns true.
		assertTrue(l_agent.checkJstat(l_self));
		System.gc();
		// another ACTIVE member's JVM, read in the same loop, keeps its readings apart
		Process l_other = new ProcessBuilder("java", "-cp", "target/classes:target/lib/*", "PrireDex.PeakPerformance.FMAgent.LocalJvm").start();
		try {
			assertTrue(l_agent.checkJstat(String.valueOf(l_other.pid())));
		} finally {
			l_other.destroyForcibly();
		}
		// One full GC since the first reading is under GC_COUNT 2, so the result is still true.
		assertTrue(l_agent.checkJstat(l_self));
		System.gc();
		// The second full GC since the first reading reaches GC_COUNT 2, so checkJstat returns
		// false.
		assertFalse(l_agent.checkJstat(l_self));
		// old use under GC_MEMORY never counts
		FMAConfiguration.GC_MEMORY = 101;
		// The O column is a percentage of at most 100, so a limit of 101 keeps the result true
		// despite the count.
		assertTrue(l_agent.checkJstat(l_self));
	}
}
