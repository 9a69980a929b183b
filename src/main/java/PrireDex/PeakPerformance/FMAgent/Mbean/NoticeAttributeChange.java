/*
 * Attribute-change notification extended with three payload fields: the update time, a framework
 * table and the sender IP. NoticeListener reads these fields to synchronise framework state
 * between agents.
 */
package PrireDex.PeakPerformance.FMAgent.Mbean;

import java.util.Hashtable;

import javax.management.AttributeChangeNotification;

public class NoticeAttributeChange extends AttributeChangeNotification {
	private String updateTime = "";
	/**
	 * Holds the sender's framework records keyed by fid:mid; the reference is stored as given.
	 */
	private Hashtable frameworkTable = null;
	private String sendIp = "";
	
	public NoticeAttributeChange(Object source, 
                      long sequenceNumber, 
                      long timeStamp, 
                      String msg, 
                      String attributeName, 
							 java.lang.String attributeType, 
                      java.lang.Object oldValue, 
                      java.lang.Object newValue,
                      String updateTime, 
                      Hashtable frameworkTable, 
                      String sendIp)
	{
		// The standard fields go to AttributeChangeNotification; the extra arguments are stored
		// only here and read back through the getters.
		super(source, sequenceNumber, timeStamp, msg, attributeName, attributeType,oldValue, newValue);
		this.updateTime = updateTime;
		this.frameworkTable = frameworkTable;
		this.sendIp = sendIp;
	}
	
	public Hashtable getFrameworkTable() {
		return frameworkTable;
	}

	public void setFrameworkTable(Hashtable frameworkTable) {
		this.frameworkTable = frameworkTable;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getSendIp() {
		return sendIp;
	}

	public void setSendIp(String sendIp) {
		this.sendIp = sendIp;
	}

}
