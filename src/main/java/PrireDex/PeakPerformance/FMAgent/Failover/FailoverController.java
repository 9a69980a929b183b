/*
 * Decides, one member at a time, whether a framework member should take or give up the ACTIVE
 * role, moving it among ACTIVE, STANDBY and DOWN. checkFailover is the entry point. Outside a
 * switchover it sends an ACTIVE member through the duplicate-active check and then the database
 * liveness check, a DOWN captain through handover to the next-priority member, and a STANDBY
 * member through a timed all-standby wait. During a switchover it only watches for the target
 * member to reach its end state and then clears FMAgent's static switchover fields. State carried
 * between calls lives on each FrameworkDef (actChecked, allStandbyTime, survivalTime, captain,
 * refFidMid) and in FMAgent's framework table. Every method catches and logs its own exceptions,
 * so callers see results only through return values and changed status.
 */
package PrireDex.PeakPerformance.FMAgent.Failover;

import PrireDex.PeakPerformance.FMAgent.Command.CommandExecutor;
import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.Connectivity.AlarmSender;
import PrireDex.PeakPerformance.FMAgent.Database.FMAgentDAO;
import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.FMAgentManager;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.util.JvmGC;
import PrireDex.PeakPerformance.FMAgent.util.SMTPSender;
import PrireDex.PeakPerformance.FMAgent.util.StringUtil;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * FM agent의 failover를 판단하고 제어하는 클래스 
 */
public class FailoverController
{   
    /**
     * Runs one failover pass for frameworkDef, with its status string choosing the branch.
     * Exceptions raised inside are logged at level 10 and swallowed, so the throws clause never
     * fires from this body.
     */
    public static void checkFailover(FrameworkDef frameworkDef) throws Exception
    {  
        // True only when this pass leaves the member part way through an all-standby wait. When it
        // ends false, the wait timestamp is cleared at the bottom, so a wait survives only across
        // consecutive passes that keep it true.
        boolean ALL_STANDBY_WAITING = false;
        try
        {
            FMALog.writeToLog("", (short) 30);
            FMALog.writeToLog("[Failover] failover start: " + DateHandler.getDateTimeString(), (short) 30);  
            
            // While a switchover is in progress the normal rules are suspended, so an intended
            // role change is not reversed by this controller.
            if (!FMAgent.isON_SWITCHOVER())
            {
                if (frameworkDef.getStatus().equals("ACTIVE"))
                {   
                    // checkActiveDuplication returns true only when it demoted this member to
                    // STANDBY or DOWN. Only a member that is still ACTIVE goes on to the database
                    // check.
                    if (!checkActiveDuplication(frameworkDef))
                    {                   
                        checkDBStatus(frameworkDef);
                    }
                }
                else if (frameworkDef.getStatus().equals("DOWN") && frameworkDef.getCaptain())
                {
                    // Reached only by the member still marked captain after going DOWN, so one
                    // DOWN member hands off the role instead of every DOWN member.
                    checkActiveDown(frameworkDef);               
                }
                else if (frameworkDef.getStatus().equals("STANDBY") && isAllFwStandbyAndSelfTop(frameworkDef))
                {                
                    // The first pass that sees every peer STANDBY with this member on top only
                    // starts the clock. Promotion needs a later pass after the wait has run long
                    // enough.
                    if (frameworkDef.getAllStandbyTime() == null)
                    {
                        frameworkDef.setAllStandbyTime(new Date());
                        ALL_STANDBY_WAITING = true;
                    }
                    else
                    {   
                        // DateHandler computes the elapsed seconds between now and the moment the
                        // all-standby wait began.
                        long standbyInterval = DateHandler.getSecondsBetween(new Date(), frameworkDef.getAllStandbyTime());
                        // Example: with PPMON_INTERVAL 10 and ADD_INTERVAL 5 the threshold is 25
                        // seconds. A wait of 26 seconds tries promotion, and a wait of 25 keeps
                        // waiting.
                        if (FMAConfiguration.PPMON_INTERVAL * 2 + FMAConfiguration.ADD_INTERVAL < standbyInterval)
                        {
                            // If executeActive fails, the flag stays false, so the timestamp is
                            // cleared below and the wait starts over on the next qualifying pass.
                            if (FMAgentManager.executeActive(frameworkDef))
                            {   
                                ALL_STANDBY_WAITING = false;
                                FMALog.writeToLog("[Failover] checkFailover, status of framework changed from STANDBY into ACTIVE, because all framework is STANDBY", (short) 10);
                            }
                        }
                        else
                        {                        
                            // Still inside the wait window, so the start time is kept for the next
                            // pass.
                            ALL_STANDBY_WAITING = true;                        
                        }
                    }
                }
            }
            else
            {
                // When the switchover flag is set but no date is recorded, this pass does nothing
                // at all.
                if (FMAgent.getON_SWITCHOVER_DATE() != null)
                {
                    // "Y" once the target member is in its end state: DOWN for a plain switchover
                    // (ROLEOVER_YN "N"), or ACTIVE for a roleover (ROLEOVER_YN "Y").
                    String switchoverEnd = "N";                    
                    // Scans every entry in FMAgent's framework table and matches on member id
                    // alone, not on framework id.
                    for (Enumeration enumeration = FMAgent.getFrameworkTable().elements(); enumeration.hasMoreElements(); ) 
                    {
                        FrameworkDef framework = (FrameworkDef) enumeration.nextElement();
                        if (framework.getMemberId().equals(FMAgent.getON_SWITCHOVER_MEMBER_ID()))
                        {                         
                            if (FMAgent.getON_ROLEOVER_YN() != null && FMAgent.getON_ROLEOVER_YN().equals("N") && framework.getStatus().equals("DOWN"))
                            {
                                switchoverEnd = "Y";
                            }else if( FMAgent.getON_ROLEOVER_YN() != null && FMAgent.getON_ROLEOVER_YN().equals("Y") && framework.getStatus().equals("ACTIVE") )
                            {
                                switchoverEnd = "Y";
                            }
                        }
                    }   

                    // Both branches reset the same four fields and differ only in their log text.
                    // Clearing ON_SWITCHOVER lets the next pass return to the normal rules. With
                    // ROLEOVER_YN null or any other value, the switchover stays open.
                    if(FMAgent.getON_ROLEOVER_YN() != null && FMAgent.getON_ROLEOVER_YN().equals("N") && switchoverEnd.equals("Y")) 
                    {
                        FMAgent.setON_ROLEOVER_YN(null);
                        FMAgent.setON_SWITCHOVER(false);
                        FMAgent.setON_SWITCHOVER_DATE(null);
                        FMAgent.setON_SWITCHOVER_MEMBER_ID(null);
                        FMALog.writeToLog("SWITCHOVER is end " , (short) 10);  
                        System.out.println("SWITCHOVER is end ");
                    }else if( FMAgent.getON_ROLEOVER_YN() != null &&  FMAgent.getON_ROLEOVER_YN().equals("Y")  && switchoverEnd.equals("Y") )
                    {
                        FMAgent.setON_ROLEOVER_YN(null);
                        FMAgent.setON_SWITCHOVER(false);
                        FMAgent.setON_SWITCHOVER_DATE(null);
                        FMAgent.setON_SWITCHOVER_MEMBER_ID(null);
                        FMALog.writeToLog("ROLEOVER is end " , (short) 10);  
                        System.out.println("ROLEOVER is end ");
                    }
                }
            }
            
            // Any pass that did not end inside a wait drops the timestamp. This includes passes
            // for ACTIVE or DOWN members and passes that promoted this member.
            if (!ALL_STANDBY_WAITING)
            {
                frameworkDef.setAllStandbyTime(null);
            }
            
            FMALog.writeToLog("[Failover] failover end: " + DateHandler.getDateTimeString(), (short) 30);  
        }
        catch(Exception e)
        {
            FMALog.writeToLog("FailoverController", "checkFailover", "ERROR", StringHandler.getStackTrace(e), (short) 10);            
        }
    }
    
    /**
     * Switchover를 체크하여 failover를 진행한다.
     * @param selfFramework
     * @return 진행 여부
     * @throws Exception
     */
    public static boolean checkSwitchover(FrameworkDef selfFramework) throws Exception
    {
        // Defaults to true, meaning "carry on". It stays true when the database check is not due,
        // no row is found, the status is not SWITCH, or an error occurs.
        boolean progress = true;
        try
        {
            long updatedActInterval = 0;
            
            // A member that has never been checked is treated as exactly due, so the first call
            // always queries the database.
            if (selfFramework.getActChecked() == null)
            {
                updatedActInterval = FMAConfiguration.DB_CHECK_INTERVAL;
            }
            else
            {
                updatedActInterval = DateHandler.getSecondsBetween(new Date(), selfFramework.getActChecked());
            }
            
            // DB 체크 주기가 지났을 때만 DB에서 ACTIVE 정보를 조회
            if (updatedActInterval >= FMAConfiguration.DB_CHECK_INTERVAL)            
            {
                // The timestamp is set before the query, so a failing query still waits a full
                // DB_CHECK_INTERVAL before the next try.
                selfFramework.setActChecked(new Date());
                FMAgentDAO dao = new FMAgentDAO();                
                // The returned map is keyed by column name; only STATUS is read here, and the
                // whole map is passed on.
                HashMap map = dao.getActDtts(selfFramework.getFrameworkId(), selfFramework.getMemberId());
                
                if (map != null && map.size() > 0)
                {
                    String status = (String)map.get("STATUS");
                    
                    // A null STATUS becomes an empty string so the comparison below cannot throw.
                    status = StringUtil.replaceNull(status, "");
                    
                    if (status.equals("SWITCH"))
                    {
                        // checkDBSwitch returns true only if it actually stopped this member's
                        // process and marked it DOWN.
                        progress = checkDBSwitch(selfFramework, map);                        
                    }
                }
                else
                {
                    progress = true;
                }
            }     
        }
        catch(Exception e)
        {
            progress = true;
            FMALog.writeToLog("FailoverController", "checkSwitchover", "ERROR", StringHandler.getStackTrace(e), (short) 10);
        }
        return progress;
    }
    
    /**
     * DB 상태를 확인하고 STATUS가 SWITCH가 아니면 ACT_DTT 갱신 여부를 체크한다.
     * @param selfFramework
     * @return 성공여부
     * @throws Exception
     */
    public static boolean checkDBStatus(FrameworkDef selfFramework) throws Exception
    {
        // Returns false while the database is reported shut down or still inside its restart grace
        // period, and also when checkDBActDtt finds ACT_DTT fresh. Otherwise it returns true.
        boolean progress = true;
        try
        {
            long updatedActInterval = 0;
            
            if (selfFramework.getActChecked() == null)
            {
                // Same first-call rule as checkSwitchover: an unchecked member is treated as due
                // immediately.
                updatedActInterval = FMAConfiguration.DB_CHECK_INTERVAL;
            }
            else
            {
                updatedActInterval = DateHandler.getSecondsBetween(new Date(), selfFramework.getActChecked());
            }
            
            // DB 체크 주기가 지났을 때만 DB에서 ACTIVE 정보를 조회
            if (updatedActInterval >= FMAConfiguration.DB_CHECK_INTERVAL)            
            {
                selfFramework.setActChecked(new Date());
                
                // While the database is reported shut down, no liveness decision is made.
                // actChecked is already stamped, so the next attempt waits another full interval.
                if (FMAgentDAO.isDbShutdown())
                {   
                    return false;
                }
                
                Date dbShutdownDate = FMAgentDAO.getDbShutdownDate();
                
                if (dbShutdownDate != null)
                {
                    // Seconds since the recorded shutdown. This gives the database time to come
                    // back before stale ACT_DTT values are taken as a dead ACTIVE member.
                    long dbStartedInterval = DateHandler.getSecondsBetween(new Date(), dbShutdownDate);
                    
                    int ppmon_interval = FMAConfiguration.PPMON_INTERVAL;
                    int add_interval = FMAConfiguration.ADD_INTERVAL; 
                    
                    // Example: with PPMON_INTERVAL 10 and ADD_INTERVAL 5 the grace period is 35
                    // seconds. At 35 seconds it still returns false; at 36 it clears the shutdown
                    // date and goes on to the query.
                    if (ppmon_interval * 3 + add_interval >= dbStartedInterval)
                    { 
                        return false;
                    }                    
                    
                    // DB shutdown 설정을 초기화
                    FMAgentDAO.setDbShutdownDate(null);
                    FMALog.writeToLog("[Failover] Checking DB start: " + (ppmon_interval * 2 + add_interval) + ">=" + dbStartedInterval, (short) 30);
                }

                FMAgentDAO dao = new FMAgentDAO();                
                HashMap map = dao.getActDtts(selfFramework.getFrameworkId(), selfFramework.getMemberId());
                
                if (map != null && map.size() > 0)
                {
                    String status = (String)map.get("STATUS");
                    
                    status = StringUtil.replaceNull(status, "");
                    
                    // SWITCH rows are left to checkSwitchover. A non-positive DB_CHECK_INTERVAL
                    // makes every call due, but this condition then turns the ACT_DTT staleness
                    // check off.
                    if (!status.equals("SWITCH") && FMAConfiguration.DB_CHECK_INTERVAL > 0)
                    {
                        progress = checkDBActDtt(selfFramework, map);
                    }
                }
                else
                {
                    progress = true;
                }
            }
        }
        catch(Exception e)
        {
            progress = true;
            FMALog.writeToLog("FailoverController", "checkDBStatus", "ERROR", StringHandler.getStackTrace(e), (short) 10);            
        }
        return progress;
    }
    
    /**
     * STATUS가 SWITCH로 설정되면 ACTIVE를 DOWN으로 변경한다.
     * @param frameworkDef
     * @return 성공여부
     * @throws Exception
     */
    public static boolean checkDBSwitch(FrameworkDef frameworkDef, HashMap map) throws Exception
    {
        // Defaults to false, so the result is true only when the process was stopped and the
        // member marked DOWN.
        boolean progress = false;
        try
        {  
            // If isSwitchActUpdated reports the row as updated, nothing is done and false is
            // returned.
            if (!FMAgentManager.isSwitchActUpdated(map))
            {   
                // The process is stopped before the status changes. If stopping fails, the member
                // keeps its current status and the method returns false.
                if (CommandExecutor.stopProess(frameworkDef)) 
                {
                    frameworkDef.setStatus("DOWN");
                    // Clearing captain and survivalTime takes this member out of checkActiveDown,
                    // which needs captain, and out of checkActiveDuplication, which needs a
                    // survival time.
                    frameworkDef.setCaptain(false);
                    frameworkDef.setSurvivalTime(null);
                    progress = true;
                    
                    FMALog.writeToLog("[Failover] checkDBSwitch, status of framework changed from ACTIVE into DOWN", (short) 10);          
                    AlarmSender.sendAlarm(frameworkDef.getFrameworkId(), frameworkDef.getMemberId(),"[Failover] checkDBSwitch, status of framework changed from ACTIVE into DOWN");
                }
                else
                {
                    FMALog.writeToLog("[Failover] checkDBSwitch, status of framework failed to change from ACTIVE into DOWN", (short) 10);
                }
            }
        }
        catch(Exception e)
        {
            FMALog.writeToLog("FailoverController", "checkDBSwitch", "ERROR", StringHandler.getStackTrace(e), (short) 10);          
        }
        return progress;
    }
    
    /**
     * 지정된 시간안에 DB에 ACT_DTT 업데이트가 없으면 ACTIVE를 DOWN으로 변경하고 
     * 다음 우선순위를 가진 멤버에게 ACTIVE를 넘긴다.    
     * 
     * @param frameworkDef
     * @return 성공여부
     * @throws Exception
     */
    public static boolean checkDBActDtt(FrameworkDef frameworkDef, HashMap map) throws Exception
    {
        // Returns true whenever ACT_DTT is found stale, even if promoting the peer or demoting
        // this member then fails. It returns false when ACT_DTT is fresh or an error occurs.
        boolean progress = false;
        try
        {  
            if (!FMAgentManager.isActUpdated(map))
            {   
                // Picks the member that should take over from this one, as ranked by
                // FMAgentManager.
                FrameworkDef nextFrameworkDef = FMAgentManager.getFrameworkNextPriority(frameworkDef.getFrameworkId(), frameworkDef.getMemberId());                
                // "frameworkId:memberId" key handed to the new ACTIVE member. It is the same form
                // checkActiveDuplication later resolves through getFrameworkFidMid as refFidMid.
                String fidMid = frameworkDef.getFrameworkId() + ":" + frameworkDef.getMemberId();
                
                // The peer is promoted before this member steps down. If promotion fails or there
                // is no peer, this member stays ACTIVE and only a log line is written.
                if (nextFrameworkDef != null && FMAgentManager.executeFailover(nextFrameworkDef, fidMid))
                {
                    // FREEZE_FW_TYPE "STANDBY" keeps this member's process as a standby. Any other
                    // value stops the process and marks it DOWN.
                    if (FMAConfiguration.FREEZE_FW_TYPE.equals("STANDBY"))
                    {                        
                        if (FMAgentManager.executeStandby(frameworkDef))
                        {
                            frameworkDef.setStatus("STANDBY");
                            frameworkDef.setCaptain(false);
                            frameworkDef.setSurvivalTime(null);
                            
                            FMALog.writeToLog("[Failover] checkDBActDtt, status of framework changed from ACTIVE into STANDBY", (short) 10);
                            AlarmSender.sendAlarm(frameworkDef.getFrameworkId(), frameworkDef.getMemberId(),"[Failover] checkDBActDtt, status of framework changed from ACTIVE into STANDBY");
                        }
                        else
                        {
                            FMALog.writeToLog("[Failover] checkDBActDtt, status of framework failed to change from ACTIVE into STANDBY", (short) 10);  
                        }
                    }
                    else
                    {   
                        if (CommandExecutor.stopProess(frameworkDef)) 
                        {
                            frameworkDef.setStatus("DOWN");
                            frameworkDef.setCaptain(false);
                            frameworkDef.setSurvivalTime(null);
                            
                            FMALog.writeToLog("[Failover] checkDBActDtt, status of framework changed from ACTIVE into DOWN", (short) 10);          
                            AlarmSender.sendAlarm(frameworkDef.getFrameworkId(), frameworkDef.getMemberId(),"[Failover] checkDBActDtt, status of framework changed from ACTIVE into DOWN");
                        }
                        else
                        {
                            FMALog.writeToLog("[Failover] checkDBActDtt, status of framework failed to change from ACTIVE into DOWN", (short) 10);
                        }
                    }                    
                }
                else
                {
                    FMALog.writeToLog("[Failover] checkDBActDtt, status of next framework failed to change from STANDBY into ACTIVE", (short) 10);
                }
                
                // Set on every stale-ACT_DTT path, including the failure paths above.
                progress = true;
            }
        }
        catch(Exception e)
        {
            FMALog.writeToLog("FailoverController", "checkDBUpdated", "ERROR", StringHandler.getStackTrace(e), (short) 10);          
        }
        return progress;
    }
    
    
    /**
     * DOWN 상태인 captain 프레임워크를 대신하여 
     * 다음 우선순위를 가진 멤버에게 ACTIVE를 넘긴다.    
     * 
     * @param frameworkDef
     * @throws Exception
     */
    public static void checkActiveDown(FrameworkDef frameworkDef) throws Exception
    {   
        // Has no return value. Its outcomes are visible only through frameworkDef's fields and the
        // log.
        try
        {  
            // Repeats the caller's guard so this method can also be called on its own without
            // acting on an ACTIVE or non-captain member.
            if (frameworkDef.getStatus().equals("DOWN") && frameworkDef.getCaptain())
            {
                FrameworkDef nextFrameworkDef = FMAgentManager.getFrameworkNextPriority(frameworkDef.getFrameworkId(), frameworkDef.getMemberId());                
                String fidMid = frameworkDef.getFrameworkId() + ":" + frameworkDef.getMemberId();
                
                // Three outcomes. If there is no next member or it is already ACTIVE, this member
                // just gives up captaincy. If the next member is STANDBY, a failover is attempted.
                // If it is in any other state, such as DOWN, nothing changes and the captain
                // retries on a later pass.
                if (nextFrameworkDef != null && !nextFrameworkDef.getStatus().equals("ACTIVE"))
                {
                    if (nextFrameworkDef.getStatus().equals("STANDBY"))
                    {
                        if (nextFrameworkDef != null && FMAgentManager.executeFailover(nextFrameworkDef, fidMid))
                        {
                            // Checks that the member is still DOWN after the peer was promoted.
                            // Clearing captain then hands the role over so this branch does not
                            // fire again.
                            if (frameworkDef.getStatus().equals("DOWN"))
                            {
                                frameworkDef.setStatus("DOWN");
                                frameworkDef.setCaptain(false);
                                frameworkDef.setSurvivalTime(null);
                                
                                FMALog.writeToLog("[Failover] checkActiveDown, status of framework changed from ACTIVE into DOWN", (short) 10);         
                                AlarmSender.sendAlarm(frameworkDef.getFrameworkId(), frameworkDef.getMemberId(),"[Failover] checkActiveDown, status of framework changed from ACTIVE into DOWN");
                            }
                            else
                            {
                                FMALog.writeToLog("[Failover] checkActiveDown, status of framework failed to change from ACTIVE into STANDBY", (short) 20);
                            }
                        }
                        else
                        {
                            FMALog.writeToLog("[Failover] checkActiveDown, status of next framework failed to change from STANDBY into ACTIVE", (short) 20);
                        }
                    }
                }
                else
                {
                    // Someone else already holds ACTIVE, so this member only drops its captain
                    // flag and survival time.
                    frameworkDef.setStatus("DOWN");
                    frameworkDef.setCaptain(false);
                    frameworkDef.setSurvivalTime(null);
                    
                    FMALog.writeToLog("[Failover] checkActiveDown, status of next framework has aleady changed ACTIVE", (short) 20);
                }
            }            
        }
        catch(Exception e)
        {
            FMALog.writeToLog("FailoverController", "checkActiveDown", "ERROR", StringHandler.getStackTrace(e), (short) 10);          
        }
    } 
    
    /**
     * 다른 프레임워크가 Active로 살아 있는 지 정보가 갱신되는지 체크하여
     * Down이면 DB 서버의 Switch를 체크하여 Active를 유지시키거나 failover를 진행한다.
     * 
     * @param frameworkDef
     * @return 상태 변경 여부
     * @throws Exception
     */
    public static boolean checkActiveDuplication(FrameworkDef frameworkDef) throws Exception
    {
        // Returns true only when this member was actually demoted to STANDBY or DOWN; every other
        // outcome, including keeping ACTIVE, returns false.
        boolean progress = false;
        try
        {    
            Date survivalTime = frameworkDef.getSurvivalTime(); 
            
            FMALog.writeToLog("[CheckActiveDuplication] activeTime:" + survivalTime, (short) 20);    
            
            // A null survival time means there is nothing to compare, so the method returns false
            // without changes.
            if(survivalTime != null)
            {
                long interval = DateHandler.getSecondsBetween(new Date(), survivalTime);
                
                // refFidMid links this ACTIVE member to the member it took over from. While the
                // link is set, the duplicate check below is skipped.
                if (frameworkDef.getRefFidMid() != null && frameworkDef.getStatus().equals("ACTIVE"))
                {                    
                    FrameworkDef refFrameworkDef = FMAgent.getFrameworkFidMid(frameworkDef.getRefFidMid());
                    
                    // The link is dropped once the referenced member is no longer ACTIVE and sits
                    // on the same server IP. The duplicate check then applies from the next step
                    // on.
                    if (refFrameworkDef != null 
                            && !refFrameworkDef.getStatus().equals("ACTIVE")
                                && frameworkDef.getServerIp().equals(refFrameworkDef.getServerIp()))
                    {
                       frameworkDef.setRefFidMid(null);
                    }
                }
                
                // Runs only for an unlinked ACTIVE member whose survival time is more than 3
                // seconds old, so a freshly promoted member is not challenged at once.
                if (frameworkDef.getRefFidMid() == null 
                        && survivalTime != null && interval > 3
                            && frameworkDef.getStatus().equals("ACTIVE"))
                {
                    FMALog.writeToLog("[CheckActiveDuplication] frameworkDef.getRefFidMid():" + frameworkDef.getRefFidMid(), (short) 20);
                    FMALog.writeToLog("[CheckActiveDuplication] interval:" + interval, (short) 20);
                    
                    // The PRIORITY setting chooses which FMAgentManager rule decides whether this
                    // member keeps ACTIVE. An unrecognised value matches no rule and falls through
                    // to the demotion path.
                    if ((FMAConfiguration.PRIORITY.equals("TOP_PRIORITY") && FMAgentManager.topPrority(frameworkDef))
                            || (FMAConfiguration.PRIORITY.equals("DOWN_PRIORITY") && FMAgentManager.downPrority(frameworkDef))
                            || (FMAConfiguration.PRIORITY.equals("TOP_TIME") && FMAgentManager.topTime(frameworkDef))
                            || (FMAConfiguration.PRIORITY.equals("DOWN_TIME") && FMAgentManager.downTime(frameworkDef))) 
                    {
                        // Reasserts ACTIVE and captaincy without touching survivalTime, and leaves
                        // progress false.
                        frameworkDef.setStatus("ACTIVE");
                        frameworkDef.setCaptain(true);
                        
                        FMALog.writeToLog("[Failover] checkActiveDuplication, assure ACTIVE framework", (short) 20);
                    }
                    else 
                    {    
                        // A SWITCH status means a planned switchover is pending. In that case this
                        // member is not demoted here, and checkSwitchover handles it.
                        String status = FMAgentManager.getDBStatus(frameworkDef);
                        
                        if (!status.equals("SWITCH"))
                        {
                            // The same FREEZE_FW_TYPE choice as checkDBActDtt: keep the process as
                            // a standby, or stop it and mark it DOWN.
                            if (FMAConfiguration.FREEZE_FW_TYPE.equals("STANDBY"))
                            {                        
                                if (FMAgentManager.executeStandby(frameworkDef))
                                {
                                    frameworkDef.setStatus("STANDBY");
                                    frameworkDef.setCaptain(false);
                                    frameworkDef.setSurvivalTime(null);
                                    
                                    progress = true;
                                    
                                    FMALog.writeToLog("[Failover] checkActiveDuplication, status of framework changed from ACTIVE into STANDBY", (short) 10);
                                    AlarmSender.sendAlarm(frameworkDef.getFrameworkId(), frameworkDef.getMemberId(),"[Failover] checkActiveDuplication, status of framework changed from ACTIVE into STANDBY");
                                }
                                else
                                {
                                    FMALog.writeToLog("[Failover] checkActiveDuplication, status of framework failed to change from ACTIVE into STANDBY", (short) 10);
                                }
                            }
                            else
                            {                                  
                                if (CommandExecutor.stopProess(frameworkDef)) // 장애가 난 전 장비에서 프레임워크 죽여 버리기
                                {
                                    frameworkDef.setStatus("DOWN");
                                    frameworkDef.setCaptain(false);
                                    frameworkDef.setSurvivalTime(null);
                                    
                                    progress = true;
                                    
                                    FMALog.writeToLog("[Failover] checkActiveDuplication, status of framework changed from ACTIVE into DOWN : ", (short) 10); 
                                    AlarmSender.sendAlarm(frameworkDef.getFrameworkId(), frameworkDef.getMemberId(),"[Failover] checkActiveDuplication, status of framework changed from ACTIVE into DOWN");
                                }
                                else
                                {
                                    FMALog.writeToLog("[Failover] checkActiveDuplication, status of framework failed to change from ACTIVE into DOWN", (short) 10); 
                                }
                            }
                        }
                        else
                        {                            
                            FMALog.writeToLog("[Failover] checkActiveDuplication, status of framework is SWITCH " , (short) 10);                            
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            FMALog.writeToLog("FailoverController", "checkActiveDuplication", "ERROR", StringHandler.getStackTrace(e), (short) 10);          
        }
        return progress;
    }
    
    /**
     * 전달받은 프레임워크가 모든 멤버중 우선순위가 가장 높은지 체크한다
     *  
     * @param selfFrameworkDef
     * @return 모든 프레임워크가 STANDBY이고 전달받은 프레임워크가 우선순위가 가장 높으면 true
     * @throws Exception
     */
    public static boolean isAllFwStandbyAndSelfTop(FrameworkDef selfFrameworkDef) throws Exception
    {
        // Starts true, so an empty table, or one with no other members of this framework id,
        // counts as "all standby and self on top".
        boolean success = true;
        try
        {   
            for (Enumeration enumTemp = FMAgent.getFrameworkTable().elements(); enumTemp.hasMoreElements();)
            {
                FrameworkDef frameworkDef = (FrameworkDef)enumTemp.nextElement();
                
                // Only other members of the same framework id are compared; this member's own
                // entry is skipped by member id.
                if (selfFrameworkDef.getFrameworkId().equals(frameworkDef.getFrameworkId())
                        && !selfFrameworkDef.getMemberId().equals(frameworkDef.getMemberId()))
                {   
                    if (frameworkDef.getStatus().equalsIgnoreCase("STANDBY"))
                    {
                        // A lower number means a higher priority. Example: self priority 2 with a
                        // STANDBY peer at 1 gives false. Equal numbers leave the result true, so
                        // several members can qualify at once. A non-numeric priority throws and
                        // is caught, returning whatever the result was at that point.
                        int priority = Integer.parseInt(frameworkDef.getPriority());
                        int selfPriority = Integer.parseInt(selfFrameworkDef.getPriority());
                        
                        if (priority < selfPriority)
                        {   
                            success = false;
                        }
                    }
                    else if (frameworkDef.getStatus().equalsIgnoreCase("ACTIVE"))
                    {
                        // Any ACTIVE peer ends the scan at once with false. Peers in other states,
                        // such as DOWN, are ignored.
                        return false;
                    }
                }
            }
            
        }
        catch(Exception e)
        {
            FMALog.writeToLog("FailoverController", "isAllFwStandbyAndSelfTop", "ERROR", StringHandler.getStackTrace(e), (short) 10);
        }
        return success;
    }
    
    /**
     * 현재 프레임워크의 Full GC 발생시에 
     * failover를 진행한다. 
     * @param frameworkDef
     * @return 성공여부
     * @throws Exception
     */
    public static synchronized boolean checkActiveGC(FrameworkDef frameworkDef) throws Exception
    {
        // synchronized on the class, so concurrent full-GC triggers for any member run one
        // failover at a time.
        boolean progress  = false;
        try
        {    
            // Only the ACTIVE member hands off on a full GC. Any other status returns false
            // immediately.
            if (!frameworkDef.getStatus().equals("ACTIVE"))
            {
                return false;
            }
            
            FrameworkDef nextFrameworkDef = FMAgentManager.getFrameworkNextPriority(frameworkDef.getFrameworkId(), frameworkDef.getMemberId());                
            String fidMid = frameworkDef.getFrameworkId() + ":" + frameworkDef.getMemberId();
                
            // A failover happens only if the next-priority member is STANDBY. Otherwise the method
            // logs and returns false, and this member stays ACTIVE.
            if (nextFrameworkDef != null && nextFrameworkDef.getStatus().equals("STANDBY"))
            {               
                //1. failover 전에 HeapDump 생성
                try{
                    // A heap dump is taken only when HEAPDUMP_PATH is set to a non-blank value. It
                    // has its own try so a failed dump does not block the failover.
                    String heapdumpPath = StringUtil.replaceNull(FMAConfiguration.HEAPDUMP_PATH, "");
                        
                    if(!heapdumpPath.trim().equals(""))
                    {    
                        
                        JvmGC.makeJstatHeapDump(fidMid);
                       
                    }                    
    
                 }catch (Exception e) {
                     FMALog.writeToLog("FailoverController", "checkActiveGC(fail heapdump)", "ERROR", StringHandler.getStackTrace(e), (short) 10);
                }   
                
                // The peer is promoted first and this member's process is stopped afterward. If
                // promotion fails, nothing else happens and false is returned.
                if (FMAgentManager.executeFailover(nextFrameworkDef, fidMid))            
                     {   
                         if (CommandExecutor.stopProess(frameworkDef)) 
                                {
                                    frameworkDef.setStatus("DOWN");
                                    frameworkDef.setCaptain(false);
                                    frameworkDef.setSurvivalTime(null);
                                    
                                    FMALog.writeToLog("[Failover] checkActiveGC, status of framework changed from ACTIVE into DOWN", (short) 10);          
                                    AlarmSender.sendAlarm(frameworkDef.getFrameworkId(), frameworkDef.getMemberId(),"[Failover] checkActiveGC, status of framework changed from ACTIVE into DOWN");
                                }
                                else
                                {   
                                    FMALog.writeToLog("[Failover] checkActiveGC, status of framework failed to change from ACTIVE into DOWN", (short) 10);
                                }
                                
                                
                                //2.Send Mail
                                try{
                                    // The mail step has its own try, so a mail failure is only
                                    // logged. Progress below is set true even if stopping the
                                    // process failed.
                                    SMTPSender smtpSender = new SMTPSender();
                                    smtpSender.sendMessage("", "", " Failover occurs due to FullGC(FID,MID) : " + frameworkDef.getFrameworkId() + "," + frameworkDef.getMemberId() );
                                    
                                }catch(Exception e) {
                                    FMALog.writeToLog("FailoverController", "checkActiveGC(fail SMTP)", "ERROR", StringHandler.getStackTrace(e), (short) 10);
                                }
                                
                                progress = true;                           
                     }
                
            }
            else
            {            
                FMALog.writeToLog("[Failover] checkActiveGC, Changing status of framework failed, because next framework is not STANDBY ", (short) 10);
            }
            
        }
        catch(Exception e)
        {
            FMALog.writeToLog("FailoverController", "checkActiveGC", "ERROR", StringHandler.getStackTrace(e), (short) 10);          
        }
        return progress;
    }    
}
