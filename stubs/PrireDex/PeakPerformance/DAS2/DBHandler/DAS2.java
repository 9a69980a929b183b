// Stand-in for the maker's database access library (PrireDex.PeakPerformance.DAS2) on plain JDBC: runs the given SQL with bound values.
package PrireDex.PeakPerformance.DAS2.DBHandler;

import PrireDex.PeakPerformance.DAS2.DBConfig.DAS2Config;
import PrireDex.PeakPerformance.DAS2.DBConfig.DBInfoAttribute;
import PrireDex.PeakPerformance.DAS2.Util.AbstractQueryParameter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One connection per object, opened at the first statement and closed by close(). SQL errors go
 * to the caller.
 */
public class DAS2
{
	private final String name;
	private Connection connection = null;
	private final HashMap<String, ResultSet> results = new HashMap<String, ResultSet>();

	public DAS2()
	{
		this(null);
	}

	public DAS2(String p_name)
	{
		name = p_name;
	}

	public void select(String p_job, String p_sql, AbstractQueryParameter p_param) throws SQLException
	{
		PreparedStatement l_statement = prepare(p_sql);
		List<Object> l_values = p_param == null ? new ArrayList<Object>() : p_param.values();
		for (int i = 0; i < l_values.size(); i++)
		{
			l_statement.setObject(i + 1, oracleValue(l_statement, i + 1, l_values.get(i)));
		}
		results.put(p_job, l_statement.executeQuery());
	}

	public boolean next(String p_job) throws SQLException
	{
		ResultSet l_result = results.get(p_job);
		return l_result != null && l_result.next();
	}

	public DBRecord getRecord(String p_job) throws SQLException
	{
		ResultSet l_result = results.get(p_job);
		ResultSetMetaData l_meta = l_result.getMetaData();
		DBRecord l_record = new DBRecord();
		for (int i = 1; i <= l_meta.getColumnCount(); i++)
		{
			l_record.put(l_meta.getColumnLabel(i), l_result.getObject(i));
		}
		return l_record;
	}

	/** Binds each value with the java.sql.Types code at the same place in p_types. */
	public int execute(String p_job, String p_sql, ArrayList p_values, ArrayList p_types) throws SQLException
	{
		PreparedStatement l_statement = prepare(p_sql);
		try
		{
			for (int i = 0; p_values != null && i < p_values.size(); i++)
			{
				int l_type = ((Integer) p_types.get(i)).intValue();
				if (p_values.get(i) == null) l_statement.setNull(i + 1, l_type);
				else l_statement.setObject(i + 1, oracleValue(l_statement, i + 1, p_values.get(i)), l_type);
			}
			return l_statement.executeUpdate();
		}
		finally
		{
			l_statement.close();
		}
	}

	/** The database's clock. */
	public Date getDBTime() throws SQLException
	{
		try (PreparedStatement l_statement = prepare("SELECT CURRENT_TIMESTAMP FROM DUAL");
				ResultSet l_result = l_statement.executeQuery())
		{
			l_result.next();
			return new Date(l_result.getTimestamp(1).getTime());
		}
	}

	public void close()
	{
		try
		{
			if (connection != null) connection.close();
		}
		catch (SQLException e)
		{
			System.err.println("DAS2.close: " + e);
		}
		connection = null;
		results.clear();
	}

	/**
	 * Oracle reads a number taken from a date (SYSDATE - ?) as days; HSQLDB types that parameter as
	 * an interval and reads a number as seconds, so a number bound there is given in seconds.
	 */
	private static Object oracleValue(PreparedStatement p_statement, int p_index, Object p_value) throws SQLException
	{
		if (p_value instanceof Number && p_statement.getParameterMetaData().getParameterTypeName(p_index).startsWith("INTERVAL DAY"))
		{
			return new BigDecimal(p_value.toString()).multiply(BigDecimal.valueOf(86400));
		}
		return p_value;
	}

	private PreparedStatement prepare(String p_sql) throws SQLException
	{
		DBInfoAttribute l_info = DAS2Config.getConfig(name);
		if (l_info == null) throw new SQLException("DAS2: no database configured under " + name);
		if (connection == null)
		{
			connection = DriverManager.getConnection(l_info.getServiceInfo(), l_info.getUser(), l_info.getPassword());
		}
		PreparedStatement l_statement = connection.prepareStatement(p_sql);
		l_statement.setQueryTimeout(l_info.getQueryTimeout());
		return l_statement;
	}
}
