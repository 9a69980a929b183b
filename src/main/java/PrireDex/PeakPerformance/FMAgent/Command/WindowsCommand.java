/*
 * Starts, finds and stops framework JVMs on Windows by running commands through cmd.exe.
 * startFramework hands the work to RunFrameworkOnWindowThread, which runs the framework's shell
 * script in the script's own directory with the framework and member ids appended. It then looks
 * up the new PID and records ACTIVE through FMAgentDAO, and records DOWN on a nonzero exit.
 * stopFrameworks finds the PID the same way, force-kills it with taskkill and records DOWN.
 * getProcessID only finds JVMs whose jps -v line carries the FID= and MID= tokens.
 */
package PrireDex.PeakPerformance.FMAgent.Command;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.Database.FMAgentDAO;
import PrireDex.PeakPerformance.FMAgent.FrameworkDef;
import PrireDex.PeakPerformance.FMAgent.util.StringUtil;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class WindowsCommand
{

	/**
	 * jps -v prints one JVM per line, starting with its PID and followed by its arguments, so
	 * getProcessID takes the first space-separated token as the PID.
	 */
	private static final String TASKLIST = "cmd.exe /c jps -v";
	private static final String TASKKILL = "cmd.exe /c taskkill /F /PID ";
	/**
	 * Used for three things: splitting jps lines, joining the launch arguments, and ending the
	 * FID=/MID= search tokens so a shorter id cannot match a longer one.
	 */
	private static final String DELIMETER = " ";
	private static final String CMD = "cmd.exe /c ";

	/**
	 * Returns true once a PID was found and taskkill ran without throwing. taskkill's exit code is
	 * not checked, and its output is only logged. A DAO failure after result is set is logged but
	 * leaves the result true.
	 */
	public boolean stopFrameworks(FrameworkDef framework)
	{
		Process proc = null;
		BufferedReader reader = null;
		boolean result = false;
		try
		{
			String processId = getProcessID(framework.getFrameworkId(),framework.getMemberId());
			if (StringUtil.replaceNull(processId, null) != null)
			{
				proc = Runtime.getRuntime().exec(TASKKILL + processId);
				reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String line = "";
				String allLine = "";
				// Reading stdout to the end also waits until taskkill closes its output, so the
				// kill has finished before the status is written.
				while ((line = reader.readLine()) != null)
				{
					allLine += "\r\n" + line;
				}
				System.out.println(TASKKILL + processId + ", " + allLine);
				FMALog.writeToLog("WindowsCommand PID=" + processId + " STOP ( " + TASKKILL + processId + " ) ", (short) 10);
				FMALog.writeToLog(allLine, (short) 10);
				result = true;
				FMAgentDAO dao = new FMAgentDAO();
				dao.updateFrameworkStatusTotal(framework,"","DOWN");
			} else
			{
				FMALog.writeToLog("WindowsCommand.getProcessID fail ( framework_id:" + framework.getFrameworkId() + ", member_id:" + framework.getMemberId(), (short) 10);
			}
		} catch (Exception e)
		{
			FMALog.writeToLog("WindowsCommand", "stopFrameworks", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally
		{
			try
			{
				// Cleanup runs only if exec returned a process, and the reader is closed before
				// the process is destroyed.
				if (proc != null)
				{
					if (reader != null)
					{
						reader.close();
					}
					InputStream l_error = proc.getErrorStream();
					if (l_error != null)
						l_error.close();
					OutputStream l_output = proc.getOutputStream();
					if (l_output != null)
						l_output.close();
					proc.destroy();
				}
			} catch (Exception e)
			{
				FMALog.writeToLog("WindowsCommand", "stopFrameworks.finally", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			}
		}

		return result;
	}

	/**
	 * Scans every jps line and keeps overwriting processId, so when several lines match, the last
	 * one wins. Returns null when nothing matches or jps cannot run.
	 */
	public String getProcessID(String p_frameworkID, String p_memberID)
	{
		Process  proc = null;
		BufferedReader reader = null;
		String processId = null;
		try
		{
			proc = Runtime.getRuntime().exec(TASKLIST);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null)
			{

				int l_startMemberID = -1;
				l_startMemberID = line.indexOf("MID=" + p_memberID + DELIMETER); // 구분자를 붙여 MID=1 검색 시 MID=10이 잡히지 않도록 함.

				// Both tokens must be followed by a space here. For example, "4120 Main -DFID=7
				// -DMID=3 -Xmx1g" matches ids 7 and 3 and yields "4120".
				if (line.indexOf("FID=" + p_frameworkID + DELIMETER) != -1 && l_startMemberID != -1)
				{
					String[] arr = line.split(DELIMETER);
					try
					{
						// A non-numeric first token is logged, and processId keeps whatever an
						// earlier line set.
						int num = Integer.parseInt(arr[0]);
						processId = String.valueOf(num);
					} catch (Exception e)
					{
						FMALog.writeToLog("WindowsCommand", "getProcessID(while.if)", "ERROR", StringHandler.getStackTrace(e), (short) 10);
					}
				}
				else if (line.indexOf("FID=" + p_frameworkID + DELIMETER) != -1 && l_startMemberID == -1)
				{

					// Without the MID= token, a line is accepted only if it ends with MID= and the
					// member id, so "FID=1 MID=993" does not match a search for 3.
					if(line.endsWith("MID=" + p_memberID))
					{
						String[] arr = line.split(DELIMETER);
						try
						{
							int num = Integer.parseInt(arr[0]);
							processId = String.valueOf(num);
						} catch (Exception e)
						{
							FMALog.writeToLog("WindowsCommand", "getProcessID(while.else)", "ERROR", StringHandler.getStackTrace(e), (short) 10);
						}
					}
				}
			}
		} catch (Exception e)
		{
			FMALog.writeToLog("WindowsCommand", "getProcessID", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		} finally
		{
			try
			{
				// Each close sits in its own try, so one failing stream cannot stop the others
				// from closing or stop destroy from running.
				if (proc != null)
				{
					if (reader != null)
					{
						try
						{
							reader.close();
						} catch (Exception e)
						{
						}
					}
					InputStream l_error = proc.getErrorStream();
					if (l_error != null)
					{
						try
						{
							l_error.close();
						} catch (Exception e)
						{
						}
					}
					OutputStream l_output = proc.getOutputStream();
					if (l_output != null)
					{
						try
						{
							l_output.close();
						} catch (Exception e)
						{
						}
					}
					try
					{
						proc.destroy();
					} catch (Exception l_e)
					{
					}
				}
			} catch (Exception e)
			{
				FMALog.writeToLog("WindowsCommand", "getProcessID.finally", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			}
		}
		return processId;
	}

	/**
	 * Returns after about a second whether or not the launch succeeded; the thread carries on by
	 * itself.
	 */
	public void startFramework(FrameworkDef framework)
	{
		RunFrameworkOnWindowThread thread = new RunFrameworkOnWindowThread(framework);
		thread.start();
		try
		{
			Thread.sleep(1000);
		} catch (InterruptedException e)
		{
			FMALog.writeToLog("WindowsCommand", "startFramework", "ERROR", StringHandler.getStackTrace(e), (short) 10);
		}
	}

	public class RunFrameworkOnWindowThread extends Thread
	{

		Process proc = null;
		int index = 0;
		String path = "";
		String fileName = "";
		String directory = "";
		FrameworkDef framework = null;
		File dir = null;
		boolean isValid = false;

		/**
		 * Splits SHELL_PATH at its last backslash. For example, "C:\pp\bin\run.bat" with ids 7 and
		 * 3 gives directory "C:\pp\bin" and fileName "run.bat 7 3". A path without a backslash
		 * makes substring(0, -1) throw, and a missing file throws too; both leave isValid false,
		 * so run does nothing.
		 */
		public RunFrameworkOnWindowThread(FrameworkDef p_framework)
		{
			try
			{
				framework = p_framework;
				path = framework.getShellPath();
				index = path.lastIndexOf("\\");
				fileName = path.substring(index + 1);
				directory = path.substring(0, index);
				dir = new File(directory);
				fileName = fileName + DELIMETER + framework.getFrameworkId() + DELIMETER + framework.getMemberId();
				if (!new File(path).exists())
				{
					throw new Exception("Not Find File");
				}
				isValid = true;
			} catch (Exception e)
			{
				FMALog.writeToLog("RunFrameworkOnWindowThread", "RunFrameworkOnWindowThread()", "ERROR", "Check the SHELL_PATH of Framework. FID : " + p_framework.getFrameworkId() + ", MID : " + p_framework.getMemberId() + ", SHELL_PATH : "
						+ p_framework.getShellPath(), (short) 10);
				isValid = false;
			}
		}

		@Override
		public void run()
		{
			if (isValid)
			{
				ProcessResultPrint errprint = null;
				ProcessResultPrint okprint = null;
				FMAgentDAO dao = null;
				try
				{
					String l_separatorLine = ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>";
					String l_startMessage = "Starting PP by " + directory + "\\" + fileName;
					System.out.println(l_separatorLine + "\n" + l_startMessage);
					FMALog.writeToLog("[Command] RunFrameworkOnWindowThread " + l_separatorLine, (short) 10);
					FMALog.writeToLog("[Command] RunFrameworkOnWindowThread " + l_startMessage, (short) 10);
					// The working directory is set to dir, so the script is resolved and runs
					// relative to its own folder.
					proc = Runtime.getRuntime().exec(CMD + fileName, null, dir);
					try
					{
						// This pause gives the started JVM time to appear in jps output before the
						// PID lookup; without it the lookup may find nothing and pid would be
						// null.
						Thread.sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// Both output streams are drained on separate threads, because a child process
					// can block once an unread pipe buffer fills.
					errprint = new ProcessResultPrint(proc.getErrorStream());
					okprint = new ProcessResultPrint(proc.getInputStream());
					errprint.start();
					okprint.start();

					String pid = getProcessID(framework.getFrameworkId(), framework.getMemberId());
					dao = new FMAgentDAO();
					// pid can be null here if the lookup failed, and it is stored as it is.
					dao.updateFrameworkStatusTotal(framework,pid,"ACTIVE");
					FMALog.writeToLog("[Command] RunFrameworkOnWindowThread  Start!! ( FRAMEWORK_ID=" + framework.getFrameworkId() + " MEMBER_ID=" + framework.getMemberId()
							+ " PID=" + pid + " )", (short) 10);
					int l_returnProc = -1;

					// Blocks this thread until cmd.exe exits, which spans the framework's whole
					// run. Exit code 0 is only logged; only a nonzero code writes DOWN with an
					// empty PID.
					l_returnProc = proc.waitFor();
					if (l_returnProc == 0)
					{
						System.out.println("OK....");
						FMALog.writeToLog("[Command] RunFrameworkOnWindowThread OK....", (short) 10);
					} else
					{
						System.out.println("FRAMEWORK_ID = " + framework.getFrameworkId() + " MEMBER_ID = " + framework.getMemberId() + " Stop!!");
						FMALog.writeToLog("[Command] RunFrameworkOnWindowThread Stop!! ( FRAMEWORK_ID = " + framework.getFrameworkId() + " MEMBER_ID = " + framework.getMemberId()
								+ " )", (short) 10);
						dao.updateFrameworkStatusTotal(framework,"","DOWN");
					}

				} catch (Exception e)
				{
					FMALog.writeToLog("RunFrameworkOnWindowThread", "run", "ERROR", StringHandler.getStackTrace(e), (short) 10);
				} finally
				{
					try
					{
						// Stops the drain threads before closing the process streams they read,
						// then destroys the process.
						if (proc != null)
						{
							if (errprint != null)
							{
								errprint.close();
							}
							if (okprint != null)
							{
								okprint.close();
							}
							InputStream l_error = proc.getErrorStream();
							if (l_error != null)
								l_error.close();
							OutputStream l_output = proc.getOutputStream();
							if (l_output != null)
								l_output.close();
							proc.destroy();
						}
					} catch (Exception e)
					{
						FMALog.writeToLog("RunFrameworkOnWindowThread", "run.finally", "ERROR", StringHandler.getStackTrace(e), (short) 10);
					}
				}

			}
		}

	}

}
