package com.lorvefen.dm.databaseUtility;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

public class OracleDatabaseConn {
	private static final String filepath = "InterfaceDatabaseConn.properties";

	// opens a connection from the settings file, or returns null when it can't
	public Connection getOracleConnection() {
		Connection con = null;
		try {
			InputStream in = OracleDatabaseConn.class.getClassLoader().getResourceAsStream(filepath);
			Properties p = new Properties();
			p.load(in);
			in.close();
			Class.forName(p.getProperty("driverclass"));
			Properties info = new Properties();
			info.setProperty("user", p.getProperty("dbcp_dbuser"));
			info.setProperty("password", p.getProperty("dbcp_dbpassword"));
			// the DAOs call commit() and rollback() on this auto-commit connection; ojdbc refuses both unless this is false
			info.setProperty("oracle.jdbc.autoCommitSpecCompliant", "false");
			con = DriverManager.getConnection(p.getProperty("dbcp_dburl"), info);
		} catch (Exception e) {
			System.out.println("----Could not obtain OracleConnection--------" + e);
		}
		return con;
	}

	public void ensureClosed(Statement statement, Connection connection) {
		try {
			if (statement != null)
				statement.close();
		} catch (Exception e) {
		}
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {
		}
	}

	public void ensureClosed(Statement statement, Connection connection, String caller) {
		ensureClosed(statement, connection);
	}
}
