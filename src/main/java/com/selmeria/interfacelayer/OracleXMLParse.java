/*
 * Loads connection settings from a classpath properties file, opens a JDBC connection, packs a
 * flat list of tag data into Oracle struct rows and passes them as one array to a stored call. The
 * caller supplies the list as consecutive triples of cross-reference, tag path and text, together
 * with the entry count and the index to start from. The result is true when the call's error-code
 * output comes back null.
 */
package com.selmeria.interfacelayer;

import com.lorvefen.dm.ejb.DescriptorUtility;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.OracleConnection;

public class OracleXMLParse {
	private static final String filepath = "InterfaceDatabaseConn.properties";
	
	boolean insertIntoDB(List xmlData, int count, int startIndex){
	
		boolean returnStatus = false;
		
		Connection conn = null;
		CallableStatement cs = null;
		Properties p = null;
		
		OracleConnection oraConn = null;
	
		try{
			
			// Looked up on the classpath; the file must define driverclass, dbcp_dburl,
			// dbcp_dbuser and dbcp_dbpassword.
			InputStream in = OracleXMLParse.class.getClassLoader().getResourceAsStream(filepath);
			if(in != null) {
				p = new Properties();
	            p.load(in);
	            in.close();
			} else {
				System.out.println("Property file does not exist");
			}
		} catch (IOException e) {
            System.out.println("Error(IOException) =>"+e.getMessage());
        }
		
		try {
			Class.forName(p.getProperty("driverclass"));
			conn = DriverManager.getConnection(p.getProperty("dbcp_dburl"),p.getProperty("dbcp_dbuser"),p.getProperty("dbcp_dbpassword"));
		} catch(SQLException e) {
				System.out.println("----Could not obtain OracleConnection--------");				
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Without a connection nothing is inserted and false is returned.
		if (conn == null) {
			return returnStatus;
		}

				
		try {
				oraConn = DescriptorUtility.getOracleConnection(conn);
		} catch (Exception e2) {
					e2.printStackTrace();
		}      
		
		try{
			
			// Sized for whole triples: with count 6 and startIndex 0 this gives two rows, read
			// from entries 0 to 2 and 3 to 5.
			Object[] rows = new Object[count/3];
			int record = 0;
			
			//Each record takes three consecutive entries: xref, tag path, text value
			while(startIndex < count){
				
				String xref = xmlData.get(startIndex).toString();
				startIndex++;
				String xmltag = xmlData.get(startIndex).toString();
				startIndex++;
				String textvalue = xmlData.get(startIndex).toString();
				startIndex++;
				// Each row holds the reference, the path, a fixed 1, the text and ten empty
				// strings, in that order.
				Object[] tab = {xref, xmltag, 1, textvalue, "", "", "", "", "", "", "", "", "", ""};
				
				//Build an XML_TAGS_TYPE struct for the record
				rows[record] = DescriptorUtility.getStruct("XML_TAGS_TYPE", conn, tab);
				record++;
				
			}										
			
			//Wrap the records in an XML_TAGS_TB array
			Array xmlArray = DescriptorUtility.getArray("XML_TAGS_TB", conn, rows);
			//Call the function to call the PL/SQL procedure to populate the XLM_TAGS
			cs = oraConn.prepareCall("{ call fn_xml_tags(?,?,?)}");
			cs.setArray(1,xmlArray);
			cs.registerOutParameter(2,Types.VARCHAR);
			cs.registerOutParameter(3,Types.VARCHAR);

			cs.execute();
			
			System.out.println("ERROR CODE : "+cs.getString(2));
			System.out.println("ERROR DESC : "+cs.getString(3));
			
			// A null error code from output parameter 2 counts as success; any other value rolls
			// back and leaves the status false.
			if(cs.getString(2) == null){
			
				returnStatus = true;
				conn.commit();
				System.out.println("Record updated successfully !");
				
			}else{
				
				conn.rollback();
				conn.close();
				System.out.println("Sorry,Record updation failed");
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// Errors while closing are ignored, so the status computed above is still returned.
			try { if (cs != null) cs.close(); } catch (SQLException e) {}
			try { if (conn != null) conn.close(); } catch (SQLException e) {}
		}
		
		return returnStatus;
	}

}
