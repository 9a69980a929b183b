/*
 * Holds SMTP server settings and message addressing for one sender: SMTPSender.loadMailInfo fills
 * it from configuration and a recipient table, and sendMessage reads it back to build and deliver
 * each mail. Recipient lists grow only by appending, and a separate key/value map stores
 * additional strings.
 */
package PrireDex.PeakPerformance.FMAgent.util;

import java.util.ArrayList;
import java.util.HashMap;

public class MailInfo {

	private String name = null;
	
	private String from;
	/**
	 * To, Cc and Bcc start empty and keep duplicates and insertion order; sendMessage adds them as
	 * recipients in list order.
	 */
	private ArrayList<String> to = new ArrayList<String>();
	private ArrayList<String> cc = new ArrayList<String>();
	private ArrayList<String> bcc = new ArrayList<String>();
	private String subject;
	private String signature;
	private String host = null;
	/**
	 * Kept as a string; a null or empty port leaves the SMTP port property unset in sendMessage.
	 */
	private String port = null;
	/**
	 * A null or empty user makes sendMessage send without logging in to the server.
	 */
	private String user = null;
	private String password = null;
	
	private HashMap<String, String> infos = new HashMap< String, String >();
	
	public String getFrom() {
		return from;
	}

	public void setFrom(String p_from) {
		this.from = p_from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String p_subject) {
		this.subject = p_subject;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String p_signature) {
		this.signature = p_signature;
	}
	
	public void addTo(String p_to) {
		this.to.add(p_to);
	}
	
	public void addCc(String p_cc) {
		this.cc.add(p_cc);
	}
	
	public void addBcc(String p_bcc) {
		this.bcc.add(p_bcc);
	}

	/**
	 * Returns the live list, so changes made through it alter this object.
	 */
	public ArrayList<String> getTo() {
		return to;
	}

	public ArrayList<String> getCc() {
		return cc;
	}

	public ArrayList<String> getBcc() {
		return bcc;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String p_host) {
		this.host = p_host;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String p_user) {
		this.user = p_user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String p_password) {
		this.password = p_password;
	}

	public String getName() {
		return name;
	}

	public void setName(String p_name) {
		this.name = p_name;
	}
	
	public String getInfo(String p_key) {
		return this.infos.get(p_key);
	}
	
	/**
	 * Replaces any earlier value for the same key; getInfo returns null for keys never set.
	 */
	public void setInfo(String p_key, String p_value) {
		this.infos.put(p_key, p_value);
	}

	public HashMap< String, String > getInfos() {
		return infos;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String p_port) {
		this.port = p_port;
	}

}
