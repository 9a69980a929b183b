/*
 * Stops, locates and starts framework processes on Unix by running shell commands through
 * Runtime.exec. getProcessID scans "ps -ef" output for the line carrying the framework and member
 * markers and returns its PID column. killProcess uses that PID to send a kill signal and then
 * records the framework as DOWN through FMAgentDAO. startFramework hands the framework to a
 * RunFrameworkOnUnixThread, which runs the configured shell script with both IDs as arguments,
 * records ACTIVE with the PID it finds, and waits for the script to exit.
 */
package PrireDex.PeakPerformance.FMAgent.Command;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.Database.FMAgentDAO;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.util.StringUtil;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class UnixCommand {

	/**
	 * parseCommandStream compares against this exact string to know the first column is the user
	 * and must be dropped so the PID comes first.
	 */
	private static final String PS = "ps -ef";

	
	/**
	 * These values go straight into "kill -N" as the signal number: 9 is SIGKILL, 3 is SIGQUIT and
	 * 6 is SIGABRT.
	 */
	private static final int DEFAULTDUMP = 9;
	private static final int THREADDUMP = 3;
	private static final int MEMORYDUMP = 6;
	private static final String DELIMETER = " ";

	/**
	 * The signal sequence comes from FMAConfiguration.KILL_TYPE. An exception from killProcess is
	 * logged here, and result keeps the value of the last call that returned.
	 */
	public boolean stopFrameworks(FrameworkDef framework) {
		boolean result =false;
		try {
			int killType =FMAConfiguration.KILL_TYPE;
			switch (killType) {
			case THREADDUMP:
				result=killProcess(THREADDUMP, framework);
				// The PID is looked up again for this second signal. If the process already exited
				// after signal 3, the lookup finds nothing and this call returns false.
				result=killProcess(DEFAULTDUMP, framework);
				break;
			case MEMORYDUMP:
				result=killProcess(MEMORYDUMP, framework);
				break;
			default:
				result=killProcess(DEFAULTDUMP, framework);
				break;
			}
		} catch (Exception ex) {
			FMALog.writeToLog(UnixCommand.class.getSimpleName(),
					"stopFrameworks", "ERROR", StringHandler.getStackTrace(ex),
					(short) 10);
		}
		
		return result;
	}

	/**
	 * Returns true once the kill command has been launched, its output read and the DOWN status
	 * written. It does not wait for kill's exit code.
	 */
	private boolean killProcess(int killType, FrameworkDef framework)
			throws IOException {
		Process proc = null;
		BufferedReader reader = null;
		boolean result=false;
		try {
			String processId =getProcessID(framework.getFrameworkId(),framework.getMemberId());

			// The kill is skipped when the lookup gives no PID. getProcessID returns null when no
			// ps line matches.
			if (StringUtil.replaceNull(processId, null) != null) {
				proc = Runtime.getRuntime().exec(
						"kill -" + killType + " " + processId);
				reader = new BufferedReader(new InputStreamReader(proc
						.getInputStream()));
				String line = "";
				String allLine = "";
				// Reading to end of stream also holds this thread until kill closes its output.
				while ((line = reader.readLine()) != null) {
					allLine += "\r\n" + line;
				}

				System.out.println("kill -" + killType + " " + processId + ", "
						+ allLine);

				
				FMALog.writeToLog("UnixCommand PID="+processId+" STOP ( kill -"+ killType +processId+" ) ", (short) 10);
				FMALog.writeToLog(allLine, (short) 10);
				
				result =true;
				//kill 정상실행시 프레임워크 상태 업데이트를 해준다(down)
				FMAgentDAO dao = new FMAgentDAO();
				dao.updateFrameworkStatusTotal(framework, "","DOWN");
			} 
			else 
			{
				FMALog.writeToLog("UnixCommand.getProcessID fail ( framework_id:"+ framework.getFrameworkId() + ", member_id:" + framework.getMemberId(), (short) 10);
			}
		}
		catch (IOException ioe)
		{
			// IOException is rethrown so stopFrameworks logs it. Any other exception is logged
			// here and the current result is returned. This means a DAO failure after the kill
			// still yields true.
			throw ioe;			
		}
		catch(Exception ex2)
		{
			FMALog.writeToLog("UnixCommand", "killProcess", "ERROR", StringHandler.getStackTrace(ex2),
					(short) 10);
		}
		finally
		{
			// Each exec'd process has its reader and pipes closed and is destroyed, so repeated
			// stops don't accumulate open streams.
			try
			{
				if (proc != null)
				{
					if (reader != null)
					{
						reader.close();
					}
					InputStream l_error = proc.getErrorStream();
					if (l_error != null)
					{
						l_error.close();
					}
					OutputStream l_output = proc.getOutputStream();
					if (l_output != null)
					{
						l_output.close();
					}
					proc.destroy();
				}
			}
			catch (Exception ex)
			{
				FMALog.writeToLog("UnixCommand", "killProcess.finally", "ERROR", StringHandler.getStackTrace(ex), 
				                  (short) 10);
			}
		}
		return result;
	}

	/**
	 * Get the process ID of the active framework
	 * 
	 * @return String : PID (return null when PID is not found.)
	 */
	public String getProcessID(String p_frameworkID, String p_memberID) {

		Process proc = null;
		BufferedReader reader = null;
		String processId = null;
		String l_command = null;

		l_command = PS; // process search
		try {
			// Each line of ps output is examined until the first one that yields a PID.
			proc = Runtime.getRuntime().exec(l_command);
			reader = new BufferedReader(
					new InputStreamReader(proc.getInputStream()));
			String l_line = "";
			while ((l_line = reader.readLine()) != null) {
				String[] l_arguments = null;

				int l_startMemberID = -1;
				// The trailing space keeps a member ID from matching a longer ID with the same
				// prefix, e.g. "MID=1 " does not match "MID=12"; at the end of the line, "MID=2"
				// does not match "MID=12".
				l_startMemberID = l_line.indexOf("MID=" + p_memberID + " ");
				// The first branch needs both markers followed by a space. The second accepts the
				// member marker at the very end of the line. For example, with frameworkID "A" and
				// memberID "7", a line ending in "FID=A MID=7" matches only the second branch. FID
				// always needs a trailing space, so a line ending in the FID marker never matches.
				if (l_line.indexOf("FID=" + p_frameworkID + " ") != -1
						&& l_startMemberID != -1) {

					l_arguments = parseCommandStream(l_line, l_command);
				} else if (l_line.indexOf("FID=" + p_frameworkID + " ") != -1
						&& l_startMemberID == -1
						&& l_line.endsWith("MID=" + p_memberID)) {
					l_arguments = parseCommandStream(l_line, l_command);
				}

				// processId is set only after parseInt succeeds. A non-numeric first column
				// throws, which ends the scan in the catch and leaves the result null.
				if (l_arguments != null && l_arguments.length > 0) {
					int l_num = Integer.parseInt(l_arguments[0]);
					processId =String.valueOf(l_num);
					break;
				}

			} // end of while loop
		} catch (Exception ex) {
			FMALog.writeToLog(
					UnixCommand.class.getSimpleName(),
					"getProcessID",
					"ERROR", StringHandler.getStackTrace(ex),
					(short) 10);
		} finally {
			try {
				if (proc != null) {
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception e) {

						}
					}

					InputStream l_error = proc.getErrorStream();
					if (l_error != null) {
						try {
							l_error.close();
						} catch (Exception e) {
						}
					}

					OutputStream l_output = proc.getOutputStream();
					if (l_output != null) {
						try {
							l_output.close();
						} catch (Exception e) {
						}
					}
					try {
						proc.destroy();
					} catch (Exception e) {
					}
				}
			} catch (Exception ex) {
				FMALog.writeToLog("UnixCommand", "getProcessID.finally",
						"ERROR", StringHandler.getStackTrace(ex), (short) 10);
			}
		}

		return processId;
	}

	/**
	 * Command Stream(a line) should be divided string array. If the used
	 * command is 'ps -ef', the first column (user) is removed so that the
	 * PID comes first.
	 */
	private String[] parseCommandStream(String p_commandLine,
			String p_processSearch) {
		// Worked example: "  root  4242     1 0" trims to "root  4242     1 0", drops through the
		// first space to " 4242     1 0", and trims again to "4242     1 0". Splitting then gives
		// "4242" followed by empty strings, so element 0 is the PID even with runs of spaces.
		String l_line = p_commandLine.trim();
		if (PS.equals(p_processSearch)) {
			int l_index = l_line.indexOf(DELIMETER);
			l_line = l_line.substring(l_index + 1);
			l_line = l_line.trim(); // 첫번째 공백 문자열 제거
		}
		return l_line.split(DELIMETER);
	}

	/**
	 * Exectues the Framework inner script
	 */
	public void startFramework(FrameworkDef framework) {
		// The thread runs the script asynchronously. This method just pauses one second after
		// starting it, and logs an interruption of that pause.
		RunFrameworkOnUnixThread proc = new RunFrameworkOnUnixThread(framework);
		proc.start();
		try {
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
					FMALog.writeToLog(UnixCommand.class.getSimpleName(),
							"startFramework", "ERROR", StringHandler.getStackTrace(e),
							(short) 10);
				}
	}

	/**
	 * Framework Command Object
	 * 
	 */
	public class RunFrameworkOnUnixThread extends Thread {
		Process proc = null;
		/**
		 * Holds the position of the last '/', which splits the shell path into a working directory
		 * and a file name.
		 */
		int index = 0; // 디렉토리/실행파일명의 구분자
		String path = "";
		String fileName = "";
		String directory = "";
		FrameworkDef framework = null;
		File dir = null;
		boolean isValid=false;

		public RunFrameworkOnUnixThread(FrameworkDef p_framework) {
			try {
				framework = p_framework;
				path = framework.getShellPath();
				// With no '/' in the path, index is -1 and substring(0, -1) throws. The catch then
				// leaves isValid false, so run does nothing.
				index = path.lastIndexOf("/");
				fileName = path.substring(index + 1);
				directory = path.substring(0, index);
				dir = new File(directory);
				fileName = fileName + " " + framework.getFrameworkId() + " "
						+ framework.getMemberId();

				// Existence is checked on the bare script path, before the IDs are appended to
				// form the command line.
				if (new File(path).exists()) {
					path = path + " " + framework.getFrameworkId() + " "
							+ framework.getMemberId();
				} else {
					throw new Exception("Not Find File");
				}

				isValid=true;
			} catch (Exception e) {
				FMALog.writeToLog(RunFrameworkOnUnixThread.class.getSimpleName(),
						"RunFrameworkOnUnixThread()", "ERROR",
										"Check the SHELL_PATH of Framework."
												+ " FID : "
												+ p_framework.getFrameworkId()
												+ ", MID : "
												+ p_framework.getMemberId()
												+ ", SHELL_PATH : "
												+ p_framework.getShellPath(),
										(short) 10);
				isValid=false;
			}
		}

		@Override
		public void run() {
			if( isValid ) {
				
			
			ProcessResultPrint errprint = null;
			ProcessResultPrint okprint = null;
			try {

				String l_separatorLine = ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>";
				String l_startMessage = "Starting PP by " + directory + "/" + fileName;

				System.out.println(l_separatorLine + "\n" + l_startMessage);
				FMALog.writeToLog("[Command] RunFrameworkOnWindowThread "
						+ l_separatorLine, (short) 10);
				FMALog.writeToLog("[Command] RunFrameworkOnWindowThread "
						+ l_startMessage, (short) 10);

				// exec splits the command string on whitespace, so the two IDs become separate
				// arguments. The script runs with its own directory as the working directory.
				proc = Runtime.getRuntime().exec(path, null, dir);
				// This one-second pause comes before both the stream readers and the PID lookup
				// below.
				try {
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The error stream and output stream each get their own ProcessResultPrint,
				// started before waitFor.
				errprint = new ProcessResultPrint(proc.getErrorStream());
				okprint = new ProcessResultPrint(proc.getInputStream());
				errprint.start();
				okprint.start();

			//shell 정상실행시 프레임워크 상태 업데이트를 해준다(active)
			String pid= getProcessID(framework.getFrameworkId(),
							framework.getMemberId());
			// The PID recorded with ACTIVE is null when the lookup found no matching ps line.
			FMAgentDAO dao =new FMAgentDAO();
			dao.updateFrameworkStatusTotal(framework,pid,"ACTIVE");
			FMALog.writeToLog(
							"[Command] RunFrameworkOnUnixThread Start!! ( FRAMEWORK_ID="
									+ framework.getFrameworkId()
									+ " MEMBER_ID="
									+ framework.getMemberId()
									+ " PID="
									+ pid
									+ ")",
							(short) 10);

					int l_returnProc = -1;

					// This thread blocks until the script exits. Exit codes 0, 1 and -1 only log
					// OK and leave the status unchanged. Any other code writes DOWN.
					l_returnProc = proc.waitFor();
					if (l_returnProc == 0 || l_returnProc == 1
							|| l_returnProc == -1) {
						System.out.println("OK....");
						FMALog.writeToLog(
								"[Command] RunFrameworkOnWindowThread OK....",
								(short) 10);
					} else {
						// 프레임워크 중지여부에 대한 로그.
						System.out.println("FRAMEWORK_ID = "
								+ framework.getFrameworkId() + " MEMBER_ID = "
								+ framework.getMemberId() + " Stop!!");
						FMALog.writeToLog(
								"[Command] RunFrameworkOnUnixThread Stop!! ( FRAMEWORK_ID = "
										+ framework.getFrameworkId()
										+ " MEMBER_ID = "
										+ framework.getMemberId() + ")",
								(short) 10);
					dao.updateFrameworkStatusTotal(framework,"","DOWN");
				}
			} catch (Exception ex) {
				FMALog.writeToLog(
						UnixCommand.RunFrameworkOnUnixThread.class
								.getSimpleName(),
						"run",
						"ERROR", StringHandler.getStackTrace(ex),
						(short) 10);
			} finally {
				// Closes the printers and the process pipes and destroys the process, whether the
				// script ended normally or failed.
				try {
					if (proc != null) {
						if (errprint != null) {
							errprint.close();
						}

						if (okprint != null) {
							okprint.close();
						}

						InputStream l_error = proc.getErrorStream();
						if (l_error != null) {
							l_error.close();
						}
						OutputStream l_output = proc.getOutputStream();
						if (l_output != null) {
							l_output.close();
						}
						proc.destroy();
					}
				} catch (Exception ex) {
					FMALog.writeToLog("RunFrameworkOnUnixThread", "run.finally",
							"ERROR", StringHandler.getStackTrace(ex), (short) 10);
				}
			}
			}
		}
	}
}
