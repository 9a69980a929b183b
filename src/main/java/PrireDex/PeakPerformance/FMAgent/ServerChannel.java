package PrireDex.PeakPerformance.FMAgent;

/**
 * One bus channel read from the DB: BUS_TYPE is CSS, TIB or AMQ; SUBJECT is the topic or subject;
 * SERVICE, NETWORK and DAEMON address the bus (for AMQ, DAEMON is the broker URL).
 */
public class ServerChannel {
	/**
	 * Plain holder: every field is null until set, and nothing here checks the bus type or the
	 * values.
	 */
	private String busType;
	private String subject;
	private String service;
	private String network;
	private String daemon;

	public String getBusType() {
		return busType;
	}

	public void setBusType(String busType) {
		this.busType = busType;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getDaemon() {
		return daemon;
	}

	public void setDaemon(String daemon) {
		this.daemon = daemon;
	}
}
