/*
 * Answers a management query with the agent's framework records whose server IP equals this host's
 * address. The matches are returned in a new Hashtable keyed as frameworkId:memberId.
 */
package PrireDex.PeakPerformance.FMAgent.Mbean;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.util.NetworkUtil;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Enumeration;
import java.util.Hashtable;

public class FrameworkInfo implements FrameworkInfoMBean {

	/**
	 * The str argument is not read. The result table is created only on the first match, so null
	 * is returned when no record matches.
	 */
	public Object getFrameworks(String str) {
		Hashtable selfTable = null;
		try{
			String localIp = NetworkUtil.getHostAddress();
			Enumeration en = FMAgent.getFrameworkTable().elements();
			while(en.hasMoreElements()){
				FrameworkDef frameworkDef = (FrameworkDef) en.nextElement();
				String ip = frameworkDef.getServerIp();
				String fidMid = frameworkDef.getFrameworkId()+":"+frameworkDef.getMemberId();
				if(localIp.equals(ip)){
					if(selfTable==null)selfTable = new Hashtable();
					selfTable.put(fidMid, frameworkDef);
				}
			}
		}catch(Exception e){
			// Errors are logged, and whatever was collected up to that point is returned.
			FMALog.writeToLog("FrameworkInfo", "getFrameworks", "ERROR", StringHandler.getStackTrace(e), (short) 10 );
		}
		return selfTable;
	}

}
