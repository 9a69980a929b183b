/*
 * Holds one framework member's configuration and runtime state as a serializable bean. The
 * frameworkId and memberId fields make up the "frameworkId:memberId" key that FMAgentManager uses
 * for lookups. Priority, failoverYn, status, captain and survivalTime drive its failover choices,
 * and the remaining fields carry process, memory and GC details. Apart from toString and
 * getCaptain, which replaces a null flag with false, every method is a plain getter or setter.
 */
package PrireDex.PeakPerformance.FMAgent;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class FrameworkDef implements Serializable {
	/**
	 * Fixed so that serialized forms stay compatible between builds that keep this value.
	 */
	private static final long serialVersionUID = 100001L;

	private String frameworkSetId;
	private String frameworkId;
	private String memberId;
	private String serverIp;
	private String shellPath;
	/**
	 * Kept as a String. Callers sort and compare it as the number it holds, so it must
	 * hold digits.
	 */
	private String priority;
	/**
	 * getFrameworkNextPriority treats null as "" and accepts a member only when this is exactly
	 * "T".
	 */
	private String failoverYn;
	/**
	 * The values FMAgentManager compares against are "ACTIVE", "STANDBY" and "DOWN"; a null here
	 * makes those equals calls throw.
	 */
	private String status;
	private Boolean captain;

	private Date actChecked; // 마지막 check 시간
	/**
	 * Set to the current time when the local check finds the member ACTIVE; topTime and downTime
	 * compare it, and they throw when it is null.
	 */
	private Date survivalTime; // 생존시간

	private String VmSize;
	private String ProcessID;
	private Date aliveTime;
	private String msgStatus;
	private String autoStartYn;

	private String refFidMid;

	private Date allStandbyTime;

	/**
	 * These flags start as false, unlike captain, which starts as null; their setters accept null,
	 * and their getters return it unchanged.
	 */
	private Boolean fullGCDown = false;
	private String gc_count_log;
	private String gc_memory_log;
	private Boolean gc_count_exceeded = false;
	private Boolean gc_memory_exceeded = false;

	/**
	 * Declares IOException although the body is empty, so every caller must still catch or declare
	 * it.
	 */
	public FrameworkDef() throws IOException {

	}

	public Date getAllStandbyTime() {
		return allStandbyTime;
	}

	public void setAllStandbyTime(Date allStandbyTime) {
		this.allStandbyTime = allStandbyTime;
	}

	public String getGc_count_log() {
		return gc_count_log;
	}

	public void setGc_count_log(String gc_count_log) {
		this.gc_count_log = gc_count_log;
	}

	public String getGc_memory_log() {
		return gc_memory_log;
	}

	public void setGc_memory_log(String gc_memory_log) {
		this.gc_memory_log = gc_memory_log;
	}

	public Boolean getFullGCDown() {
		return fullGCDown;
	}

	public void setFullGCDown(Boolean fullGCDown) {
		this.fullGCDown = fullGCDown;
	}

	public Boolean getGc_count_exceeded() {
		return gc_count_exceeded;
	}

	public void setGc_count_exceeded(Boolean gc_count_exceeded) {
		this.gc_count_exceeded = gc_count_exceeded;
	}

	public Boolean getGc_memory_exceeded() {
		return gc_memory_exceeded;
	}

	public void setGc_memory_exceeded(Boolean gc_memory_exceeded) {
		this.gc_memory_exceeded = gc_memory_exceeded;
	}

	public String getAutoStartYn() {
		return autoStartYn;
	}

	public void setAutoStartYn(String autoStartYn) {
		this.autoStartYn = autoStartYn;
	}

	public String getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(String msgStatus) {
		this.msgStatus = msgStatus;
	}

	public Date getAliveTime() {
		return aliveTime;
	}

	public void setAliveTime(Date aliveTime) {
		this.aliveTime = aliveTime;
	}

	public String getProcessID() {
		return ProcessID;
	}

	public void setProcessID(String processID) {
		ProcessID = processID;
	}

	public String getVmSize() {
		return VmSize;
	}

	public void setVmSize(String vmSize) {
		VmSize = vmSize;
	}

	public String getRefFidMid() {
		return refFidMid;
	}

	public void setRefFidMid(String refFidMid) {
		this.refFidMid = refFidMid;
	}

	public Date getSurvivalTime() {
		return survivalTime;
	}

	public void setSurvivalTime(Date survivalTime) {
		this.survivalTime = survivalTime;
	}

	public Date getActChecked() {
		return actChecked;
	}

	public void setActChecked(Date actChecked) {
		this.actChecked = actChecked;
	}

	public Boolean getCaptain() {
		// A null flag becomes false and is stored, so after setCaptain(null) the flag reads back
		// as false.
		if (captain == null) {
			captain = false;
		}
		return captain;
	}

	public void setCaptain(Boolean captain) {
		this.captain = captain;
	}

	@Override
	public String toString() {
		// Joins eight fields with ":" and prints nulls as "null"; the result differs from the
		// two-part "frameworkId:memberId" table key.
		return frameworkSetId + ":" + frameworkId + ":" + memberId + ":" + serverIp + ":" + shellPath + ":" + priority + ":" + failoverYn + ":" + status;
	}

	public String getFrameworkSetId() {
		return frameworkSetId;
	}

	public void setFrameworkSetId(String frameworkSetId) {
		this.frameworkSetId = frameworkSetId;
	}

	public String getFrameworkId() {
		return frameworkId;
	}

	public void setFrameworkId(String frameworkId) {
		this.frameworkId = frameworkId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getShellPath() {
		return shellPath;
	}

	public void setShellPath(String shellPath) {
		this.shellPath = shellPath;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getFailoverYn() {
		return failoverYn;
	}

	public void setFailoverYn(String failoverYn) {
		this.failoverYn = failoverYn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
