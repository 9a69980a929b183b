/*
 * Keeps the agent's in-memory framework table current from incoming status messages and reports to
 * the client. sendFrameworkStatusToClient publishes a PP_STATUS data set for the frameworks on
 * this host, and sendAlarm records alarm history through FMAgentDAO before sending an ALARM
 * message. Table entries are keyed by framework ID and member ID joined with a colon, and outgoing
 * messages go through MessageSenderClient routed by framework ID.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.FMAgent.Command.CommandExecutor;
import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.Database.FMAgentDAO;
import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.util.DateUtil;
import PrireDex.PeakPerformance.FMAgent.util.NetworkUtil;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Enumeration;

public class AlarmSender
{
	/**
	 * Copies status and VM size onto the entry for "frameworkID:memberID" (e.g. "FW1:M2"),
	 * refreshes its process ID and stamps the alive time from FMAgentDAO.getCurrentTime. The entry
	 * must already exist, because the lookup result is used without a null check, and no exception
	 * is caught here.
	 */
	public static void setAlive(MessageInfo l_msgInfo)
	{
		String frameworkID = l_msgInfo.getFrameworkID();
		String memberID = l_msgInfo.getMemberID();

		FrameworkDef localFrameworkDef = (FrameworkDef)FMAgent.getFrameworkTable().get(frameworkID + ":" + memberID);
		
		localFrameworkDef.setMsgStatus(l_msgInfo.getStatus());
		localFrameworkDef.setVmSize(l_msgInfo.getVmSize());
		
		localFrameworkDef.setProcessID(CommandExecutor.getProcessID(frameworkID, memberID));
		
		FMAgentDAO dao = new FMAgentDAO();
		
		localFrameworkDef.setAliveTime(dao.getCurrentTime());
	}
	
	public static void sendFrameworkStatusToClient()
	{		
		try
		{
			String frameworkID = "";
		    String localIp = NetworkUtil.getHostAddress();

	    	MessageInfo l_msg = new MessageInfo();
            
            l_msg.setServiceID("EES_PP_MONITOR");
            l_msg.setTarget("CLIENT");
            l_msg.setSource("SUPERVISOR");
            l_msg.setMethodID("PP_STATUS");
            
            FMAgentDAO dao = new FMAgentDAO();
            
            StringBuffer buffer = new StringBuffer();
            
            // Walks every framework in the table but emits a data element only where the server IP
            // equals this host's address, so each agent reports only its own processes.
            for (Enumeration enumeration = FMAgent.getFrameworkTable().elements() ; enumeration.hasMoreElements() ;) 
    		{
    			FrameworkDef frameworkDef = (FrameworkDef)enumeration.nextElement();
    			String ip = frameworkDef.getServerIp();
    			// The routing ID is the first framework ID met in the enumeration, local or not;
    			// with an empty table it stays empty and an empty data set is still sent.
    			if(frameworkID.equals(""))frameworkID = frameworkDef.getFrameworkId();
    			if(localIp.equals(ip))
    			{
    				// A framework never stamped by setAlive gets a fixed timestamp literal, so
    				// TIME_STAMP is always present.
    				if(frameworkDef.getAliveTime() == null)
    				{
    					buffer.append("<data TIME_STAMP=\"1979-01-10 08:00:00.000\" ");
    				}
    				else
    				{
    					buffer.append("<data TIME_STAMP=\"" + DateUtil.getDateString(frameworkDef.getAliveTime(),
    										"yyyy-MM-dd HH:mm:ss.SSS") + "\" ");
    				}
    				buffer.append("SERVER_IP=\"" + frameworkDef.getServerIp() + "\" ");
    				buffer.append("FRAMEWORK_ID=\"" + frameworkDef.getFrameworkId() + "\" ");
    				buffer.append("MEMBER_ID=\"" + frameworkDef.getMemberId() + "\" ");
    				buffer.append("STATUS=\"" + frameworkDef.getMsgStatus() + "\" ");
    				buffer.append("VM_SIZE=\"" + frameworkDef.getVmSize() + "\" ");
    				// Each local entry becomes one self-closing data element ending in a newline,
    				// carrying timestamp, IP, framework, member, status, VM size and supervisor
    				// name.
    				buffer.append("SUPERVISOR_NAME=\"" + FMAConfiguration.SUPERVISOR_NAME + "\" />\n");
    			}
    		}

			String sendMsg = l_msg.ConvertToStringDataSet(dao.getCurrentTime(), buffer.toString());

			MessageSenderClient.send(sendMsg, frameworkID);
			
			// 로그는 trace모드에서 찍자.
	    	FMALog.writeToLog("[Alarm] AlarmSender.sendFrameworkStatusToClient : " + sendMsg, (short) 30);
		}
		catch( Exception e )
		{
			FMALog.writeToLog("AlarmSender", "sendFrameworkStatusToClient", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	/**
	 * History is written before the client is told; if addAlarmHistory throws, the exception
	 * reaches the caller and no alarm is sent.
	 */
	public static void sendAlarm(String frameworkID, String memberID, String p_msg)
	{		
		// alarm 보내고..(alarm history도 남긴다)
		FMAgentDAO dao = new FMAgentDAO();
		
		dao.addAlarmHistory(frameworkID, memberID, p_msg);
		sendAlarmToClient(frameworkID, memberID, p_msg);
	}
	
	public static void sendAlarmToClient(String frameworkID, String memberID, String p_msg)
	{
		try
		{
	    	MessageInfo l_msg = new MessageInfo();
            
            l_msg.setServiceID("EES_PP_MONITOR");
            l_msg.setTarget("CLIENT");
            l_msg.setSource("SUPERVISOR");
            l_msg.setMethodID("ALARM");
            
            l_msg.setFrameworkID(frameworkID);
            l_msg.setMemberID(memberID);
            l_msg.setDescription(p_msg);
            
            FMAgentDAO dao = new FMAgentDAO();
            
			// The timestamp comes from FMAgentDAO.getCurrentTime, the same source setAlive uses
			// for alive times.
			String sendMsg = l_msg.ConvertToString(dao.getCurrentTime());
			
			MessageSenderClient.send(sendMsg, frameworkID);
			
			// 로그는 trace모드에서 찍자.
	    	FMALog.writeToLog("[Alarm] AlarmSender.sendAlarmToClient : " + sendMsg, (short) 30);
		}
		catch( Exception e )
		{
			FMALog.writeToLog("AlarmSender", "sendAlarm", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	/**
	 * Records the alarm in history only, without notifying the client.
	 */
	public static void setAlarmDB(String frameworkID, String memberID, String p_msg)
	{
		FMAgentDAO dao = new FMAgentDAO();
		
		dao.addAlarmHistory(frameworkID, memberID, p_msg);
	}
}
