/*
 * Offers two network checks: choosing the local IP address this host reports, and testing whether
 * a given host answers within a time limit. The reachability test first tries
 * InetAddress.isReachable and, if that fails, runs one operating-system ping in a child process
 * watched by a Worker thread, judging by its exit code. Both methods are static synchronized, so
 * concurrent calls run one at a time.
 */
package PrireDex.PeakPerformance.FMAgent.util;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtil {

	public synchronized static String getHostAddress() {
		String ipAddress = null;
		List<InetAddress> ipList = new ArrayList< InetAddress >();
		try {
			Enumeration<NetworkInterface> netEnum = NetworkInterface.getNetworkInterfaces();
			while (netEnum.hasMoreElements()) {
				NetworkInterface netInterface = netEnum.nextElement();
				Enumeration<InetAddress> ipEnum = netInterface.getInetAddresses();
				// Only interfaces that are up, non-loopback and non-virtual count, and within them
				// only addresses that are not loopback, link-local or multicast.
				if (!netInterface.isLoopback() && netInterface.isUp() && !netInterface.isVirtual()) {
					while (ipEnum.hasMoreElements()) {
						InetAddress ip = ipEnum.nextElement();
						if (!ip.isLoopbackAddress() && !ip.isLinkLocalAddress() && !ip.isMulticastAddress()) {
							ipList.add(ip);
						}
					}
				}
			}
			// With more than one candidate and none site-local, the first candidate is taken.
			if (ipList.size() == 1) {
				ipAddress = ipList.get(0).getHostAddress();
			} else if (ipList.size() > 1) {
				// with several candidates, take the first site-local address
				for (InetAddress tempIp : ipList) {
					if (tempIp.isSiteLocalAddress()) {
						ipAddress = tempIp.getHostAddress();
						break;
					}
				}
				if (ipAddress == null) {
					ipAddress = ipList.get(0).getHostAddress();
				}
			}
			else
			{
				ipAddress = "127.0.0.1";
			}
		} catch (Exception ex) {
			ipAddress = "127.0.0.1";
		}
		FMALog.writeToLog("NetworkUtil", "getHostAddress", "INFO", "IP Address = " + ipAddress, (short)20);

		return ipAddress;
	}

	public synchronized static boolean getHostAddress(String ip, int timeout) {
		
		boolean reachable = false;
		String l_strCommand = "";
	
		try {
			InetAddress address  = InetAddress.getByName(ip);
			
			// The timeout is in seconds: 3 becomes 3000 ms here and again for the join below, so a
			// failed check can take about twice the timeout. A negative value makes isReachable
			// throw, which ends as false.
			reachable = address.isReachable(timeout *1000);

			if (!reachable) {
				if (System.getProperty("os.name").toUpperCase().startsWith("WIN")) {
					l_strCommand = "ping -n 1 " + ip;
				} else {
					// Both -n and -c send a single echo request; exit code 0 from ping counts as
					// reachable.
					l_strCommand = "ping -c 1 " + ip;
				}
				Process myProcess = Runtime.getRuntime().exec(l_strCommand);
				Worker worker = new Worker(myProcess);
				worker.start();

				try {
					// join(0) waits without limit, so a timeout of 0 waits for ping to finish; a
					// null exit after the wait means ping was still running.
					worker.join(timeout * 1000);
					if (worker.exit != null) {
						if (worker.exit.equals(0)) {
							reachable = true;
						} else {
							reachable = false;
						}
					} else {
						reachable = false;
						worker.interrupt();
						FMALog.writeToLog("NetworkUtil", "getHostAddress", "WARNING", "Ping check time out", (short)20);
					}
				} catch (InterruptedException ex) {
					worker.interrupt();
				} finally {
					// Destroying the child process on every path keeps a hung ping from outliving
					// this call.
					myProcess.destroy();
				}
			}

		} catch (Exception e) {
			FMALog.writeToLog("NetworkUtil", "getHostAddress", "ERROR", StringHandler.getStackTrace(e), (short)10);
			reachable = false;
		}

		if(!reachable){
			System.out.println("Connection failed = HostAddress " + ip + ". Please check FMAgent setting or Network Firewall off");
			FMALog.writeToLog("NetworkUtil", "getHostAddress", "WARNING", "Connection failed = HostAddress " + ip + ". Please check FMAgent setting or Turn off the Firewall", (short)10);
		}
		
		return reachable;
	}

	/**
	 * Blocks on the child process and records its exit code; an interrupt ends the thread with
	 * exit left null.
	 */
	private static class Worker extends Thread {
		private final Process	process;
		private Integer exit = null;

		private Worker(Process process) {
			this.process = process;
		}

		@Override
		public void run() {
			try {
				exit = process.waitFor();
			} catch (InterruptedException ignore) {
				return;
			}
		}
	}

	/**
	 * Prints the chosen address and the upper-cased OS name that decides which ping options are
	 * used.
	 */
	public static void main(String[] args) {
		try {
			String hostAddress = NetworkUtil.getHostAddress();
			System.out.println(hostAddress);
			String l_osName = System.getProperty("os.name").toUpperCase();
			System.out.println(l_osName);
		} catch (Exception e) {
		}

	}

}
