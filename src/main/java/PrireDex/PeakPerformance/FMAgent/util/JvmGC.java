/*
 * Asks another JVM, reached over JMX, to write a heap dump: the key picks a JMX service URL from
 * FMAgent.vmUrlTable, a HotSpot diagnostic proxy is built on that connection, and dumpHeap writes
 * the file. Failures are logged rather than thrown, and the connector is closed whether or not the
 * dump succeeds.
 */
package PrireDex.PeakPerformance.FMAgent.util;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.FMAgent;
import PrireDex.PeakPerformance.Utility.StringHandler;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JvmGC { 

	public static void makeJstatHeapDump(String fidMid)
	{

		JMXServiceURL url = null;
		JMXConnector jmxc = null;
		MBeanServerConnection server = null;
		HotSpotDiagnosticMXBean hotspotBean = null;
		
		try
		{
			File dir = new File(FMAConfiguration.HEAPDUMP_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			// A key with no entry gives a null URL string, so the constructor below fails and
			// control goes to the catch block.
			String localconnector = (String)FMAgent.vmUrlTable.get(fidMid);
			url = new JMXServiceURL(localconnector);
			jmxc = JMXConnectorFactory.connect(url);
			server = jmxc.getMBeanServerConnection();
			hotspotBean = ManagementFactory.newPlatformMXBeanProxy(
							  server,"com.sun.management:type=HotSpotDiagnostic",HotSpotDiagnosticMXBean.class);

			// The name is appended to HEAPDUMP_PATH with no separator, as heap plus a 14-digit
			// timestamp plus .hprof; the flag true dumps only live objects.
			hotspotBean.dumpHeap(FMAConfiguration.HEAPDUMP_PATH + "heap" + DateUtil.getDateString("yyyyMMddHHmmss") + ".hprof", true);

			System.out.println("Heap Dump was created.");
			FMALog.writeToLog("JvmGCStat", "makeHeapDump", "INFO", "Heap Dump was created", (short)10);
		}
		catch(Exception e)
		{
			FMALog.writeToLog("JvmGC", "makeJstatHeapDump", "ERROR", StringHandler.getStackTrace(e), (short)10);
		}
		finally
		{
			if (jmxc != null) try { jmxc.close(); } catch (Exception e) { }
		}
	}
    
}
