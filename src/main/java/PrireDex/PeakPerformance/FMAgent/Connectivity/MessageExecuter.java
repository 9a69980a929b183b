/*
 * Handles one incoming supervisor message after MessageInfo.ConvertToMessage has parsed it,
 * updating the switchover and roleover state held on FMAgent or acting on frameworks of this host.
 * A message for another supervisor, or one with no method ID, can only mark a switchover or
 * roleover start or a completed roleover takeover; any other such message is logged and dropped. A
 * message for this supervisor can force an active framework down, mark a switchover as waiting, or
 * pass ALARM and ALIVE messages to AlarmSender. Any exception is logged and the message is
 * dropped.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.FMAgent.Command.CommandExecutor;
import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.FMAgentManager;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.util.NetworkUtil;
import PrireDex.PeakPerformance.FMAgent.util.StringUtil;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Date;

/**
 *  MessageExecuter.java
 */
public class MessageExecuter
{
	public MessageExecuter()
	{
		
	}
	
	/**
	 * Only the first matching branch runs. The two switchover-waiting alarm branches are checked
	 * before the general ALARM branch, so those alarms never reach AlarmSender.setAlarmDB.
	 */
	public void onMessage(String p_message)
	{
		try
		{
			MessageInfo l_msgInfo = MessageInfo.ConvertToMessage(p_message);
				
			
			String l_supervisorName = FMAConfiguration.SUPERVISOR_NAME;
			
			// FORCESYSTEMDOWN, ALARM and ALIVE messages are acted on only when the supervisor IP
			// in the message equals this host's address.
			String l_serverIP = NetworkUtil.getHostAddress();
			
			// Messages not addressed to this supervisor: switchover / roleover notifications
			if ( !l_supervisorName.equals(l_msgInfo.getSupervisorName()) || l_msgInfo.getMethodID() == null)
			{
				// An @MONITOR message with status SWITCH marks a switchover as started. Its
				// roleover flag then decides whether it is logged as a switchover ("N") or a
				// roleover ("Y"); any other value sets the flags but logs nothing.
				if (StringUtil.replaceNull(l_msgInfo.getServiceID(), "").equals("@MONITOR") && StringUtil.replaceNull(l_msgInfo.getStatus(), "").equals("SWITCH"))
				{
					FMAgent.setON_SWITCHOVER(true);
					FMAgent.setON_ROLEOVER_YN(l_msgInfo.getRoleover());
					if ( FMAgent.getON_ROLEOVER_YN().equals("N"))
					{
						FMALog.writeToLog("SWITCHOVER is start ", (short) 10);
						System.out.println("SWITCHOVER is start ");
					}
					else if ( FMAgent.getON_ROLEOVER_YN().equals("Y"))
					{
						FMALog.writeToLog("ROLEOVER is start ", (short) 10);
						System.out.println("ROLEOVER is start ");
					}
					
				}
				else if (FMAgent.getON_ROLEOVER_YN() != null && FMAgent.getON_ROLEOVER_YN().equals("Y") 
						&& StringUtil.replaceNull(l_msgInfo.getServiceID(), "").equals("@SYSTEM") 
						&& StringUtil.replaceNull(l_msgInfo.getMethodID(), "").equals("COMPLETETAKEOVER") 
						&& StringUtil.replaceNull(l_msgInfo.getReply(), "").equals("Y"))
				{
					FMAgent.setON_SWITCHOVER_DATE(new Date());
					FMAgent.setON_SWITCHOVER_MEMBER_ID(l_msgInfo.getMemberID());
					FMALog.writeToLog("ROLEOVER waiting ", (short) 10);
					System.out.println("ROLEOVER waiting ");
				}
				else 
				{
					FMALog.writeToLog("p_message : " + p_message, (short) 30);
				}
				// Messages that fail the supervisor check never reach the branches below.
				return;
			}
			
			// The method ID cannot be null here because the check above returned on null. A
			// message for this supervisor that matches none of the branches below is ignored
			// without being logged.
			if ( l_msgInfo.getMethodID().equals("FORCESYSTEMDOWN") && l_msgInfo.getSupervisorIP().equals(l_serverIP) ) 
			{
				// Frameworks are looked up by the key "frameworkID:memberID", so F1 and M2 give
				// "F1:M2".
				FrameworkDef framework = FMAgent.getFrameworkFidMid(l_msgInfo.getFrameworkID()+":"+l_msgInfo.getMemberID());
				
				if( framework != null )
				{
					if(framework.getStatus().equals("ACTIVE"))
					{
						FrameworkDef nextFrameworkDef = FMAgentManager.getNextPriorityForMessageSending(l_msgInfo.getFrameworkID(), l_msgInfo.getMemberID());
						// The force-down goes ahead only when a standby framework exists and its
						// failover flag is neither null, empty nor "F"; any other value lets it
						// proceed.
						if( nextFrameworkDef == null )
						{
							FMALog.writeToLog("[MessageListener] Failed to ForceSystemDown, beacause not exist Standby Framework ", (short) 10);
							System.out.println("[MessageListener] Failed to ForceSystemDown, beacause not exist Standby Framework ");
						}
						else if( StringUtil.replaceNull(nextFrameworkDef.getFailoverYn(), "").equals("") || nextFrameworkDef.getFailoverYn().equals("F"))
						{
							FMALog.writeToLog("[MessageListener] Failed to ForceSystemDown, because Standby Framework's FailOver is FALSE ", (short) 10);
							System.out.println("[MessageListener] Failed to ForceSystemDown, because Standby Framework's FailOver is FALSE ");
						}
						else
						{
							FMALog.writeToLog("[MessageListener] MessageExecuter.onMessage: " + p_message, (short) 10);
							onForceDown(framework);
						}
					}
					else
					{
						FMALog.writeToLog("[MessageListener] Failed to ForceSystemDown, because the PP [FID : " + framework.getFrameworkId() + ", MID : " + framework.getMemberId() + "] does not Active Framework ", (short) 10);
						System.out.println("[MessageListener] Failed to ForceSystemDown, because the PP [FID : " + framework.getFrameworkId() + ", MID : " + framework.getMemberId() + "] does not Active Framework ");
					}
				}
				else
				{
					FMALog.writeToLog("[MessageListener] Failed to ForceSystemDown, beacause not exist [FID : " + l_msgInfo.getFrameworkID() + ", MID : " + l_msgInfo.getMemberID() + "] ", (short) 10);
					System.out.println("[MessageListener] Failed to ForceSystemDown, beacause not exist [FID : " + l_msgInfo.getFrameworkID() + ", MID : " + l_msgInfo.getMemberID() + "] ");
				}
			}
			else if ( StringUtil.replaceNull(l_msgInfo.getMethodID(), "").equals("ALARM") 
					&& FMAgent.getON_ROLEOVER_YN() != null && FMAgent.getON_ROLEOVER_YN().equals("N") 
					&& StringUtil.replaceNull(l_msgInfo.getServiceID(), "").equals("@MONITOR")
					&& StringUtil.replaceNull(l_msgInfo.getDescription(), "").equals("The PP is changed ACTIVE to DOWN. This is caused by Takeover-Fail"))
			{
				// A takeover-fail alarm during a switchover, with the roleover flag "N", records
				// the date and member exactly as the SWITCHOVER_ENDING branch below does.
				FMAgent.setON_SWITCHOVER_DATE(new Date());
				FMAgent.setON_SWITCHOVER_MEMBER_ID(l_msgInfo.getMemberID());
				FMALog.writeToLog("SWITCHOVER waiting ", (short) 10);
				System.out.println("SWITCHOVER waiting ");
			}
			else if ( StringUtil.replaceNull(l_msgInfo.getMethodID(), "").equals("ALARM") 
					&& FMAgent.getON_ROLEOVER_YN() != null && FMAgent.getON_ROLEOVER_YN().equals("N") 
					&& StringUtil.replaceNull(l_msgInfo.getServiceID(), "").equals("@MONITOR")
					&& StringUtil.replaceNull(l_msgInfo.getDescription(), "").equals("SWITCHOVER_ENDING"))
			{
				FMAgent.setON_SWITCHOVER_DATE(new Date());
				FMAgent.setON_SWITCHOVER_MEMBER_ID(l_msgInfo.getMemberID());
				FMALog.writeToLog("SWITCHOVER waiting ", (short) 10);
				System.out.println("SWITCHOVER waiting ");
			}
			else if ( StringUtil.replaceNull(l_msgInfo.getMethodID(), "").equals("ALARM") && l_msgInfo.getSupervisorIP().equals(l_serverIP) )
			{
				// Any other ALARM for this host is stored together with its framework ID, member
				// ID and the raw message text.
				AlarmSender.setAlarmDB(l_msgInfo.getFrameworkID(), l_msgInfo.getMemberID(), p_message);
			}
			else if ( StringUtil.replaceNull(l_msgInfo.getMethodID(), "").equals("ALIVE") && l_msgInfo.getSupervisorIP().equals(l_serverIP) )
			{
				// ALIVE messages for this host are passed on as the whole parsed MessageInfo
				// rather than the raw text.
				AlarmSender.setAlive(l_msgInfo);
			}
		}
		catch (Exception e)
		{
			FMALog.writeToLog("MessageExecuter", "onMessage", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * The success alarm is sent before CommandExecutor is asked to stop the framework, so the
	 * alarm has already gone out even if stopping fails.
	 */
	private void onForceDown(FrameworkDef framework)
	{
		AlarmSender.sendAlarm(framework.getFrameworkId(), framework.getMemberId(), "Success to Request ForceSystemDown => [FID : " +framework.getFrameworkId()+", MID : "+framework.getMemberId()+"]");
		CommandExecutor.stopProess(framework);
	}
	
}
