// Stand-in for the maker's utility library (PrireDex.PeakPerformance.Utility.Logger): named logs written to files,
// moved on to a next file past their size and cleared of files older than their maintenance days.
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
 * A line that would take the file past fileSize bytes goes to the next file of that day or hour
 * (NAME_20261212_1.log, _2, ...; -1: no limit). When the log opens and when it starts the file of
 * a new day or hour, its own files (NAME_...) older than maintenanceDay days are deleted (-1: keep all).
 * The exclusive argument is not used.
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
		String name;
		long fileSize;
		int maintenanceDay;
		String suffix;
		int index;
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
		l_log.name = p_name;
		l_log.fileSize = p_fileSize;
		l_log.maintenanceDay = p_maintenanceDay;
		new File(p_directory).mkdirs();
		purge(l_log);
		logs.put(p_name, l_log);
	}

	private void purge(Log p_log)
	{
		if (p_log.maintenanceDay <= 0) return;
		long l_limit = System.currentTimeMillis() - p_log.maintenanceDay * 86400000L;
		File[] l_files = new File(p_log.directory).listFiles();
		if (l_files == null) return;
		for (File l_file : l_files)
		{
			if (l_file.isFile() && l_file.getName().startsWith(p_log.name + "_") && l_file.lastModified() < l_limit)
			{
				l_file.delete();
			}
		}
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
		String l_line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(l_now) + " " + l_message + "\n";

		synchronized (l_log)
		{
			// NEW (1) starts the first file of this run empty; APPEND (2) keeps what is there
			boolean l_append = !(l_log.startMode == 1 && l_log.suffix == null);
			if (!l_suffix.equals(l_log.suffix))
			{
				if (l_log.suffix != null) purge(l_log);
				l_log.suffix = l_suffix;
				l_log.index = 0;
			}
			File l_file = logFile(l_log);
			while (l_append && l_log.fileSize > 0 && l_file.length() > 0
					&& l_file.length() + l_line.getBytes().length > l_log.fileSize)
			{
				l_log.index++;
				l_file = logFile(l_log);
			}
			try (FileWriter l_writer = new FileWriter(l_file, l_append))
			{
				l_writer.write(l_line);
			}
			catch (IOException e)
			{
				System.err.println("LogExecuter: cannot write " + l_file + ": " + e);
			}
		}
	}

	private File logFile(Log p_log)
	{
		return new File(p_log.directory, p_log.name + "_" + p_log.suffix + (p_log.index > 0 ? "_" + p_log.index : "") + ".log");
	}
}
