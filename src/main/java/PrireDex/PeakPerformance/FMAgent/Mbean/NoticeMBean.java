/*
 * Management interface for Notice; only setUpdateTime also sends a notification, while the other
 * setters just store values.
 */
package PrireDex.PeakPerformance.FMAgent.Mbean;

import java.util.Hashtable;

public interface NoticeMBean {

	public String getUpdateTime();
	public void setUpdateTime(String updateTime);
	public Hashtable getFrameworkTable();
	public void setFrameworkTable(Hashtable frameworkTable);
	public String getSendIp();
	public void setSendIp(String sendIp);
	
}
