package com.lorvefen.dm.ejb;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;

import oracle.jdbc.OracleConnection;

public class DescriptorUtility
{
	// an Oracle object of the given type built from its attributes
	public static Struct getStruct(String typeName, Connection con, Object[] attributes) throws SQLException
	{
		return con.createStruct(typeName, attributes);
	}

	// an Oracle collection (table type) of the given type holding the elements
	public static Array getArray(String typeName, Connection con, Object[] elements) throws SQLException
	{
		return getOracleConnection(con).createOracleArray(typeName, elements);
	}

	public static OracleConnection getOracleConnection(Connection con) throws SQLException
	{
		return con.unwrap(OracleConnection.class);
	}
}
