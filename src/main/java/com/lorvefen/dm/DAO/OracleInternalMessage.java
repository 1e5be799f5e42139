/*
 * Database access for internal message handling: loading a key-to-class-name map from
 * dmtm_xml_class, updating status and remarks in DMTB_INTERFACE_MESSAGE_STATUS, and passing a
 * reply XML document to the fn_flexxml_updation3 stored function. The methods share no state; each
 * opens its own connection from OracleDatabaseConn, releases it through ensureClosed in finally,
 * and reports failures as false or null after logging them.
 */
package com.lorvefen.dm.DAO;

import com.lorvefen.dm.databaseUtility.OracleDatabaseConn;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.jdbc.OracleTypes;
import oracle.sql.CLOB;

public class OracleInternalMessage {

	/*---------------------------
	 * Returns the XML class names read from dmtm_xml_class,
	 * keyed by the first column.
	 *---------------------------*/
	public HashMap getXMLClass() {
		System.out.println("--inside xml class---");

		
		Connection con = null;
		PreparedStatement pstmt = null;
		// Stays null when there is no connection or the query fails before the map is created, so
		// callers must check for null; a failure mid-loop returns the rows read so far.
		HashMap hashClass = null;
		OracleDatabaseConn obj = new OracleDatabaseConn();
		con = obj.getOracleConnection();
		if (con != null) {
			try {				
				pstmt = con.prepareStatement("select * from dmtm_xml_class");
				ResultSet rs = pstmt.executeQuery();
				hashClass = new HashMap();
				while (rs.next()) {
					// A key repeated across rows keeps the value from the last row read.
					hashClass.put(rs.getString(1), rs.getString(2));
				}
			} catch (Exception e) {
				System.out.println("---Exception : Fail to get  XML Details -----");
				e.printStackTrace();
			} finally {
				obj.ensureClosed(pstmt, con);
			}
		} else
			System.out.println(":::::Failed to Get Oracle Connection::::::");

		return hashClass;
	}
  	/**
  	 * Sets status and remarks on the rows for xrefId, narrowed to messageId when one is given;
  	 * returns true when at least one row changed.
  	 */
  	public boolean updateInterfaceMessageStatus(String xrefId,String messageId ,String messageStatus, 
			String remarks) {
		boolean flag = false;
		Connection con = null;
		OracleDatabaseConn odb = new OracleDatabaseConn();

		con = odb.getOracleConnection();

		if (con != null) {PreparedStatement pstmt=null;
		try {
	
			System.out.println(":status::"+messageStatus);
			System.out.println("::discriptionval:"+remarks);
			System.out.println("::xrefID:"+xrefId);
			System.out.println("::messageID:"+messageId);
			
			// A null, empty or blank messageId falls back to the xref-only update, which changes
			// every row for that xref, e.g. all three message rows of one xref.
			if((messageId!=null)&&(!messageId.trim().equals("")))
			{
		     pstmt=con.prepareStatement("update DMTB_INTERFACE_MESSAGE_STATUS set Message_status = ?, remarks = ? Where xref = ? AND message_id = ?");
		    		pstmt.setString(1, messageStatus);
		    		pstmt.setString(2, remarks);
			        pstmt.setString(3, xrefId);
			        pstmt.setString(4, messageId); }
			    
			else{

			pstmt = con.prepareStatement("update DMTB_INTERFACE_MESSAGE_STATUS set Message_status = ?, remarks = ? Where xref = ?");
			    	pstmt.setString(1, messageStatus);
			        pstmt.setString(2, remarks);
			        pstmt.setString(3, xrefId);
			}
		
			int rowCount = pstmt.executeUpdate();
			System.out.println("::::oracledatabase returnvalue update::::"+rowCount);
			con.close();

			// Any positive count is success, since the xref-only update may touch several rows.
			if(rowCount>0){
				flag = true;
				System.out.println("--Congradulations  Record updated successfully----");
				
			} else
					System.out.println("Record updation failed");
			
					} catch (SQLException se) {
				se.printStackTrace();
	
			} catch (RuntimeException npe) {
			}
			finally { 
			 
			odb.ensureClosed(pstmt, con);
			}
	
	} 
		return flag;
	}
	

	/**
	 * Returns true when the function's integer result is positive; zero, a negative result or any
	 * caught error gives false.
	 */
	public boolean updateFlexXmlResponse(String mainTag,String actionTag , String xrefId, String status,
			String errCode, String errMessage, String replyXml) {
		System.out.println(":::::::::INSIDE ORACLEINTERFACEMESSGAE:::::::::::");
		boolean flag = false;
		Connection con = null;
		CallableStatement cst=null;
		OracleDatabaseConn odb = new OracleDatabaseConn();
		CLOB replyclob;
		con = odb.getOracleConnection();
		if (con != null) {
		try {
			// The reply is copied into a session-lived temporary CLOB so a document of any length
			// can be bound as parameter 8; putString starts at position 1, the first character in
			// Oracle's 1-based LOB indexing.
			replyclob=CLOB.createTemporary(con, false,oracle.sql.CLOB.DURATION_SESSION );
			replyclob.putString(1, replyXml);
			System.out.println("---maintag---"+mainTag);
			System.out.println("---actionTag---"+actionTag);
			System.out.println("---xrefID---"+xrefId);
			System.out.println("---status---"+status);
			System.out.println("---errCode---"+errCode);
			System.out.println("---errMessg---"+errMessage);
			System.out.println("---replyclob---"+replyclob);
			cst = con.prepareCall("{? = call fn_flexxml_updation3(?,?,?,?,?,?,?)}");
			cst.registerOutParameter(1,OracleTypes.INTEGER);
			cst.setString(2, mainTag);
			cst.setString(3, actionTag);
			cst.setString(4, xrefId);
			cst.setString(5,status);
			cst.setString(6, errCode);
			cst.setString(7, errMessage);
			cst.setClob(8, replyclob);
			// The function's result is read from out parameter 1 after the call runs.
			cst.executeUpdate();
			int ret=cst.getInt(1);
			System.out.println("----flex xml returnvalue---"+ret);
		
		if(ret>0){
			flag=true;
			System.out.println("Congradulations!!!!!! Record FN_FLEXXML_UPDATION updated successfully");
			
			}
		else
		{ 
			System.out.println("Record FN_FLEXXML_UPDATION failed");
		}
		
		} catch (SQLException se) {
			System.out.println("Exception in updateFlexXmlResponse while apdating"+se);
			se.printStackTrace();
		} catch (RuntimeException npe) {
		
			System.out.println("RuntimeException in updateFlexXmlResponse");
		} finally {
			if (cst != null||con!=null) {
				odb.ensureClosed(cst, con,"");
			}
		}

	}
		return flag;
	}

}
