/*
 * MBean that broadcasts framework state. Each call to setUpdateTime emits a NoticeAttributeChange
 * carrying the new time, the current framework table and the sender IP, so the table and IP must
 * be set before that call.
 */
package PrireDex.PeakPerformance.FMAgent.Mbean;

import java.util.Hashtable;

import javax.management.NotificationBroadcasterSupport;

public class Notice  extends NotificationBroadcasterSupport implements NoticeMBean {

	private String updateTime = "";
	private Hashtable frameworkTable = null;
	private String sendIp = "";
	/**
	 * Sequence number for the next notification; it starts at 1 and is incremented after each
	 * send.
	 */
	private long sequenceNumber = 1;

	public Hashtable getFrameworkTable() {
		return frameworkTable;
	}

	public void setFrameworkTable(Hashtable frameworkTable) {
		this.frameworkTable = frameworkTable;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getSendIp() {
		return sendIp;
	}

	public void setSendIp(String sendIp) {
		this.sendIp = sendIp;
	}

	public void setUpdateTime(String updateTime) {
		String old_updateTime = this.updateTime;
        this.updateTime = updateTime;
        // The update time is used as the message, the new value and the payload field.
        NoticeAttributeChange acn = new NoticeAttributeChange(this,sequenceNumber++, System.currentTimeMillis(),
        										 updateTime, "UpdateTime", "String", old_updateTime, this.updateTime, updateTime, frameworkTable, sendIp);
		sendNotification(acn);
	}

}
