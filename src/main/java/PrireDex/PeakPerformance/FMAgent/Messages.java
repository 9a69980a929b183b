/*
 * Builds XML request strings for a service/method message format: a `service` element addressed by
 * `id` and `target`, wrapping a `method` element whose `id` names the operation. Only the two
 * failover builders and `getMakeMessage` take arguments. They insert those arguments unescaped
 * into attribute values, so the values must not contain quotes or `<`. The rest are fixed text,
 * some with the current time from `DateHandler` in a `report` element. Only the failover builders
 * write the finished message to the log.
 */
package PrireDex.PeakPerformance.FMAgent;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.util.NetworkUtil;
import PrireDex.PeakPerformance.Utility.DateHandler;

public class Messages {
	
	/**
	 * Sends `AGENTACTIVE` with `wait="Y"` to the `STANDBY` target. The framework and member ids
	 * appear both on `service` and on the `host` element. The client address is this machine's
	 * address from `NetworkUtil`, and the host address is the caller's.
	 */
	public static String startActiveFramework(String address, String frameworkID, String memberID) throws Exception{
		String msg ="<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"STANDBY\" source=\"\" tid=\"2\" " +
		"frameworkID=\"" + frameworkID + "\" memberID=\"" + memberID + "\">" +
	    "<method id=\"AGENTACTIVE\"  wait=\"Y\" >  " +
	      "<report time=\"" + DateHandler.getDateTimeString() + "\" >   " +
	        "<user id=\"\" />   <client address=\"" + NetworkUtil.getHostAddress() + "\" />   " +
	        "<host address=\"" + address + "\" frameworkID=\"" +  frameworkID+ "\" memberID=\"" + memberID + "\" />   " +
	        "<reason id=\"\" ><![CDATA[ ]]>   </reason>  </report> </method></service>";
		
		FMALog.writeToLog("[Failover] Start Active Framework :"+msg,(short) 30);
		return msg;
	}
	
	/**
	 * Mirror of `startActiveFramework`: sends `AGENTSTANDBY` to the `ACTIVE` target, with the same
	 * attributes and the same logging.
	 */
	public static String startStandbyFramework(String address, String frameworkID, String memberID) throws Exception{
		String msg ="<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"ACTIVE\" source=\"\" tid=\"2\" " +
		"frameworkID=\"" + frameworkID + "\" memberID=\"" + memberID + "\">" +
	    "<method id=\"AGENTSTANDBY\" wait=\"Y\" >  " +
	      "<report time=\"" + DateHandler.getDateTimeString() + "\" >   " +
	        "<user id=\"\" />   <client address=\"" + NetworkUtil.getHostAddress() + "\" />   " +
	        "<host address=\"" + address + "\" frameworkID=\"" +  frameworkID+ "\" memberID=\"" + memberID + "\" />   " +
	        "<reason id=\"\" ><![CDATA[ ]]>   </reason>  </report> </method></service>";
		FMALog.writeToLog("[Failover] Start Standby Framework :"+msg,(short) 30);
		return msg;
	}
	
	/**
	 * A `FORCESYSTEMDOWN` request with fixed framework, member and addresses. It has no `wait`
	 * attribute and is not logged; only the report time changes per call.
	 */
	public static String forceSystemDownToFramework() throws Exception{
		String msg ="<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"ACTIVE\" source=\"\" tid=\"2\" frameworkID=\"DEVFW\" memberID=\"DEVFW_PP1\">" +
	    "<method id=\"FORCESYSTEMDOWN\">  " +
	      "<report time=\"" + DateHandler.getDateTimeString() + "\" >   " +
	        "<user id=\"\" />   <client address=\"" + "192.168.1.77" + "\" />   " +
	        "<host address=\"" + "192.168.1.77" + "\" frameworkID=\"" +  "DEVFW"+ "\" memberID=\"" + "DEVFW_PP1" + "\" />   " +
	        "<reason id=\"\" ><![CDATA[ ]]>   </reason>  </report> </method></service>";
		return msg;
	}
	
	/**
	 * Same operation as `forceSystemDownToFramework`, but with `wait="Y"`, different fixed ids and
	 * separate client and host addresses.
	 */
	public static String forceSystemDownToFrameworkForWait() throws Exception{
		
		String msg ="<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"ACTIVE\" source=\"\" tid=\"2\" frameworkID=\"TESTFW\" memberID=\"TESTFW_PP1\">" +
	    "<method id=\"FORCESYSTEMDOWN\" wait=\"Y\">  " +
	      "<report time=\"" + DateHandler.getDateTimeString() + "\" >   " +
	        "<user id=\"\" />   <client address=\"192.168.4.12\" />   " +
	        "<host address=\"192.168.1.65\" frameworkID=\"TESTFW\" memberID=\"TESTFW_PP1\" />   " +
	        "<reason id=\"\" ><![CDATA[ ]]>   </reason>  </report> </method></service>";
		return msg;
	}
	
	public static String forceSystemDownToSupervisor() throws Exception{
		String msg = "<service id=\"@MONITOR\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"ACTIVE\" source=\"\" tid=\"2\" ><method id=\"FORCESYSTEMDOWN\">  " +
					 "<data FID=\"TESTFW\" MID=\"TESTFW_PP4\" SUPERVISOR_NAME=\"TESTFW_SUPERVISOR\" SUPERVISOR_IP=\"192.168.4.23\" /> </method></service>";
		return msg;						 
	}
	
	/**
	 * Names the framework only through the `tfid` attribute, with an empty `REFRESH_EQUIPMENT`
	 * method.
	 */
	public static String RefreshEquipment() throws Exception{
		String msg = "<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"ACTIVE\" source=\"\" tid=\"2\" " +
					  "  tfid=\"TESTFW\"><method id=\"REFRESH_EQUIPMENT\" ></method> </service>";
		return msg;
	}

	
	/**
	 * A fully constant `SAVETRANSACTION` message whose `sendTime` is a fixed literal, unlike
	 * `getMakeMessage`, which stamps the current time.
	 */
	public static String SaveTransaction() throws Exception{
		String msg = "<service id=\"STA\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" " +
					    "target=\"MDWE03\" source=\"\" tid=\"1\">" +
					 "<method id=\"SAVETRANSACTION\" preProcess=\"\">" +
					 	"<data tid=\"2\" appName=\"STA\" sendTime=\"2009-4-8 11:11:22.323\" />"+
					 "</method>" +
					"</service>";
		return msg;
	}
	
	/**
	 * Parameterised form of `SaveTransaction`: `serviceId` fills both the service id and
	 * `appName`, `eqpid` the target, and `tid` the transaction id. For example, `("STA", "EQ1",
	 * 5)` gives `service id="STA" target="EQ1" tid="5"` and `appName="STA"`.
	 */
	public static String getMakeMessage(String serviceId, String eqpid, long tid) throws Exception{
		String msg = "<service id=\""+serviceId+"\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" "+
					    "target=\""+eqpid+"\" source=\"\" tid=\""+tid+"\">" +
					 "<method id=\"SAVETRANSACTION\" preProcess=\"\">" +
					 	"<data appName=\""+serviceId+"\"  appSleepTime=\"50\" sendTime=\""+DateHandler.getDateTimeString()+"\" />"+
					 "</method>" +
					"</service>";
		return msg;
	}
	
	/**
	 * `SYSTEMDOWN` to the active side, with an empty report time and fixed host ids.
	 */
	public static String Switchover() throws Exception{
		String msg = "<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"ACTIVE\" source=\"\" tid=\"1\">"+
					 "<method id=\"SYSTEMDOWN\" preProcess=\"\">"+
					 "<report time=\"\" >"+
					 "<user id=\"\" />"+
					 "<host address=\"192.168.1.69\" frameworkID=\"TESTFW\" memberID=\"TESTFW_PP2\" />"+
					 "<reason id=\"\" ><![CDATA[ ]]></reason>"+
					 "</report>"+
					 "</method>"+
					 "</service>"; 
		
		return msg;
	}
	
	/**
	 * Differs from `Switchover` only in the `roleOver="Y"` method attribute and the host and
	 * member it names.
	 */
	public static String Roleover() throws Exception{
		String msg = "<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"ACTIVE\" source=\"\" tid=\"1\">"+
		 "<method id=\"SYSTEMDOWN\" preProcess=\"\" roleOver=\"Y\">"+
		 "<report time=\"\" >"+
		 "<user id=\"\" />"+
		 "<host address=\"192.168.1.65\" frameworkID=\"TESTFW\" memberID=\"TESTFW_PP1\" />"+
		 "<reason id=\"\" ><![CDATA[ ]]></reason>"+
		 "</report>"+
		 "</method>"+
		 "</service>";
		
		return msg;
	}
	
	/**
	 * `OPENCONFIG` to the `ACTIVE` target for every member (`tmid="*"`), with matching source and
	 * target framework attributes.
	 */
	public static String OpenConfigActive() throws Exception{
		String msg = "<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"ACTIVE\" sfid=\"TESTFW\" source=\"FCM\" tid=\"2\" tfid=\"TESTFW\" tmid=\"*\">" +
					 "<method id=\"OPENCONFIG\" /></service>";
		return msg;
	}
	
	/**
	 * `APPLYCONFIG` counterpart of `OpenConfigActive`, with identical addressing.
	 */
	public static String ApplyConfigActive() throws Exception{
		String msg = "<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"ACTIVE\" sfid=\"TESTFW\" source=\"FCM\" tid=\"2\" tfid=\"TESTFW\" tmid=\"*\">" +
		 "<method id=\"APPLYCONFIG\" /></service>";
		return msg;
	}
	
	/**
	 * Same as `OpenConfigActive` except that the target is `STANDBY`.
	 */
	public static String OpenConfigStandby() throws Exception{
		
		String msg = "<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"STANDBY\" sfid=\"TESTFW\" source=\"FCM\" tid=\"2\" tfid=\"TESTFW\" tmid=\"*\">" +
		 "<method id=\"OPENCONFIG\" /></service>";
		return msg;
	}
	
	/**
	 * Same as `ApplyConfigActive` except that the target is `STANDBY`.
	 */
	public static String ApplyConfigStandby() throws Exception{
		
		String msg = "<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"STANDBY\" sfid=\"TESTFW\" source=\"FCM\" tid=\"2\" tfid=\"TESTFW\" tmid=\"*\">" +
		 "<method id=\"APPLYCONFIG\" /></service>";
		
		return msg;
	}
	
	/**
	 * Asks for the named connectivity to be stopped first and unloaded second.
	 */
	public static String MaintConnectivityStop(){
		
		String msg = "<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"ACTIVE\" source=\"\" tid=\"2\" tfid=\"TESTFW\">" +
		 "<method id=\"MAINTENANCECONN\" ><connectivity name=\"CSS\" first=\"stop\" second=\"unload\" />" +
		 "</method></service>";
		return msg;
	}
	
	/**
	 * Reverses `MaintConnectivityStop`: load first, then start.
	 */
	public static String MaintConnectivityStart(){
		
		String msg = "<service id=\"@SYSTEM\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"ACTIVE\" source=\"\" tid=\"2\" tfid=\"TESTFW\">" +
		 "<method id=\"MAINTENANCECONN\" ><connectivity name=\"CSS\" first=\"load\" second=\"start\" />" +
		 "</method></service>";
		return msg;
	}
	
	public static String requestPerformance(){
		String msg = "<service id=\"@SUPERVISOR\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"TESTFW\" source=\"\" tid=\"1\" >" +
		 "<method id=\"REQUEST_PERFORMANCE\" preProcess=\"\">" +
		 	"<data SUPERVISOR_NAME=\"TESTFW_SUPERVISOR\" SUPERVISOR_IP=\"192.168.1.65\" REQUESTER=\"CLIENT\" >" +
		 	"<item name=\"target\" value=\"TESTFW_PP1\" />" + "<item name=\"subject\" value=\"ClientChannelSubject\" />" +
		 "</data></method></service>";
		
		return msg;
	}
	
	/**
	 * Same payload as `requestPerformance`, with only the method id changed to `STOP_PERFORMANCE`.
	 */
	public static String stopPerformance(){
		String msg = "<service id=\"@SUPERVISOR\" _pid=\"\" user=\"\" customKey=\"\" targetType=\"\" target=\"TESTFW\" source=\"\" tid=\"1\" >" +
		 "<method id=\"STOP_PERFORMANCE\" preProcess=\"\">" +
		 	"<data SUPERVISOR_NAME=\"TESTFW_SUPERVISOR\" SUPERVISOR_IP=\"192.168.1.65\" REQUESTER=\"CLIENT\" >" +
		 	"<item name=\"target\" value=\"TESTFW_PP1\" />" + "<item name=\"subject\" value=\"ClientChannelSubject\" />" +
		 "</data></method></service>";
		
		return msg;
	}
}
