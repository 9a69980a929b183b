// Stand-in for the maker's messaging library (PrireDex.PeakPerformance.CSS), relayed over the ActiveMQ broker: its settings file.
package PrireDex.PeakPerformance.CSS;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Reads a properties file whose "broker" entry names the broker that carries the CSS traffic,
 * e.g. broker=tcp://127.0.0.1:61616.
 */
public class CSSConfiguration
{
	public static final String DEFAULT_PATH = "config/CSSConfiguration.cfg";

	private static final CSSConfiguration instance = new CSSConfiguration();

	private String broker = null;

	public static CSSConfiguration getInstance()
	{
		return instance;
	}

	public synchronized void parse(String p_path) throws Exception
	{
		Properties l_properties = new Properties();
		try (FileInputStream l_in = new FileInputStream(p_path))
		{
			l_properties.load(l_in);
		}
		String l_broker = l_properties.getProperty("broker");
		if (l_broker == null) throw new CSSException("no broker in " + p_path);
		broker = l_broker.trim();
	}

	/** The broker URL; the default file is read when nothing was parsed yet. */
	synchronized String getBroker() throws Exception
	{
		if (broker == null) parse(DEFAULT_PATH);
		return broker;
	}
}
