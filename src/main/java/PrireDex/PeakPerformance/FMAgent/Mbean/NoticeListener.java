/*
 * Handles NoticeAttributeChange notifications from other agents and merges their framework status
 * into this agent's table. For each fid:mid in the received table whose status differs from the
 * local record, it copies the status, captain flag and survival time. It then clears the reference
 * fid:mid held by the framework that FMAgent links to that member.
 */
package PrireDex.PeakPerformance.FMAgent.Mbean;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.util.NetworkUtil;
import PrireDex.PeakPerformance.Utility.DateHandler;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.Notification;
import javax.management.NotificationListener;

public class NoticeListener implements NotificationListener{

	public void handleNotification(Notification notification, Object handback) {
		try{
			String sendIp = "";
			Hashtable frameworkTable = null;
	
			// Other notification types are ignored.
			if (notification instanceof NoticeAttributeChange) { 
				Hashtable selfFrameMap = FMAgent.getFrameworkTable();
				NoticeAttributeChange noti = (NoticeAttributeChange)notification;
				frameworkTable = noti.getFrameworkTable();
				sendIp = noti.getSendIp();
				// Notifications sent from this host's own address are skipped, so an agent does
				// not reapply its own broadcast.
				if(!sendIp.equals(NetworkUtil.getHostAddress())){
					FMALog.writeToLog("[Notification] EVENT Notification received. " + DateHandler.getDateTimeString(), (short) 30);
					Enumeration en = frameworkTable.keys();
					while(en!=null && en.hasMoreElements()){
						String fidmid = (String)en.nextElement();
						FrameworkDef selfFrameworkDef = (FrameworkDef)selfFrameMap.get(fidmid);
						FrameworkDef frameworkDef = (FrameworkDef)frameworkTable.get(fidmid);
						// Records with equal status are left untouched, even if their captain flag
						// or survival time differ.
						if(!selfFrameworkDef.getStatus().equals(frameworkDef.getStatus())){
							selfFrameworkDef.setStatus(frameworkDef.getStatus());                
							selfFrameworkDef.setCaptain(frameworkDef.getCaptain());
							selfFrameworkDef.setSurvivalTime(frameworkDef.getSurvivalTime());
							FrameworkDef framework = FMAgent.getFrameworkRefFidMid(frameworkDef.getFrameworkId()+":"+ frameworkDef.getMemberId());
							if (framework != null) framework.setRefFidMid(null);
							FMALog.writeToLog("[Notification] NoticeListener ( Fid : Mid : Status : Captain ) : "+frameworkDef.getFrameworkId()+":"+frameworkDef.getMemberId()+":"+frameworkDef.getStatus()+":"+frameworkDef.getCaptain(), (short) 30);
						}
					}
				}
			}
		}catch(Exception e){
			// Failures are printed to standard error instead of the agent log.
			e.printStackTrace();
		}
	}
}
