package obsavo.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * A central class to read data out of and write rankings back to a ObsaVo database. It also
 * provides the date conversions used when serialising and deserialising data to and from XML.
 */
public class Obsavo {

    /**
     * Null whenever no database is connected; isConnected() tests only this field.
     */
    private Connection _connection = null;
    // using caches in these methods has two purposes:
    //    - the data will only be read from the database once
    //    - additionally, the objects' orderings are well-defined, so can be matched up with indices
    // the only tricky thing here is when these caches should be invalidated. this is
    // disconnect() for now.
    private ArrayList<Group> _cachedGroups = null;
    private ArrayList<String> _cachedClasses = null;
    private ArrayList<RankType> _cachedRankTypes = null;

    /// database import/export functions
    // format strings and conversion methods for date/time objects used by database

    /// format a java.util.Date in the yyyy-MM-dd format used by postgres
    public static String dateToString(Date date) {
        // A new SimpleDateFormat is built on each call, so no formatter state is shared between
        // calls or threads. The date is rendered in the default time zone.
        return (new java.text.SimpleDateFormat("yyyy-MM-dd")).format(date);
    }

    /// format a java.util.Date in the yyyy-MM-dd HH:mm:ss EEE format, in the default time zone.
    public static String datetimeToString(Date date) {
        // EEE adds an abbreviated day name, which follows the default locale.
        return (new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE")).format(date);
    }

    /// utility methods for xml io

    public static class LoadFromXMLException extends Exception {
        private static final long serialVersionUID = 1L;

        public LoadFromXMLException(String message) {
            super(message);
        }

        public LoadFromXMLException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class DumpToXMLException extends Exception {
        private static final long serialVersionUID = 1L;

        public DumpToXMLException(String message) {
            super(message);
        }

        public DumpToXMLException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /// format a java.util.Date in the yyyy-MM-dd format used in obsavo xml
    public static String dateToXMLString(Date date) {
        return (new java.text.SimpleDateFormat("yyyy-MM-dd")).format(date);
    }

    /**
     * Uses the default time zone, as all the date helpers here do.
     */
    public static boolean isStartOfMonth(Date d1) {
        Calendar d1cal = Calendar.getInstance();
        d1cal.setTime(d1);
        if (d1cal.get(Calendar.DATE) == 1) {
            return true;
        } else {
            return false;
        }
    }

    // true if the following day falls in a different month
    public static boolean isEndOfMonth(Date d1) {
        Calendar d1cal = Calendar.getInstance();
        d1cal.setTime(d1);
        int month1 = d1cal.get(Calendar.MONTH);
        // Stepping forward one day lets Calendar handle month lengths and leap years. The last day
        // of any month rolls into the next month, so it returns true. The 28th of February in a
        // leap year stays in February, so it returns false.
        d1cal.add(Calendar.DATE, 1);
        if (month1 != d1cal.get(Calendar.MONTH)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The year is compared as well, so the same month in two different years gives false.
     */
    public static boolean isInSameMonth(Date d1, Date d2) {
        Calendar d1cal = Calendar.getInstance();
        d1cal.setTime(d1);
        int year1 = d1cal.get(Calendar.YEAR);
        int month1 = d1cal.get(Calendar.MONTH);
        d1cal.setTime(d2);
        int year2 = d1cal.get(Calendar.YEAR);
        int month2 = d1cal.get(Calendar.MONTH);
        if (year1 == year2 && month1 == month2) {
            return true;
        } else {
            return false;
        }
    }

    public static Date endOfMonth(Date d1) {
        Calendar d1cal = Calendar.getInstance();
        d1cal.setTime(d1);
        // The month is advanced first and then set to day 1, so stepping back one day lands on the
        // last day of the original month, whatever its length. Any day in April goes to May 1 and
        // then to April 30. The time of day from d1 is kept.
        d1cal.add(Calendar.MONTH, 1);
        d1cal.set(Calendar.DATE, 1);
        d1cal.add(Calendar.DATE, -1);
        return d1cal.getTime();
    }

    /// parse a java.util.Date out of a yyyy-MM-dd format used in obsavo xml
    public static Date xmlStringToDate(String dateText) throws LoadFromXMLException {
        // SimpleDateFormat is lenient by default and reads only a leading date. Out-of-range
        // fields roll over into the next unit instead of failing, and trailing text is ignored.
        try {
            return (new java.text.SimpleDateFormat("yyyy-MM-dd")).parse(dateText);
        } catch (java.text.ParseException pe) {
            throw new LoadFromXMLException("'" + dateText
                    + "' is not formatted correctly as a date", pe);
        }
    }

    /// output a string representation of a date that can be put into an SQL statement.
    private static String dateToSQLLiteral(Date date) {
        // The quotes are added here, so callers splice the result straight into SQL text.
        return "'" + (new java.text.SimpleDateFormat("yyyy-MM-dd")).format(date) + "'";
    }

    /**
     * Loads the PostgreSQL JDBC driver.
     * @throws ClassNotFoundException if the driver is not on the classpath
     */
    public Obsavo() throws ClassNotFoundException {
        // Loading the class registers the driver with DriverManager, which connect() relies on to
        // resolve jdbc:postgresql URLs.
        Class.forName("org.postgresql.Driver");
    }

    public void connect(String server, String port, String username, String password,
            String dbName, Boolean isSSL) throws SQLException {
        // Reconnecting goes through disconnect(), which also drops the caches. Data read from the
        // previous database is therefore never served for the new one.
        if (_connection != null)
            disconnect();
        java.util.Properties props = new java.util.Properties();
        props.setProperty("user", username);
        props.setProperty("password", password);
        // isSSL is unboxed here, so it must not be null.
        if (isSSL) {
            props.setProperty("ssl", "true");
        }
        _connection = DriverManager.getConnection("jdbc:postgresql://" + server + ":" + port + "/"
                + dbName, props);
    }

    public boolean isConnected() {
        if (_connection != null) {
            return true;
        } else {
            return false;
        }
    }

    public void disconnect() throws SQLException {
        // Requires an open connection, because a null _connection throws NullPointerException
        // here. Clearing the caches afterwards makes the next getter re-read from the database.
        this._connection.close();
        this._connection = null;
        this._cachedClasses = null;
        this._cachedGroups = null;
        this._cachedRankTypes = null;
    }

    /// loaders (from database)

    public RankType[] getRankTypes() throws SQLException {
        // Read once per connection. Each call returns a fresh array in rnktype order, so an index
        // stays valid until disconnect().
        if (_cachedRankTypes == null) {
            ArrayList<RankType> rankTypes = new ArrayList<RankType>();
            Statement st = _connection.createStatement();
            ResultSet rs = st.executeQuery("SELECT DISTINCT rnktype, descr "
                    + "FROM rnktypes ORDER BY rnktype");
            while (rs.next()) {
                rankTypes.add(new RankType(rs.getString(1), rs.getString(2)));
            }
            rs.close();
            st.close();
            _cachedRankTypes = rankTypes;
        }
        return _cachedRankTypes.toArray(new RankType[_cachedRankTypes.size()]);
    }

    public Group[] getGroups() throws SQLException {
        if (_cachedGroups == null) {
            ArrayList<Group> groups = new ArrayList<Group>();
            Statement st = _connection.createStatement();
            // ORDER BY gid fixes the order, so positions in the returned array can be matched
            // across calls.
            ResultSet rs = st.executeQuery("SELECT DISTINCT gid, name FROM groups ORDER BY gid;");
            while (rs.next()) {
                groups.add(new Group(rs.getBigDecimal(1), rs.getString(2)));
            }
            rs.close();
            st.close();
            _cachedGroups = groups;
        }
        return _cachedGroups.toArray(new Group[_cachedGroups.size()]);
    }

    public String[] getInteractionClasses() throws SQLException {
        if (_cachedClasses == null) {
            ArrayList<String> classes = new ArrayList<String>();
            Statement st = _connection.createStatement();
            ResultSet rs = st.executeQuery("SELECT DISTINCT class FROM acts ORDER BY class;");
            while (rs.next()) {
                classes.add(rs.getString(1));
            }
            rs.close();
            st.close();
            _cachedClasses = classes;
        }
        return _cachedClasses.toArray(new String[_cachedClasses.size()]);
    }

    /**
     * Returns a query that, when executed, will return the list of snames to rank. The query is
     * read from the rnktypes table; its substrings %s and %f are replaced with the SQL literals of
     * the start date and finish date respectively, and %g with the SQL literal for the group that
     * is being ranked.
     */
    public String getSnamesToRankQuery(RankingIdentifier spec) throws SQLException {
        Statement st = _connection.createStatement();
        ResultSet rs = st.executeQuery("SELECT query FROM rnktypes WHERE rnktype = "
                + spec.rankType.toSQLLiteral());
        // At least one rnktypes row is expected for the rank type, and only the first row is used.
        rs.next();
        String query = rs.getString(1);
        rs.close();
        st.close();
        // replace() substitutes every occurrence. The date literals contain no '%', so the %s and
        // %f substitutions cannot create a later token.
        return query.replace("%s", dateToSQLLiteral(spec.startDate))
                .replace("%f", dateToSQLLiteral(spec.endDate))
                .replace("%g", spec.group.toSQLLiteral());
    }

    public Individual[] getIndividuals(RankingIdentifier spec) throws SQLException {
        String query = getSnamesToRankQuery(spec);
        Statement st = _connection.createStatement();
        // The rank-type query is embedded as a subselect, so it must return a single sname column.
        // The two scalar subselects give the earliest matured and ranked dates, or NULL if there
        // are none.
        ResultSet rs = st
                .executeQuery("SELECT bioid, sname, name, pid, birth, bstatus, sex, matgrp, statdate, "
                        + "status, dcause, dcauseconfidence, (SELECT MIN(matured) FROM maturedates "
                        + "WHERE sname = biograph.sname), (SELECT MIN(ranked) FROM rankdates "
                        + "WHERE sname = biograph.sname) FROM biograph "
                        + "WHERE sname IN ("
                        + query + ") " + "ORDER BY sname");
        ArrayList<Individual> inds = new ArrayList<Individual>();
        while (rs.next()) {
            // getInt returns 0 for SQL NULL, so getObject is checked first to keep NULL as null.
            // Column 2 (sname) comes first to match the constructor. A non-null sex must be
            // non-empty, because only its first character is kept.
            inds.add(new Individual(rs.getString(2), rs.getObject(1) != null ? new Integer(rs.getInt(1))
                    : null, rs.getString(3), rs.getString(4), rs.getDate(5), rs.getObject(6) != null ? new Integer(
                    rs.getInt(6)) : null, rs.getString(7) != null ? Character.valueOf(rs.getString(7)
                    .toCharArray()[0]) : null, rs.getBigDecimal(8), rs.getDate(9),
                    rs.getObject(10) != null ? new Integer(rs.getInt(10)) : null,
                    rs.getObject(11) != null ? new Integer(rs.getInt(11)) : null,
                    rs.getObject(12) != null ? new Integer(rs.getInt(12)) : null,
                    rs.getDate(13), rs.getDate(14)));
        }
        rs.close();
        st.close();
        return inds.toArray(new Individual[inds.size()]);
    }

    /**
     * Extracts an interaction matrix, with rows and columns sorted according to the order of
     * individuals in 'order'.
     */
    public int[][] getInteractionMatrix(RankingIdentifier rankSpec, InteractionSpec actSpec,
            Individual[] order) throws SQLException {
        String query = getSnamesToRankQuery(rankSpec);
        int[][] interactionMatrix = new int[order.length][order.length];
        // ensure all entries of the interaction matrix are initialized to zero
        for (int i = 0; i < order.length; ++i) {
            for (int j = 0; j < order.length; ++j) {
                interactionMatrix[i][j] = 0;
            }
        }
        // The snames query appears twice, so both actor and actee are limited to the ranked set.
        // The date range includes both ends. GROUP BY gives one row per ordered pair, so each cell
        // is written only once.
        PreparedStatement actions = _connection
                .prepareStatement("SELECT actor, actee, COUNT(*) FROM actor_actees"
                        + " WHERE actor IN (" + query + ")" + " AND actee IN (" + query + ")"
                        + " AND date >= " + dateToSQLLiteral(actSpec.startDate) + " AND date <= "
                        + dateToSQLLiteral(actSpec.endDate)
                        + " AND act IN (SELECT act FROM acts WHERE class = ?) "
                        + " GROUP BY actor, actee");
        actions.setString(1, actSpec.interactionClass);
        ResultSet rsInterx = actions.executeQuery();
        while (rsInterx.next()) {
            String actor = rsInterx.getString(1);
            String actee = rsInterx.getString(2);
            int count = rsInterx.getInt(3);
            // Rows of the matrix are actors and columns are actees, indexed by position in
            // 'order'.
            int actorInd = Individual.findIndividualBySname(actor, order);
            int acteeInd = Individual.findIndividualBySname(actee, order);
            // 'order' must contain every sname the query can return. With assertions disabled, a
            // -1 index throws ArrayIndexOutOfBoundsException on the next line.
            assert actorInd != -1 && acteeInd != -1;
            interactionMatrix[actorInd][acteeInd] = count;
        }
        rsInterx.close();
        actions.close();
        return interactionMatrix;
    }

    /// saver (to database)

    /**
     * Writes a ranking back to the database, replacing any ranking already saved for the same
     * month, group and rank type.
     * @param spec The ranking specification that identifies the ranking; it must cover exactly
     * one calendar month
     * @param inds the individuals being ranked
     * @param order indices into 'inds', from the highest rank to the lowest
     */
    public void writeRankingInfo(RankingIdentifier spec, Individual[] inds, int[] order)
            throws SQLException {
        assert isStartOfMonth(spec.startDate)
                && isEndOfMonth(spec.endDate) && isInSameMonth(spec.startDate, spec.endDate);
        // The delete and all inserts are committed together, or rolled back together on an error,
        // and the caller's auto-commit mode is restored afterwards.
        boolean autocommit = _connection.getAutoCommit();
        _connection.setAutoCommit(false);
        try {
            Statement s = _connection.createStatement();
            // delete any previously-saved ranking that is being replaced with this one
            s.executeUpdate("DELETE FROM ranks WHERE rnkdate = " + dateToSQLLiteral(spec.startDate)
                    + " AND grp = " + spec.group.toSQLLiteral() + " AND rnktype = "
                    + spec.rankType.toSQLLiteral());
            s.close();
            // write new ranks
            for (int i = 0; i < order.length; ++i) {
                String sname = inds[order[i]].sname;
                PreparedStatement insert = _connection.prepareStatement(
                        "INSERT INTO ranks(rnkdate, grp, rnktype, sname, rank) VALUES ("
                        + dateToSQLLiteral(spec.startDate) + ", " + spec.group.toSQLLiteral() + ", "
                        + spec.rankType.toSQLLiteral() + ", ?, " + (i + 1) + ")");
                insert.setString(1, sname);
                insert.executeUpdate();
                insert.close();
            }
            _connection.commit();
        } catch (SQLException e) {
            _connection.rollback();
            throw e;
        } finally {
            _connection.setAutoCommit(autocommit);
        }
    }

    /**
     * Reads a ranking out of the database. The returned array of sname identifiers will correspond
     * to the current ordering of individuals in its rankings.
     * @param spec The RankingIdentifier that holds information on the ranking
     * @return a RankingInfo object with the snames and order extracted from the database, or null
     * if the ranking does not cover exactly one month or none is saved.
     */
    public RankingInfo getRankingInfo(RankingIdentifier spec) throws SQLException {
        if (!(isStartOfMonth(spec.startDate) && isEndOfMonth(spec.endDate) && isInSameMonth(
                spec.startDate, spec.endDate))) {
            return null; // only whole-month rankings are stored
        }
        Statement s = _connection.createStatement();
        ResultSet rs = s.executeQuery("SELECT sname, rank FROM ranks WHERE grp = "
                + spec.group.toSQLLiteral() + " AND rnktype = " + spec.rankType.toSQLLiteral()
                + " AND rnkdate = " + dateToSQLLiteral(spec.startDate) + " ORDER BY ranks.rank");
        Vector<String> snames = new Vector<String>();
        Vector<Integer> ranks = new Vector<Integer>();
        while (rs.next()) {
            snames.add(rs.getString(1));
            // Stored ranks are 1-based, so rank 1 becomes index 0.
            ranks.add(rs.getInt(2) - 1); // zero-based indexing
        }
        rs.close();
        s.close();
        if (snames.isEmpty()) {
            return null;
        } else {
            return new RankingInfo(spec, snames, ranks);
        }
    }

    /**
     * Looks in the database for the latest saved ranking of the given group and rank type.
     * @return the latest rankdate in the ranks table that is not after the start date of 'spec';
     * null if none exist
     */
    public Date getLatestRankingDateSaved(RankingIdentifier spec) throws SQLException {
        Statement s = _connection.createStatement();
        // MAX always returns exactly one row, and it is NULL when nothing matches, so getDate
        // yields null. rnkdate <= start date is inclusive, so a ranking saved for the same month
        // counts.
        ResultSet rs = s.executeQuery("SELECT MAX(rnkdate) FROM ranks WHERE grp = "
                + spec.group.toSQLLiteral() + " AND rnktype = " + spec.rankType.toSQLLiteral()
                + " AND rnkdate <= " + dateToSQLLiteral(spec.startDate));
        java.sql.Date date = null;
        while (rs.next()) {
            date = rs.getDate(1);
        }
        rs.close();
        s.close();
        return date;
    }
}
