/*
 * Exposes a management operation that promotes a STANDBY framework member to active. It messages
 * the member, and only after a successful reply does it mark the agent's record as captain and
 * ACTIVE, stamp its survival time and record the reference member.
 */
package PrireDex.PeakPerformance.FMAgent.Mbean;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.Connectivity.MessageSender;
import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.FMAgentManager;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Date;
import java.util.Hashtable;

public class ActiveTransformer implements ActiveTransformerMBean{

	public boolean transform(String fidmid, String refFidMid) {
		boolean success = false;
		try{
			Hashtable selfTable = FMAgent.getFrameworkTable();
			FrameworkDef framework = (FrameworkDef)selfTable.get(fidmid);
			// Only a STANDBY member may be promoted; any other status returns false without
			// sending a message.
			if(framework.getStatus().equals("STANDBY")){
				success = MessageSender.sendWait("START_ACTIVE", framework);
				if(success){
					FrameworkDef frameworkDef = FMAgentManager.getFrameworkFIDMID(fidmid);
					frameworkDef.setCaptain(true);
					frameworkDef.setStatus("ACTIVE");
					frameworkDef.setSurvivalTime(new Date());
					frameworkDef.setRefFidMid(refFidMid);
					FMALog.writeToLog("[Failover] ActiveTransformer, status of framework changed into active (refFidMid:"+refFidMid+")",(short) 10 );
				}
			}else{
				success = false;
			}			
		}catch(Exception e){
			// Exceptions are logged and the current value of success is returned.
			FMALog.writeToLog("ActiveTransformer", "transform", "ERROR", StringHandler.getStackTrace(e), (short) 10 );
		}
		return success;
	}

}
