/*
 * Runs a named public no-argument method of a target object on a thread, found by reflection when
 * constructed. If the method ends by throwing, `run` logs it and calls it again at once with no
 * delay, repeating until it returns normally. Lookup failures, a null target, and any other
 * reflective errors are logged, and `run` then finishes.
 */
package PrireDex.PeakPerformance.FMAgent;

import PrireDex.PeakPerformance.FMAgent.Config.FMALog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThreadStart implements Runnable {

	private final Object target;
	private Method method = null;

	public ThreadStart(final Object target, final String methodName) {
		if (target != null) {
			this.target = target;
			try {
				// `getMethod` matches only public methods, inherited ones included, that take no
				// parameters; if none matches, `method` stays null and `run` invokes nothing.
				this.method = target.getClass().getMethod(methodName);
			} catch (Exception e) {
				FMALog.writeToLog("ThreadStart", "ThreadStart", "ERROR", ThreadStart.getStackTrace(e),
						(short) 10);
			}
		} else {
			this.target = null;
		}
	}

	@Override
	public void run() {
		boolean isBreak = true;

		// Re-invoke the target method while it fails with an exception of its own
		do {
			isBreak = true;

			try {
				if (this.method != null) {
					this.method.invoke(this.target);
				}
			} catch (InvocationTargetException e) {
				FMALog.writeToLog("ThreadStart", "ThreadStart", "ERROR", ThreadStart.getStackTrace(e),
						(short) 10);
				// Only exceptions thrown by the invoked method itself arrive wrapped in
				// `InvocationTargetException`, so only they cause another attempt.
				isBreak = false;

			} catch (Exception e) {
				FMALog.writeToLog("ThreadStart", "ThreadStart", "ERROR", ThreadStart.getStackTrace(e),
						(short) 10);
			} catch (Throwable e) {
				FMALog.writeToLog("ThreadStart", "ThreadStart", "ERROR", ThreadStart.getStackTrace(e),
						(short) 10);
			}
		} while (!isBreak);

	}

	/**
	 * Renders the full printed stack trace into a string for the log, or returns null for a null
	 * throwable.
	 */
	public static String getStackTrace(final Throwable exception) {
		String result = null;

		if (exception != null) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			exception.printStackTrace(new PrintStream(out));
			result = out.toString();
		}

		return result;
	}
}
