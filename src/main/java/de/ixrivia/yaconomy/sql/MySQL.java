/*
 * Wraps one JDBC connection to a MySQL database on port 3306, opened once in the constructor. A
 * failed connect only prints a line and leaves the connection null, after which update does
 * nothing and query returns null. SQL errors from either call are printed, not thrown.
 */
package de.ixrivia.yaconomy.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MySQL {

	private Connection con;

	public MySQL(String host, String database, String user, String password) {
		try {
			con = DriverManager.getConnection("jdbc:mysql://" + host + ":3306/" + database, user, password);
		} catch (SQLException e) {
			System.out.println("[YaConomy] No connection to the database: " + e.getMessage());
		}
	}

	public void update(String qry) {
		if (con == null) return;
		try {
			con.createStatement().executeUpdate(qry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public ResultSet query(String qry) {
		if (con == null) return null;
		try {
			return con.createStatement().executeQuery(qry);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
