/*
 * Keeps autocomplete suggestions in an embedded HSQLDB file database. Each entry holds a field
 * key, a value, a description and a last-used time in milliseconds. Every public method except
 * shutdown first calls init. On first use, init opens the shared static connection s_db, creates
 * the table if it is missing and starts a background thread that deletes entries unused for 30
 * days. add replaces an entry by deleting and reinserting it, get returns entries whose value or
 * description starts with a prefix, and shutdown closes the database and clears s_db so the next
 * call reopens it.
 */
package com.calravio.webtop.server.util;

import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

public class AutoComplete 
{

	// 12 hours
	private final static long GCSLEEP = 60*60*12;
	// 30 days
	private final static long GCEXPIRE = 60*60*24*30; 

	/**
	 * Default row limit for get, and the initial capacity of each RecordSet's vector.
	 */
	public 	static 	final	int				MAX_NUMBER_OF_RESULTS	= 50;
	/**
	 * Single connection shared by all static methods; null until init runs and again after
	 * shutdown.
	 */
	private static 			DB		 		s_db					= null;

	/**
	 * Snapshot of a query result holding the first two columns of each row as strings, value first
	 * and description second.
	 */
	public static class RecordSet
	{ 
		private Vector m_records = new Vector(MAX_NUMBER_OF_RESULTS);
 
		public RecordSet(ResultSet rs) throws SQLException
		{
			// The constructor reads the ResultSet to its end, so later lookups do not touch the
			// database.
			while(rs.next()) 
			{
				m_records.addElement(new String[] {rs.getString(1), rs.getString(2)});
			}
		}
     
		public int    getLength() 					{ return m_records.size(); }
		/**
		 * a_row must lie between 0 and getLength()-1, otherwise the vector throws.
		 */
		public String getValue(int a_row) 			{ return ((String[])m_records.elementAt(a_row))[0]; }
		public String getDescription(int a_row) 	{ return ((String[])m_records.elementAt(a_row))[1]; }

		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < getLength(); i++)
			{
				sb.append(getValue(i) + " (" + getDescription(i) + ")\n");
			}
			return sb.toString();
		}
	}
 
	/**
	 * Thin wrapper over one JDBC connection to an HSQLDB file database named by a path prefix.
	 */
	private static class DB
	{
		Connection m_conn;
  
		public DB(String db_file_name_prefix) throws Exception
		{
			// Loads the HSQLDB driver class so DriverManager can resolve the jdbc:hsqldb: URL.
			Class.forName("org.hsqldb.jdbcDriver");
			m_conn = DriverManager.getConnection("jdbc:hsqldb:" + db_file_name_prefix, "sa", "");
  
			// A rejected tuning property is ignored, so the connection still opens.
			try
			{
				update("SET PROPERTY \"hsqldb.cache_file_scale\" 8");
				update("SET PROPERTY \"hsqldb.cache_scale\" 8");
				update("SET PROPERTY \"hsqldb.cache_size_scale\" 9");
				update("SET PROPERTY \"hsqldb.applog\" 1");
			}
			catch(SQLException e)
			{
			}
		}

		/**
		 * Compacts and closes the database, then clears the shared s_db so init opens a fresh one
		 * next time.
		 */
		public void shutdown() throws SQLException
		{
			if (m_conn != null)
			{
				Statement st = m_conn.createStatement();
				st.execute("SHUTDOWN COMPACT");
				m_conn.close();
			}
			s_db = null;
		}

		public void createScript() throws SQLException
		{
			// Allow script to be created.
			try
			{
				init();

				Statement st = m_conn.createStatement();
				st.execute("SHUTDOWN SCRIPT");

				m_conn.close();

				s_db = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
 
		public void commit() throws SQLException
		{
			Statement st = m_conn.createStatement();
			st.execute("COMMIT");
		}
  
		private synchronized ResultSet query(String expression) throws SQLException
		{
			ResultSet rs = null;
			Statement st = null;
   
			st = m_conn.createStatement();
			rs = st.executeQuery(expression);
			st.close();
   
			return rs;
		}
  
		/**
		 * Commits right after each statement, so every update stands on its own; a count of -1 is
		 * only printed, not thrown.
		 */
		private synchronized void update(String expression) throws SQLException
		{
			int i;
			Statement st = null;

			st = m_conn.createStatement();
   
			i = st.executeUpdate(expression);

			if(i == -1) 
			{
				System.out.println("db error : " + expression);
			}
  
			st.close();
			commit();
		}
 
		public void dump(ResultSet rs) throws SQLException
		{
			ResultSetMetaData meta   = rs.getMetaData();
			int               colmax = meta.getColumnCount();
			Object            o      = null;
   
			while(rs.next())
			{
				for(int i = 0; i < colmax; i++) 
				{
					o = rs.getObject(i + 1);
					System.out.print(o.toString() + " ");
				}
    
				System.out.println(" ");
			}
		}
	}
 
	/**
	 * Background cleaner started by init: it sleeps m_wait, then deletes rows whose lastUsed is
	 * older than now minus m_delete.
	 */
	private static class GC implements Runnable 
	{
		private long m_wait;
		private long m_delete;

		public GC(long a_wait, long a_delete) 
		{
			// The constructor takes seconds; the fields hold milliseconds.
			m_wait   = 1000 * a_wait;
			m_delete = 1000 * a_delete;
		}

		public void run()
		{
			// The loop repeats while the expiry is at least 2 seconds, which holds for GCEXPIRE,
			// so the thread never leaves it; an interrupt only cuts the current sleep short.
			do
			{
				// Wait before continuing
				try { Thread.sleep(m_wait);	} catch (InterruptedException e) {}

				try
				{
					// With GCEXPIRE, rows last used more than 2,592,000,000 ms before now are
					// removed; add stores lastUsed in the same unit.
					long now = new Date().getTime();
					// Get rid of stale autoComplete values
					s_db.update("DELETE FROM autocomplete WHERE lastUsed < " + (now - m_delete));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			while (m_delete >= 1000 * 2);
		}
	}

	/**
	 * Passes an empty description, which makes the three-argument add keep any description already
	 * stored.
	 */
	public synchronized static void add(String a_field, String a_value)
	{
		add(a_field, a_value, "");
	}

	/**
	 * Doubles each single quote so the text fits inside an SQL string literal, e.g. it's becomes
	 * it''s.
	 */
	private static String escapeQuotes(String a_string)
	{
        return a_string.replaceAll("'", "''");
	}

	/*
	 * Adds (or updates) an entry in the autocomplete database. If no description
	 * is given, the description already stored for the same field and value is kept.
	 * 
	 * @param a_field - environment + company + field name
	 * @param a_value
	 * @param a_description
	 */
	public synchronized static void add(String a_field, String a_value, String a_description)
	{
		try
		{
			init();
 
			// add, delete and get normalize the field key the same way, so all three address the
			// same rows.
			a_field = StringUtil.stringToIdentifier(a_field);
			String description = a_description;
			
			if (a_description == null || a_description.equals(""))
			{
		 		// If the description passed in is empty, see if
				// it exists in autocomplete and reuse that
				// description for consistency.
				String query = "SELECT TOP 1 value, description FROM autocomplete WHERE field='" +
									escapeQuotes(a_field) +
									"' AND value='" + 
									escapeQuotes(a_value) + 
									"'";

				// Field and value form the primary key, so at most one row can match.
				ResultSet rs = s_db.query(query);
				if (rs != null)
				{
					RecordSet result = new RecordSet(rs);
					if (result.getLength() == 1)
						description = result.getDescription(0);
				}
			}
			try
			{
				// Deleting first lets the insert act as a replace, because the primary key would
				// reject a second row; a failed delete is printed and the insert is still tried.
				s_db.update("DELETE FROM autocomplete WHERE field='" + escapeQuotes(a_field) + "' AND value='" + escapeQuotes(a_value) + "'");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// lastUsed is set to the current time in milliseconds, which restarts the 30-day
			// expiry in GC.
			s_db.update("INSERT INTO autocomplete(field, value, description, lastUsed) VALUES('" +
						escapeQuotes(a_field) + "', '" + escapeQuotes(a_value) + "', '" + escapeQuotes(description) + "', " + new Date().getTime() + ")");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens the database once; while s_db is set, later calls return at once. Each opening starts
	 * a new GC thread.
	 */
	private synchronized static void init() throws Exception
	{
		if(s_db == null) 
		{
			String autoCompleteDir = WebtopProperties.getInstance().getUserContextDirectory();

			// Adds a separator only when one is missing, e.g. "/data/ctx" becomes
			// "/data/ctx/autocomplete".
			if (!autoCompleteDir.endsWith("/") && !autoCompleteDir.endsWith("\\"))
				autoCompleteDir += "/";
			autoCompleteDir += "autocomplete";
			
			// create autocomplete dir if non-existant
			File createDir = new File(autoCompleteDir);
			createDir.mkdir();
			
			// Removes a lock file named after the database prefix before connecting.
			File delLockFile = new File(autoCompleteDir + ".lck");
			delLockFile.delete();

			s_db = new DB(autoCompleteDir);

			try
			{
				// Makes text comparisons case-insensitive for the table created next, so key
				// lookups and LIKE prefixes ignore case.
				s_db.update("SET IGNORECASE TRUE");

				// On a database created before, this statement fails and the catch also skips the
				// index creation.
				s_db.update("CREATE CACHED TABLE autocomplete (field VARCHAR(128), value VARCHAR(128), description VARCHAR(128), lastUsed BIGINT, PRIMARY KEY (field, value))");
				
				s_db.update("CREATE INDEX descindex ON autocomplete (field, description)");
			}
			catch (SQLException e)
			{
				// table already exists
			}

			Thread s_gc = new Thread(new GC(GCSLEEP, GCEXPIRE));
			s_gc.start();
		}
	}
 
	/**
	 * Does nothing if the database is not open.
	 */
	public synchronized static void shutdown()
	{
		if (s_db != null)
		{
			try
			{
				s_db.shutdown();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public synchronized static void delete(String a_field, String a_value)
	{
		try
		{
			init();
    
			a_field = StringUtil.stringToIdentifier(a_field);

			try
			{
				s_db.update("DELETE FROM autocomplete WHERE field='" + escapeQuotes(a_field) + "' AND value='" + escapeQuotes(a_value) + "'");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Any failure yields null. The method is not synchronized itself, but init is.
	 */
	public static RecordSet get(String a_field, String a_start, int a_max_entries)
	{
		try
		{
			init();
    
			a_field = StringUtil.stringToIdentifier(a_field);
    
			String query = "SELECT TOP " + a_max_entries + " value, description FROM autocomplete WHERE field = '" + escapeQuotes(a_field) + "'";

			// e.g. a_start "ab" selects rows with value LIKE 'ab%' OR description LIKE 'ab%'; a
			// null or empty a_start returns all rows of the field up to the limit.
			if (a_start != null && a_start.length() > 0)
				query += " AND (value LIKE '" + escapeQuotes(a_start) + "%' OR description LIKE '" + escapeQuotes(a_start) + "%')";

			ResultSet rs = s_db.query(query);
    
			if (rs == null)
				return null;
    
			RecordSet result = new RecordSet(rs);
    
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    
		return null;
	}
  
	public static RecordSet get(String a_field, String a_start)
	{
		return get(a_field, a_start, MAX_NUMBER_OF_RESULTS);
	}
}
