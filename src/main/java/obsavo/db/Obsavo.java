/*
 * Wraps one PostgreSQL JDBC connection to read and save monthly rankings, plus static date
 * helpers. The lists of rank types, groups and interaction classes are cached until disconnect,
 * while every other read queries the database each time. A ranking is keyed by rank type, group
 * and a start and end date. getSnamesToRankQuery turns the rank type's stored SQL into the
 * subquery that picks who is ranked, and getIndividuals and getInteractionMatrix both embed it.
 * writeRankingInfo replaces a month's saved ranks in one transaction, getRankingInfo reads them
 * back as zero-based order, and connect must come before any query method.
 */
package obsavo.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class Obsavo
{
	public static String dateToString(final Date d)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
	public static String datetimeToString(final Date d)
	{
		// Gives text such as 2010-03-07 14:05:09 followed by the weekday name abbreviated in the
		// default locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE").format(d);
	}
	/**
	 * Formats a date as a quoted SQL date literal.
	 */
	private static String dateToSQLLiteral(final Date d)
	{
		// Used to splice dates into SQL text, so 2010-03-01 becomes '2010-03-01' with the quotes.
		return "'" + dateToString(d) + "'";
	}
	public static String dateToXMLString(final Date d)
	{
		// Uses the same pattern that xmlStringToDate parses, so a date written here reads back to
		// midnight of that day.
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
	public static boolean isStartOfMonth(final Date startDate)
	{
		final Calendar c = Calendar.getInstance();
		c.setTime(startDate);
		return (c.get(Calendar.DAY_OF_MONTH) == 1)? true : false;
	}
	public static boolean isEndOfMonth(final Date endDate)
	{
		final Calendar c = Calendar.getInstance();
		c.setTime(endDate);
		final int oldMonth = c.get(Calendar.MONTH);
		// Adding a day moves into the next month only from the last day, so 2010-02-28 gives true
		// but 2012-02-28, which steps to Feb 29, gives false.
		c.add(Calendar.DATE, 1);
		return (oldMonth != c.get(Calendar.MONTH))? true : false;
	}
	/**
	 * @return true if d1 and d2 are in the same month of the same year
	 */
	public static boolean isInSameMonth(final Date d1, final Date d2)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(d1);
		final int year1 = c.get(Calendar.YEAR), month1 = c.get(Calendar.MONTH);
		c.setTime(d2);
		final int year2 = c.get(Calendar.YEAR), month2 = c.get(Calendar.MONTH);
		// Years are compared too, since January 2010 and January 2011 share the same month field.
		return (year1 == year2 && month1 == month2)? true : false;
	}
	/**
	 * Given a date, returns a date which is the end of the month the original date is part of
	 * (including time).
	 * @param d Any date.
	 * @return The end of the month d is part of.
	 */
	public static Date endOfMonth(final Date d)
	{
		// Add one month, set the date to the first of that month, subtract a day -> result!
		final Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.MONTH, 1);
		// Setting the day after adding the month matters because add clamps: 2010-01-31 plus one
		// month is 2010-02-28, then day 1 gives 2010-02-01, and minus a day gives 2010-01-31 with
		// the original time of day kept.
		c.set(Calendar.DATE, 1);
		c.add(Calendar.DATE, -1);
		return c.getTime();
	}
	private Connection _connection;
	/**
	 * A null cache means the list has not been loaded on the current connection; disconnect resets
	 * all three to null.
	 */
	private ArrayList<Group> _cachedGroups;
	private ArrayList<String> _cachedClasses;
	private ArrayList<RankType> _cachedRankTypes;

	public Obsavo() throws ClassNotFoundException
	{
		_connection = null;
		_cachedGroups = null;
		_cachedClasses = null;
		_cachedRankTypes = null;

		// Loads the PostgreSQL driver class so DriverManager can find it, and fails at
		// construction if the driver is not on the classpath.
		Class.forName("org.postgresql.Driver");
	}
	public void connect(final String hostname, final String port, final String username, 
		final String password, final String database, final Boolean requireSSL)
		throws SQLException
	{
		// Reconnecting first closes the old connection, which also drops the caches built from the
		// old database.
		if (_connection != null) disconnect();
		final Properties props = new Properties();
		props.setProperty("user", username);
		props.setProperty("password", password);
		// requireSSL is unboxed here, so it must not be null.
		if (requireSSL)
		{
			props.setProperty("ssl", "true");
		}
		_connection = DriverManager.getConnection("jdbc:postgresql://" + hostname + ":" +
			port + "/" + database, props);
	}
	public boolean isConnected()
	{
		return (_connection != null)? true : false;
	}
	public void disconnect() throws SQLException
	{
		// Requires an open connection, because _connection is dereferenced before any null check.
		_connection.close();
		_connection = null;
		_cachedGroups = null;
		_cachedClasses = null;
		_cachedRankTypes = null;
	}
	public RankType[] getRankTypes() throws SQLException
	{
		if (_cachedRankTypes == null)
		{
			ArrayList<RankType> rankTypes = new ArrayList<RankType>();
			Statement stmt = _connection.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT DISTINCT rnktype, descr FROM rnktypes " +
				"ORDER BY rnktype");
			while (rs.next())
			{
				rankTypes.add(new RankType(rs.getString(1), rs.getString(2)));
			}
			rs.close();
			stmt.close();
			// The cache is set only after the whole result is read, so a failed query leaves it
			// null and the next call tries again.
			_cachedRankTypes = rankTypes;
		}
		// Each call copies the cached list into a fresh array, so callers may reorder the array
		// without changing the cache.
		return _cachedRankTypes.toArray(new RankType[_cachedRankTypes.size()]);
	}
	public Group[] getGroups() throws SQLException
	{
		if (_cachedGroups == null)
		{
			ArrayList<Group> groups = new ArrayList<Group>();
			Statement stmt = _connection.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT DISTINCT gid, name FROM groups " +
				"ORDER BY gid;");
			while (rs.next())
			{
				groups.add(new Group(rs.getBigDecimal(1), rs.getString(2)));
			}
			rs.close();
			stmt.close();
			_cachedGroups = groups;
		}
		return _cachedGroups.toArray(new Group[_cachedGroups.size()]);
	}
	public String[] getInteractionClasses() throws SQLException
	{
		if (_cachedClasses == null)
		{
			ArrayList<String> classes = new ArrayList<String>();
			Statement stmt = _connection.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT DISTINCT class FROM acts ORDER BY class;");
			while (rs.next())
			{
				classes.add(rs.getString(1));
			}
			rs.close();
			stmt.close();
			_cachedClasses = classes;
		}
		return _cachedClasses.toArray(new String[_cachedClasses.size()]);
	}
	public String getSnamesToRankQuery(final RankingIdentifier rankingId) throws SQLException
	{
		Statement stmt = _connection.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT query FROM rnktypes WHERE rnktype = " +
			rankingId.rankType.toSQLLiteral());
		rs.next();
		String query = rs.getString(1);
		rs.close();
		stmt.close();
		// The stored query text uses %s for the start date, %f for the end date and %g for the
		// group, and replace fills every occurrence, e.g. BETWEEN %s AND %f becomes BETWEEN
		// '2010-03-01' AND '2010-03-31'. The rank type needs a row in rnktypes, and only the first
		// row is read.
		query = query.replace("%s", dateToSQLLiteral(rankingId.startDate));
		query = query.replace("%f", dateToSQLLiteral(rankingId.endDate));
		query = query.replace("%g", rankingId.group.toSQLLiteral());
		return query;
	}
	public Individual[] getIndividuals(final RankingIdentifier rankingId)
		throws SQLException
	{
		final String snamesToRankQuery = getSnamesToRankQuery(rankingId);

		Statement stmt = _connection.createStatement();
		// Columns 1 to 15 are biograph's own, read by position, so a change to biograph's column
		// order shifts every index below. The two subqueries add columns 16 and 17: the earliest
		// matured date and the earliest ranked date.
		ResultSet rs = stmt.executeQuery("SELECT *, " +
			"(SELECT MIN(matured) FROM maturedates WHERE sname = biograph.sname), " +
			"(SELECT MIN(ranked) FROM rankdates WHERE sname = biograph.sname) " +
			"FROM biograph WHERE sname IN (" + snamesToRankQuery + ") " +
			"ORDER BY sname");
		// The rows come in sname order, so the returned array is sorted by sname.
		ArrayList<Individual> individuals = new ArrayList<Individual>();
		while (rs.next())
		{
			// getObject is checked before getInt because getInt returns 0 for SQL NULL, so a
			// missing integer stays null rather than zero. Sex and entrytype keep only the first
			// character, so a value that is not null must also be non-empty.
			individuals.add(new Individual(
				rs.getString(2),                                                  // sname
				rs.getObject(1) == null ? null : new Integer(rs.getInt(1)),
				rs.getString(3),
				rs.getString(4),
				rs.getDate(5),
				rs.getBigDecimal(6),
				rs.getString(7) == null ? null
                                                : rs.getString(7).toCharArray()[0],       // sex
				rs.getBigDecimal(8),
				rs.getDate(9),
				rs.getObject(10) == null ? null : new Integer(rs.getInt(10)),
				rs.getObject(11) == null ? null : new Integer(rs.getInt(11)),
				rs.getObject(12) == null ? null : new Integer(rs.getInt(12)),
				rs.getObject(13) == null ? null : new Integer(rs.getInt(13)),
				rs.getDate(14),
				rs.getString(15) == null ? null : rs.getString(15).toCharArray()[0],  // entrytype
				rs.getDate(16),
				rs.getDate(17)
			));
		}
		rs.close();
		stmt.close();
		return individuals.toArray(new Individual[individuals.size()]);
	}
	public int[][] getInteractionMatrix(final RankingIdentifier rankingId, final InteractionSpec interactionSpec,
		final Individual[] individuals)
		throws SQLException
	{
		final String snamesToRankQuery = getSnamesToRankQuery(rankingId);
		// Rows are actors and columns are actees, both indexed by position in individuals, which
		// should come from getIndividuals for the same rankingId so every sname is found.
		final int[][] result = new int[individuals.length][individuals.length];

		for (int i = 0; i < individuals.length; i++)
			for (int j = 0; j < individuals.length; j++)
				result[i][j] = 0;

		// Counts each actor-to-actee pair whose date falls inclusively within the interaction
		// dates and whose act belongs to the bound class, with both sides limited to the ranked
		// individuals.
		PreparedStatement stmt = _connection
			.prepareStatement("SELECT actor, actee, COUNT(*) FROM actor_actees" +
						" WHERE actor IN (" + snamesToRankQuery + ")" +
						" AND actee IN (" + snamesToRankQuery + ")" +
						" AND date >= " + dateToSQLLiteral(interactionSpec.startDate) +
						" AND date <= " + dateToSQLLiteral(interactionSpec.endDate) +
						" AND act IN (SELECT act FROM acts" +
									 " WHERE class = ?) " +
						" GROUP BY actor, actee");
		stmt.setString(1, interactionSpec.interactionClass);
		ResultSet rs = stmt.executeQuery();
		while (rs.next())
		{
			final String actor = rs.getString(1);
			final String actee = rs.getString(2);
			final int count = rs.getInt(3);
			final int actorNum = Individual.findIndividualBySname(actor, individuals);
			final int acteeNum = Individual.findIndividualBySname(actee, individuals);
			// The assertion runs only when assertions are enabled; otherwise an unknown sname
			// gives index -1 and an ArrayIndexOutOfBoundsException.
			assert(actorNum != -1 && acteeNum != -1);
			// GROUP BY yields each pair once, so a plain assignment is enough, e.g. three grooms
			// of B by A give result[a][b] = 3.
			result[actorNum][acteeNum] = count;
		}
		rs.close();
		stmt.close();
		return result;
	}
	public void writeRankingInfo(final RankingIdentifier rankingId, final Individual[] individuals, final int[] newOrder)
		throws SQLException
	{
		// The ranking must span exactly one calendar month, and this is checked only with
		// assertions enabled.
		assert(isStartOfMonth(rankingId.startDate) && isEndOfMonth(rankingId.endDate) &&
			   isInSameMonth(rankingId.startDate, rankingId.endDate));
		// Autocommit is turned off so the delete and all inserts are committed together. On an
		// error they are rolled back. Either way the caller's setting is put back.
		final boolean autoCommit = _connection.getAutoCommit();
		_connection.setAutoCommit(false);
		try {
			Statement stmt = _connection.createStatement();
			// Deleting the month's rows first makes a repeated save replace the earlier ranking
			// instead of adding to it.
			stmt.executeUpdate("DELETE FROM ranks WHERE rnkdate = " + dateToSQLLiteral(rankingId.startDate) +
									" AND grp = " + rankingId.group.toSQLLiteral() +
									" AND rnktype = " + rankingId.rankType.toSQLLiteral());
			PreparedStatement insert = _connection.prepareStatement(
									"INSERT INTO ranks(rnkdate, grp, rnktype, sname, rank) VALUES (" +
									dateToSQLLiteral(rankingId.startDate) + ", " +
									rankingId.group.toSQLLiteral() + ", " +
									rankingId.rankType.toSQLLiteral() + ", ?, ?)");
			// newOrder[i] is the individuals index ranked at position i+1, so {2,0,1} saves
			// individuals[2] as rank 1, individuals[0] as 2 and individuals[1] as 3.
			for (int i = 0; i < newOrder.length; i++)
			{
				final String sname = individuals[newOrder[i]].sname;
				insert.setString(1, sname);
				insert.setInt(2, i + 1);
				insert.executeUpdate();
			}
			_connection.commit();
			stmt.close();
			insert.close();
		}
		catch (SQLException e)
		{
			// Undoes the delete and any inserts already made, then rethrows the same exception.
			_connection.rollback();
			throw e;
		}
		finally
		{
			_connection.setAutoCommit(autoCommit);
		}
	}
	public RankingInfo getRankingInfo(final RankingIdentifier rankingId)
		throws SQLException
	{
		// Rankings are saved per calendar month, so any other span returns null without querying.
		if (!isStartOfMonth(rankingId.startDate) || !isEndOfMonth(rankingId.endDate) ||
			!isInSameMonth(rankingId.startDate, rankingId.endDate))
			return null;

		Statement stmt = _connection.createStatement();
		ResultSet rs = stmt
			.executeQuery("SELECT sname, rank FROM ranks" +
						" WHERE grp = " + rankingId.group.toSQLLiteral() +
						" AND rnktype = " + rankingId.rankType.toSQLLiteral() +
						" AND rnkdate = " + dateToSQLLiteral(rankingId.startDate) +
						" ORDER BY rank");
		Vector<String> snames = new Vector<String>();
		Vector<Integer> order = new Vector<Integer>();
		while (rs.next())
		{
			snames.add(rs.getString(1));
			// Stored ranks are one-based, so rank 1 becomes order 0, and snames and order stay
			// parallel in rank order.
			order.add(rs.getInt(2) - 1);
		}
		rs.close();
		stmt.close();
		if (snames.isEmpty())
			return null;
		return new RankingInfo(rankingId, snames, order);
	}
	public Date getLatestRankingDateSaved(final RankingIdentifier rankingId)
		throws SQLException
	{
		Statement stmt = _connection.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT MAX(rnkdate) FROM ranks " +
								" WHERE grp = " + rankingId.group.toSQLLiteral() +
								" AND rnktype = " + rankingId.rankType.toSQLLiteral() +
								" AND rnkdate <= " + dateToSQLLiteral(rankingId.startDate));
		Date latest = null;
		// MAX always returns one row, and its value is NULL when nothing matches, so latest stays
		// null when no ranking exists at or before startDate.
		while (rs.next())
		{
			latest = rs.getDate(1);
		}
		rs.close();
		stmt.close();
		return latest;
	}
	public static Date xmlStringToDate(final String date) throws LoadFromXMLException
	{
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range value such as 2010-13-01
			// rolls over to 2011-01-01 instead of failing.
			return new SimpleDateFormat("yyyy-MM-dd").parse(date);
		}
		catch (ParseException e)
		{
			// Keeps the ParseException as the cause and quotes the bad input in the message.
			throw new LoadFromXMLException("'" + date + "' is not formatted correctly as a date", e);
		}
	}
	/**
	 * Checked exception for text that cannot be read as expected, with an optional underlying
	 * cause.
	 */
	public static class LoadFromXMLException extends Exception
	{
		private static final long serialVersionUID = 1;

		public LoadFromXMLException(final String message)
		{
			super(message);
		}
		public LoadFromXMLException(final String message, final Throwable cause)
		{
			super(message, cause);
		}
	}
	/**
	 * Checked exception with a message and optional cause; its fixed serialVersionUID keeps
	 * serialized forms compatible.
	 */
	public static class DumpToXMLException extends Exception
	{
		private static final long serialVersionUID = 1;

		public DumpToXMLException(final String message)
		{
			super(message);
		}
		public DumpToXMLException(final String message, final Throwable cause)
		{
			super(message, cause);
		}
	}
}
