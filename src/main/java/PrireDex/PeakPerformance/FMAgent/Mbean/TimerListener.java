/*
 * Handles timer notifications that carry another agent's framework table and applies the same
 * merge as NoticeListener. For each fid:mid whose status differs locally, it copies the status,
 * captain flag and survival time. It then clears the reference fid:mid on the framework FMAgent
 * links to that member.
 */
package PrireDex.PeakPerformance.FMAgent.Mbean;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.util.NetworkUtil;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.timer.TimerNotification;

public class TimerListener implements NotificationListener{

	
	public void handleNotification(Notification notification, Object handback) {
		try{
			// Assumes a TimerNotification; any other type fails the cast and is logged.
			TimerNotification notif = (TimerNotification)(notification);
			// The timer message is the sender's IP; if it matches this host's address, the
			// notification is this agent's own and is skipped.
			String sendIp = (String)notif.getMessage();
			
			if(!sendIp.equals(NetworkUtil.getHostAddress())){
				FMALog.writeToLog("[Notification] TIMER Notification received. " + DateHandler.getDateTimeString(), (short) 30);
				Hashtable selfFrameMap = FMAgent.getFrameworkTable();
				// User data that is not a Hashtable is ignored once the receipt has been logged.
				if(notif.getUserData() instanceof Hashtable){
					Hashtable frameMap = (Hashtable)notif.getUserData();
					Enumeration en = frameMap.keys();
					while(en!=null && en.hasMoreElements()){
						String fidmid = (String)en.nextElement();
						FrameworkDef selfFrameworkDef = (FrameworkDef)selfFrameMap.get(fidmid);
						FrameworkDef frameworkDef = (FrameworkDef)frameMap.get(fidmid);
						// Only a status change triggers the copy; the captain flag and survival
						// time are not compared on their own.
						if(!selfFrameworkDef.getStatus().equals(frameworkDef.getStatus())){
							selfFrameworkDef.setStatus(frameworkDef.getStatus());                
							selfFrameworkDef.setCaptain(frameworkDef.getCaptain());
							selfFrameworkDef.setSurvivalTime(frameworkDef.getSurvivalTime());
							FrameworkDef framework = FMAgent.getFrameworkRefFidMid(frameworkDef.getFrameworkId()+":"+ frameworkDef.getMemberId());
							if (framework != null) framework.setRefFidMid(null);
							FMALog.writeToLog("[Notification] TimerListener ( Fid : Mid : Status : Captain ) : "+frameworkDef.getFrameworkId()+":"+frameworkDef.getMemberId()+":"+frameworkDef.getStatus()+":"+frameworkDef.getCaptain(), (short) 30);
						}
					}
				}
			}
		}catch(Exception e){
			FMALog.writeToLog("TimerListener", "handleNotification", "ERROR", StringHandler.getStackTrace(e), (short) 10 );
		}
	}
}
