package PrireDex.PeakPerformance.FMAgent.Command;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains a started script's output or error stream line by line until it ends, so the script
 * never blocks on a full pipe. Each line goes to the log.
 */
public class ProcessResultPrint extends Thread {
	private final BufferedReader reader;

	public ProcessResultPrint(InputStream p_stream) {
		// No charset is given, so the platform default decodes the script's output.
		reader = new BufferedReader(new InputStreamReader(p_stream));
		setName("ProcessResultPrint");
		// Daemon, so a script that never closes its stream does not keep the JVM alive at exit.
		setDaemon(true);
	}

	public void run() {
		try {
			String l_line;
			while ((l_line = reader.readLine()) != null) {
				FMALog.writeToLog("[Command] " + l_line, (short) 20);
			}
		} catch (IOException e) {
			// the stream was closed: the script ended or close() was called
		}
	}

	public void close() {
		try {
			reader.close();
		} catch (IOException e) {
			FMALog.writeToLog("ProcessResultPrint", "close", "ERROR", e.toString(), (short) 10);
		}
	}
}
