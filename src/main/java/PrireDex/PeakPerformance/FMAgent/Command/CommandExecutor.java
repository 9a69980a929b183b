package PrireDex.PeakPerformance.FMAgent.Command;

import PrireDex.PeakPerformance.FMAgent.FrameworkDef;

/**
 * All entry points are synchronized on the class, so stop, start and PID lookups never overlap
 * within this JVM.
 */
public class CommandExecutor
{
	
	/** 
	 *	detail : Process Stop 
	 *	parameter : FrameworkDef
	 *	return boolean
	 */	
	public synchronized static boolean stopProess(FrameworkDef frameworkInfo)
	{
		boolean result =false;
		// get operating system name
		String l_osName = System.getProperty("os.name").toUpperCase();

		// if Windows
		if (l_osName.toUpperCase().startsWith("WINDOW"))
		{
			// The os.name prefix check sends every OS name not starting with "WINDOW" to the Unix
			// path, including macOS.
			result =new WindowsCommand().stopFrameworks(frameworkInfo);
			
		}
		else
		{
			result = new UnixCommand().stopFrameworks(frameworkInfo);
		}
		return result;
	}

	/** 
	 *	detail : Framework  실행
	 *	paramaeter : FrameworkDef
	 *	return void
	 */
	public synchronized static void autoStartFramework(FrameworkDef frameworkInfo) {

		// get operating system name
		String l_osName = System.getProperty("os.name").toUpperCase();

		// if Windows
		if (l_osName.toUpperCase().startsWith("WINDOW"))
			new WindowsCommand().startFramework(frameworkInfo);
		else
			new UnixCommand().startFramework(frameworkInfo);
	}

	/**
	 * Get the process ID of the active framework 
	 * @param: 
	 * 	frameworkID : FRAMEWORK ID
	 * 	memberID : MEMBER ID
	 * @return String : PID
	 */
	public synchronized static String getProcessID(String frameworkID,
			String memberID) {

		// Starts empty, but the Unix lookup can return null when no matching process line is
		// found, so callers may get null.
		String processID = "";

		// get operating system name
		String l_osName = System.getProperty("os.name").toUpperCase();

		// if Windows
		if (l_osName.toUpperCase().startsWith("WINDOW"))
			processID = new WindowsCommand().getProcessID(frameworkID,
					memberID);
		else
			processID = new UnixCommand().getProcessID(frameworkID, memberID);

		return processID;
	}

}
