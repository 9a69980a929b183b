package PrireDex.PeakPerformance.FMAgent.util;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a JVM's garbage collection figures with the JDK's jstat -gcutil.
 */
public class Jstat {
	/** The vmid of the framework JVM seen last by LocalJvm. */
	public static String vmid = null;

	/**
	 * Runs jstat -gcutil on the vmid and reads the O and FGC columns by their header names; null
	 * when the JVM cannot be read.
	 */
	public static FullGCInfo getFullGCInfo(String p_vmid) {
		Process l_proc = null;
		try {
			// jstat beside the running java is preferred; without it the name is looked up on the
			// PATH.
			File l_jstat = new File(System.getProperty("java.home") + File.separator + "bin" + File.separator + "jstat");
			String l_command = l_jstat.exists() ? l_jstat.getPath() : "jstat";
			// The error output is merged, so a failure text arrives as the header line, and the
			// missing O or FGC column then gives null.
			l_proc = new ProcessBuilder(l_command, "-gcutil", p_vmid).redirectErrorStream(true).start();
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_proc.getInputStream()));
			// -gcutil without an interval prints one header and one value line.
			String l_header = l_reader.readLine();
			String l_values = l_reader.readLine();
			// Both lines are read before waiting, so jstat never blocks on a full pipe while this
			// waits.
			l_proc.waitFor();
			if (l_header == null || l_values == null) {
				return null;
			}
			List<String> l_names = Arrays.asList(l_header.trim().split("\\s+"));
			String[] l_fields = l_values.trim().split("\\s+");
			int l_old = l_names.indexOf("O");
			int l_fgc = l_names.indexOf("FGC");
			// Columns are found by name, not position; a value line of another width than the
			// header gives null.
			if (l_old < 0 || l_fgc < 0 || l_fields.length != l_names.size()) {
				return null;
			}
			return new FullGCInfo(Double.parseDouble(l_fields[l_old]), Long.parseLong(l_fields[l_fgc]));
		} catch (Exception e) {
			FMALog.writeToLog("Jstat", "getFullGCInfo", "ERROR", StringHandler.getStackTrace(e), (short) 10);
			return null;
		} finally {
			if (l_proc != null) {
				// Runs on every path, also ending a jstat that has not exited.
				l_proc.destroy();
			}
		}
	}
}
