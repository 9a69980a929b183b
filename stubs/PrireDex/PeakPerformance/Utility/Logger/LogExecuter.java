// Stand-in for the maker's utility library (PrireDex.PeakPerformance.Utility.Logger): named logs written to files.
package PrireDex.PeakPerformance.Utility.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * A named log appends timestamped lines to a file in its directory, one file per day (fileMode 1)
 * or per hour (fileMode 2). A line is written only when its write mode is at most the log's mode.
 */
public class LogExecuter
{
	private static final LogExecuter instance = new LogExecuter();

	private final Hashtable<String, Log> logs = new Hashtable<String, Log>();

	private static class Log
	{
		String directory;
		short mode;
		short fileMode;
		int messageLength;
		short startMode;
		String currentFile;
	}

	public static LogExecuter getInstance()
	{
		return instance;
	}

	public boolean isOpen(String p_name)
	{
		return logs.containsKey(p_name);
	}

	public void open(String p_name, String p_directory, short p_mode, short p_fileMode, long p_fileSize, int p_messageLength,
			int p_maintenanceDay, short p_startMode, boolean p_exclusive)
	{
		Log l_log = new Log();
		l_log.directory = p_directory;
		l_log.mode = p_mode;
		l_log.fileMode = p_fileMode;
		l_log.messageLength = p_messageLength;
		l_log.startMode = p_startMode;
		new File(p_directory).mkdirs();
		logs.put(p_name, l_log);
	}

	public void write(String p_name, String p_message, short p_writeMode)
	{
		Log l_log = logs.get(p_name);
		if (l_log == null || p_writeMode > l_log.mode) return;

		Date l_now = new Date();
		String l_message = String.valueOf(p_message);
		if (l_log.messageLength > 0 && l_message.length() > l_log.messageLength)
		{
			l_message = l_message.substring(0, l_log.messageLength);
		}
		String l_suffix = new SimpleDateFormat(l_log.fileMode == 1 ? "yyyyMMdd" : "yyyyMMddHH").format(l_now);
		String l_file = new File(l_log.directory, p_name + "_" + l_suffix + ".log").getPath();

		synchronized (l_log)
		{
			// NEW (1) starts the first file of this run empty; APPEND (2) keeps what is there
			boolean l_append = !(l_log.startMode == 1 && l_log.currentFile == null);
			l_log.currentFile = l_file;
			try (FileWriter l_writer = new FileWriter(l_file, l_append))
			{
				l_writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(l_now) + " " + l_message + "\n");
			}
			catch (IOException e)
			{
				System.err.println("LogExecuter: cannot write " + l_file + ": " + e);
			}
		}
	}
}
