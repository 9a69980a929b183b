/*
 * Finds local JVMs whose display name contains the PeakPerformanceService class name and attaches
 * to each through the attach API. From each one it reads the framework and member ids from its
 * `-DFID=`/`-DMID=` start arguments, its `OBSERVER_STATUS` system property and its local JMX
 * connector address. The status and connector address go into two tables under the same `FID:MID`
 * key. Each `LocalJvm` is a one-shot thread that fills its own tables in `run`, so readers must
 * wait for the scan before reading them.
 */
package PrireDex.PeakPerformance.FMAgent;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.util.DateUtil;
import PrireDex.PeakPerformance.FMAgent.util.Jstat;
import PrireDex.PeakPerformance.Utility.StringHandler;

import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class LocalJvm extends Thread{
	/**
	 * Maps `FID:MID` to the JVM's `OBSERVER_STATUS` value; a later JVM with the same key
	 * overwrites the earlier one.
	 */
	public Hashtable alivetable = new Hashtable();
	/**
	 * Maps the same `FID:MID` keys to the JMX local connector address.
	 */
	public Hashtable vmUrlTable = new Hashtable();
	
	public LocalJvm()throws IOException{
		setName("LocalJvm" + DateUtil.getDateString("yyyy-MM-dd HH:mm:ss"));
	}
	
	public void run(){
		try{
			String name="";
			// Each matching descriptor's id is also passed to `FMAgent.getFrameworkRefVmid` and
			// stored in `Jstat.vmid`, so with several matches the last one wins.
			List vms = VirtualMachine.list();
			for(int i = 0 ; vms != null && i < vms.size() ; i++)
			{
				VirtualMachineDescriptor vmd = (VirtualMachineDescriptor)vms.get(i);
				if(vmd.displayName().indexOf("PrireDex.PeakPerformance.Service.PeakPerformanceService") > -1)
				{
					FMAgent.getFrameworkRefVmid(vmd.id());
					Jstat.vmid = vmd.id();
				}else
					continue;
				
				VirtualMachine vm = null;
				try {
					vm = VirtualMachine.attach(vmd.id());
					Properties props =  vm.getAgentProperties();
					// If this property is absent, `args` is null and the `indexOf` below throws;
					// the catch logs it and moves on to the next JVM.
					String args = (String)props.get("sun.jvm.args");
					// An absent "-DFID=" or "-DMID=" leaves its id null.
					int beginIndex = args.indexOf("-DFID=") + "-DFID=".length();
					// The value ends at the next space, or at the end of the arguments.
					int endIndex = args.indexOf(" ", beginIndex);
					if (endIndex < 0) endIndex = args.length();
					// For args `-Xmx512m -DFID=FW1 -DMID=FW1_PP1`, the FID value runs from after
					// `-DFID=` to the next space, giving `FW1`. The MID value has no space after
					// it, so it ends at the string's end, giving `FW1_PP1`. The key becomes
					// `FW1:FW1_PP1`.
					String DFID = args.indexOf("-DFID=") < 0 ? null : args.substring(beginIndex, endIndex);
					
					int mbeginIndex = args.indexOf("-DMID=") + "-DMID=".length();
					int mendIndex = args.indexOf(" ",  mbeginIndex);
					if (mendIndex < 0) mendIndex = args.length();
					String DMID = args.indexOf("-DMID=") < 0 ? null : args.substring(mbeginIndex, mendIndex);
					
					Properties systemProps = vm.getSystemProperties();
					String observerStatus = systemProps.getProperty("OBSERVER_STATUS");
					
					String localconnector = (String)props.get( "com.sun.management.jmxremote.localConnectorAddress" );
				    // A JVM started without a local JMX connector gets the local management agent
				    // started through the attach API, which returns the connector address.
				    if (localconnector == null) {
				         localconnector = vm.startLocalManagementAgent();
				    }
				   
				    // A JVM missing either id or the status is attached to but not recorded.
				    if( DFID != null && DMID != null && observerStatus != null){
				    	alivetable.put(DFID + ":" + DMID, observerStatus);
				    	vmUrlTable.put(DFID + ":" + DMID, localconnector);
				    }
				    
				}catch(Exception e)
				{
					FMALog.writeToLog("LocalJvm", "getAgentProperties", "ERROR", StringHandler.getStackTrace(e), (short) 10);
				}finally{
					// Detaching in `finally` releases the attach connection whether or not reading
					// the properties failed.
					if (vm != null) vm.detach();
				}
			}
		}catch(Exception e){
			FMALog.writeToLog("LocalJvm", "run", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}
	
	 /**
	  * Starts a fresh scan thread every cycle and prints its status table after one second without
	  * joining, so it shows whatever the scan has stored by then.
	  */
	 public static void main(String[] args){
		 while(true)
			try {
				LocalJvm localJvm = new LocalJvm();
				localJvm.start();
				Hashtable table = localJvm.alivetable;
				
				Thread.sleep(1000);
				System.out.println(table.toString());
				
			} catch (Exception e) {
				FMALog.writeToLog("FrameworkAgent", "checkFramework", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			}finally{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	 }
}
