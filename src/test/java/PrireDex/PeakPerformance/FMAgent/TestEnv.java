package PrireDex.PeakPerformance.FMAgent;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.security.AuthenticationUser;
import org.apache.activemq.security.SimpleAuthenticationPlugin;
import org.hsqldb.cmdline.SqlFile;
import org.hsqldb.server.Server;

/**
 * What the tests need around the agent, in the test JVM's own network namespace: the HSQLDB server
 * loaded with sql/fmagent.sql, the broker, framework stand-ins started through their script, and
 * subscribers of bus subjects.
 */
public class TestEnv {
	public static final String DB_URL = "jdbc:hsqldb:hsql://127.0.0.1:9001/fmagent";
	public static final String BROKER_URL = "tcp://127.0.0.1:61616";
	/**
	 * Resolved against the working directory once, when the class loads.
	 */
	public static final String SCRIPT = new File("stubs/bin/startPP.sh").getAbsolutePath();
	/** The JMX login of the shipped settings. */
	public static final Map<String, Object> JMX_LOGIN = Collections.singletonMap("jmx.remote.credentials", new String[] { "fmagent", "fmagent-jmx" });

	/**
	 * Every member process started here, ended by the shutdown hook that start() adds.
	 */
	private static final List<Process> members = new ArrayList<Process>();

	/** Starts the database with the shipped schema and settings, and the broker. */
	public static void start() throws Exception {
		Server l_server = new Server();
		l_server.setDatabaseName(0, "fmagent");
		// An in-memory database, so its content is gone when this JVM ends.
		l_server.setDatabasePath(0, "mem:fmagent");
		// all addresses of the test's namespace: its lo, and the veth of PeerAgentTest
		l_server.setAddress("0.0.0.0");
		l_server.setSilent(true);
		l_server.setLogWriter(null);
		l_server.start();
		try (Connection l_connection = DriverManager.getConnection(DB_URL, "SA", "")) {
			SqlFile l_file = new SqlFile(new File("sql/fmagent.sql"));
			// sql/fmagent.sql can use CHECKOUT as the absolute working directory.
			l_file.addUserVars(Collections.singletonMap("CHECKOUT", new File("").getAbsolutePath()));
			l_file.setConnection(l_connection);
			l_file.execute();
		}
		// the agent logs in to the broker with the user of its settings; the stand-ins come in without one
		setProperty("AMQ_USER", "fmagent");
		setProperty("AMQ_PASSWORD", "fmagent-amq");
		SimpleAuthenticationPlugin l_users = new SimpleAuthenticationPlugin(Collections.singletonList(new AuthenticationUser("fmagent", "fmagent-amq", "agents")));
		// subscribe() and the members connect without a user, so anonymous access must stay
		// allowed.
		l_users.setAnonymousAccessAllowed(true);
		BrokerService l_broker = new BrokerService();
		l_broker.setPlugins(new BrokerPlugin[] { l_users });
		// No persistence, so no broker state carries over between runs.
		l_broker.setPersistent(false);
		l_broker.setUseJmx(false);
		// All addresses, so the peer namespace reaches the broker at 10.231.0.1.
		l_broker.addConnector("tcp://0.0.0.0:61616");
		l_broker.start();
		// The hook ends the members even when a test fails before stopping them.
		Runtime.getRuntime().addShutdownHook(new Thread(TestEnv::stopMembers));
	}

	/** Shorter intervals than the shipped ones, so that the agent's loops turn quickly. */
	public static void quickSettings() throws Exception {
		setProperty("CHECK_INTERVAL", "1");
		setProperty("REMOTE_INTERVAL", "2");
		setProperty("TIMER_INTERVAL", "2");
		setProperty("MESSAGE_TIMEOUT", "3");
		setProperty("DB_CHECK_INTERVAL", "1");
		setProperty("PPMON_INTERVAL", "2");
		setProperty("ADD_INTERVAL", "0");
	}

	public static void setProperty(String p_name, String p_value) throws Exception {
		// A name with no row in CONFIG_PROPERTY_MST_PP changes nothing; the update count is not
		// checked.
		update("UPDATE CONFIG_PROPERTY_MST_PP SET PROPERTY_VALUE = ? WHERE PROPERTY_NAME = ?", p_value, p_name);
	}

	public static void startAgent() throws Exception {
		// The agent runs inside the test JVM, so the tests read its static framework table
		// directly.
		System.setProperty("CONFIG", "config/FMAgentConfig.xml");
		FMAgent.main(new String[0]);
	}

	public static int update(String p_sql, Object... p_values) throws Exception {
		// Each call opens a new connection in JDBC's default auto-commit, so the agent sees each
		// change at once.
		try (Connection l_connection = DriverManager.getConnection(DB_URL, "SA", "");
				PreparedStatement l_statement = l_connection.prepareStatement(p_sql)) {
			for (int i = 0; i < p_values.length; i++) {
				l_statement.setObject(i + 1, p_values[i]);
			}
			return l_statement.executeUpdate();
		}
	}

	/** The first column of the first row, as text; null when there is no row. */
	public static String query(String p_sql, Object... p_values) throws Exception {
		try (Connection l_connection = DriverManager.getConnection(DB_URL, "SA", "");
				PreparedStatement l_statement = l_connection.prepareStatement(p_sql)) {
			for (int i = 0; i < p_values.length; i++) {
				l_statement.setObject(i + 1, p_values[i]);
			}
			ResultSet l_result = l_statement.executeQuery();
			// Null both when there is no row and when the value is SQL NULL.
			return l_result.next() ? l_result.getString(1) : null;
		}
	}

	public static String dbStatus(String p_mid) throws Exception {
		return query("SELECT S.STATUS FROM FRAMEWORK_MST_STATUS_PP S, FRAMEWORK_MST_PP F WHERE S.FRAMEWORK_RAWID = F.RAWID AND F.MEMBER_ID = ?", p_mid);
	}

	/** Starts a member through its SHELL_PATH script, as the agent does, with the stand-in's settings. */
	public static Process startMember(String p_mid, Map<String, String> p_env) throws Exception {
		ProcessBuilder l_builder = new ProcessBuilder(SCRIPT, "FW1", p_mid).redirectErrorStream(true)
				.redirectOutput(new File("target/" + p_mid + ".out"));
		// Cleared first so a member gets a database only when p_env names one, not through this
		// JVM's own environment.
		l_builder.environment().put("PP_DB", "");
		l_builder.environment().putAll(p_env);
		Process l_process = l_builder.start();
		members.add(l_process);
		return l_process;
	}

	/** Ends the member JVMs that the tests started; the test JVM's wrapper ends what the agent started. */
	public static void stopMembers() {
		for (Process l_process : members) {
			l_process.destroyForcibly();
		}
	}

	/** The agent's log of today, as configured in config/FMAgentConfig.xml. */
	public static String log() throws Exception {
		// The file name holds today's date, so a run across midnight reads the new day's log.
		File l_log = new File("target/log/FMAgent_" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".log");
		return new String(java.nio.file.Files.readAllBytes(l_log.toPath()));
	}

	/** Every text message that arrives on the subject's topic from now on. */
	public static BlockingQueue<String> subscribe(String p_subject) throws Exception {
		final BlockingQueue<String> l_queue = new LinkedBlockingQueue<String>();
		javax.jms.Connection l_connection = new ActiveMQConnectionFactory(BROKER_URL).createConnection();
		l_connection.start();
		Session l_session = l_connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// Only messages published after this call arrive.
		l_session.createConsumer(new ActiveMQTopic(p_subject)).setMessageListener(p_message -> {
			try {
				l_queue.add(((TextMessage) p_message).getText());
			} catch (Exception e) {
				// A message that is not text still leaves a trace in the queue.
				l_queue.add("not text: " + e);
			}
		});
		return l_queue;
	}

	/** The first message of the queue that contains the text, within the seconds given; null if none. */
	public static String next(BlockingQueue<String> p_queue, String p_text, int p_seconds) throws Exception {
		// Messages that do not match are taken off the queue and are lost to later calls.
		long l_end = System.currentTimeMillis() + p_seconds * 1000L;
		while (System.currentTimeMillis() < l_end) {
			// The short poll lets the deadline be checked every 200 ms.
			String l_message = p_queue.poll(200, TimeUnit.MILLISECONDS);
			if (l_message != null && l_message.contains(p_text)) {
				return l_message;
			}
		}
		return null;
	}

	/** Polls until the value equals the expected one or the seconds pass; returns the last value. */
	public static <T> T waitFor(Supplier<T> p_value, T p_expected, int p_seconds) throws Exception {
		long l_end = System.currentTimeMillis() + p_seconds * 1000L;
		// One reading is taken even with 0 seconds; p_expected must not be null.
		T l_value = p_value.get();
		while (!p_expected.equals(l_value) && System.currentTimeMillis() < l_end) {
			Thread.sleep(200);
			l_value = p_value.get();
		}
		// The last value is returned so that assertEquals shows what was seen at the timeout.
		return l_value;
	}

	/** A Supplier over a call that may throw. */
	public interface Call<T> {
		T get() throws Exception;
	}

	public static <T> Supplier<T> of(Call<T> p_call) {
		return () -> {
			try {
				return p_call.get();
			} catch (Exception e) {
				// A checked exception becomes unchecked, which ends waitFor and fails the test.
				throw new RuntimeException(e);
			}
		};
	}
}
