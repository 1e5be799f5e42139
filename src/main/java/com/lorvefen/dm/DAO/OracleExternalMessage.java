/*
 * Writes and reads interface message status data through Oracle JDBC. One method inserts a waiting
 * status row directly, and callDB packs twelve message fields into a one-element Oracle collection
 * for a stored function. searchInterfaceRequestDetails calls a finder function, and makeList and
 * makeString turn the collection it returns into InterfaceRequestBean objects. Each method opens
 * its own connection from OracleDatabaseConn and commits or rolls back according to the result;
 * the only instance state is arrInterface, which callDB overwrites on every call.
 */
package com.lorvefen.dm.DAO;

import com.lorvefen.dm.Bean.InterfaceRequestBean;
import com.lorvefen.dm.databaseUtility.OracleDatabaseConn;
import com.lorvefen.dm.ejb.DescriptorUtility;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Struct;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleTypes;
import oracle.sql.STRUCT;

public class OracleExternalMessage implements External
{
	/**
	 * Collection built by callDB and bound as the stored function's input; it holds only the most
	 * recent request.
	 */
	Array arrInterface;
	private static final String filepath = "InterfaceDatabaseConn.properties";

	/**
	 * Inserts one row with message type O and status W; returns true when executeUpdate reports
	 * exactly one row, false when no connection is available or the statement fails.
	 */
	public boolean updateInterfaceMessageStatus(String interfaceID,
			String messageID, String batchID, String xref) 
	{
		String seqNo = "";
		boolean flag = false;

		Connection con = null;
		OracleDatabaseConn odb = new OracleDatabaseConn();

		con = odb.getOracleConnection();

		if (con != null) {
			PreparedStatement pstmt = null;

			try {
				pstmt = con
						.prepareStatement("INSERT INTO DMTB_INTERFACE_MESSAGE_STATUS(SEQNO,XREF,BATCH_ID,INTERFACE_ID,MESSAGE_ID,MESSAGE_TYPE,MESSAGE_STATUS,REMARKS)"
								+ "VALUES(?,?,?,?,?,?,?,?)");
				pstmt.setString(1, seqNo);
				pstmt.setString(2, xref);
				pstmt.setString(3, batchID);
				pstmt.setString(4, interfaceID);
				pstmt.setString(5, messageID);
				pstmt.setString(6, "O");
				pstmt.setString(7, "W");
				pstmt.setString(8, "");

				int rowCount = pstmt.executeUpdate();
				if (rowCount == 1) {
					flag = true;
					con.commit();
					con.close();
					System.out.println("Record updated successfully !");
				} else
					 {
					flag = false;
					con.rollback();
					con.close();
					System.out.println("Sorry,Record updation failed");
					}
			} catch (SQLException se) {
				se.printStackTrace();
			} catch (RuntimeException npe) {
				npe.printStackTrace();
			} finally {
				// Runs on every path, so a failure between prepare and commit still releases the
				// statement and connection.
				odb.ensureClosed(pstmt, con);
			}

		}

		return flag;
	}

	/**
	 * Parses a yyyy-MM-dd string into a java.sql.Date for binding; an unparsable string is logged
	 * and yields null.
	 */
	public static Date parseDate(String dateString) {
		Date returnDate = null;

		try {
			java.util.Date parse = new SimpleDateFormat("yyyy-MM-dd")
					.parse(dateString);
			returnDate = new Date(parse.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return returnDate;
	}

	/**
	 * Returns true only when the stored function returns 1 and the commit and close succeed; a
	 * return of 0 or any other value is rolled back and gives false.
	 */
	public boolean callDB(String interfaceId, String batchId,
			String messageId, String messageType, String messageStatus,
			String messageDate, String remarks, String errorCode,
			String errorDescription, String userId1, String userId2,
			String userId3) {

		Connection con = null;
		boolean response = false;
		Date date = null;

		// A null or empty messageDate leaves the date attribute null instead of calling parseDate.
		if (messageDate != null && !messageDate.equals("")) {
			date = parseDate(messageDate);
		}

		OracleDatabaseConn odb = new OracleDatabaseConn();
		con = odb.getOracleConnection();

		if (con != null) {
			try {
				/*******************************************************************************************
				* FOR EXTERNAL_MESSAGE_TYPE
				********************************************************************************************/
				Struct sInterface = DescriptorUtility.getStruct("EXTERNAL_MESSAGE_TYPE", con,
						new Object[] { interfaceId, batchId, messageId,
								messageType, messageStatus, date, remarks, errorCode,
								errorDescription, userId1, userId2, userId3 });
				// Attribute order must match EXTERNAL_MESSAGE_TYPE; the struct becomes the single
				// element of EXTERNAL_MESSAGE_TYPE_TB, so each call submits exactly one message,
				// and on failure the connection is released and false returned.
				arrInterface = DescriptorUtility.getArray("EXTERNAL_MESSAGE_TYPE_TB", con,
						new Object[] { sInterface });
			} catch (SQLException e) {
				e.printStackTrace();
				odb.ensureClosed(null, con);
				return response;
			}
	

			CallableStatement cs = null;
			try {
				// Parameter 1 is the numeric return code, 2 the message collection, and 3 and 4
				// VARCHAR outputs that this method does not read.
				cs = con
						.prepareCall("{? = call dmpk_interface_insert.fn_process_ext_req(?,?,?)}");
				cs.registerOutParameter(1, OracleTypes.NUMBER);
				cs.setArray(2, arrInterface);
				cs.registerOutParameter(3, OracleTypes.VARCHAR);
				cs.registerOutParameter(4, OracleTypes.VARCHAR);
				cs.execute();
				int ret = cs.getInt(1);

				if (ret == 0) {

					System.out.println("Insertion Failed:Return" + ret);
					con.rollback();
					con.close();

				} else {
					if (ret == 1) {
						System.out.println("Insertion Successful:Return" + ret);
						con.commit();
						con.close();
						response = true;
						

					} else {
						con.rollback();
						con.close();

					}
				}
			} catch (SQLException se) {
				se.printStackTrace();

			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				odb.ensureClosed(cs, con);
			}
		}
		 return response;
	}
	
	/**
	 * Returns the beans when the finder returns 1, and null for 0, any other code, or a caught
	 * runtime error. SQL errors are logged and rethrown, and a missing connection raises
	 * SQLException.
	 */
	public List searchInterfaceRequestDetails(String xRefNumber,String batchID,String interfaceID,String messageID)throws SQLException{
		
		Connection connection = null;
		OracleDatabaseConn oracledbconn = null;
		List<InterfaceRequestBean> listInterfaceMessageBeans = null;
		oracledbconn = new OracleDatabaseConn();
		connection = oracledbconn.getOracleConnection();
		int ret = 0;
		if(connection != null)
		{
			
			try  
			{
				
				CallableStatement cs = connection.prepareCall("{? = call dmpk_interface_message_status.fn_find_interface_message(?,?,?,?,?,?,?)}");
				//RETURN : fn_find_interface_message(P_XREF,P_BATCH_ID,P_INTERFACE_ID,P_MESSAGE_ID) IN VARCHAR2,P_INTERFACE_MESSAGE_TB OUT INTERFACE_MESSAGE_TYPE_TB,P_ERROR_CODE OUT VARCHAR2,P_ERROR_DESC OUT VARCHAR2)
				cs.registerOutParameter(1,OracleTypes.NUMBER);
				cs.setString(2,xRefNumber);
				cs.setString(3,batchID);
				cs.setString(4,interfaceID);
				cs.setString(5,messageID);
				// The collection output is registered with its SQL type name so the driver can
				// hand it back as a java.sql.Array.
				cs.registerOutParameter(6, OracleTypes.ARRAY, "INTERFACE_MESSAGE_TYPE_TB");
				cs.registerOutParameter(7, OracleTypes.VARCHAR);
				cs.registerOutParameter(8, OracleTypes.VARCHAR);
				cs.execute();
				ret = cs.getInt(1);
			
				System.out.println("RETURN : "+ret);
				System.out.println("ERROR CODE : "+cs.getString(7));
				System.out.println("ERROR DESC : "+cs.getString(8));
				
				if(ret == 0){
					
					System.out.println("Insertion Failed:Return" + ret);
					connection.rollback();
					connection.close();
					return null;
				}
				
				if(ret == 1){
						
					System.out.println("Insertion Successful:Return"+ret);
				}
				
				
				
					// Read for any nonzero code, but the list is kept only when the code is 1.
					Array array = cs.getArray(6);
					
					Object[] items = (Object[]) array.getArray();
					List<InterfaceRequestBean> beans = makeList(items,"");
				
				if(ret == 1)
				{
						connection.commit();
						listInterfaceMessageBeans = beans;
				}
			    else
				{
					
			    connection.rollback();
				listInterfaceMessageBeans=null;
				}
				}
				
				catch (SQLException se) {
					
					System.out.println("Failed to Fetch Record for Batch Setup"+se);
					throw se;
				} 
				catch (RuntimeException npe) {
					System.out.println("Exception while creating Object Array");
				}
				finally
				{
					if(connection != null){
						connection.close();
					}
				}
			
			}
		else
			throw new SQLException("Could not obtain a database connection");
		return listInterfaceMessageBeans;
		
		}
	/**
	 * Maps each STRUCT element to a bean by attribute position: sequence number, xref, batch,
	 * interface, message ID, type, status, remarks. An element that throws, for example one with
	 * fewer than eight attributes, is logged and skipped, so the list can be shorter than the
	 * array.
	 */
	private List makeList(Object[] obj,String st)
	{
		Object[] attr;
		List<InterfaceRequestBean> list = new ArrayList<InterfaceRequestBean>();

			for(int i=0;i<obj.length;i++)
			{
				try
				{
				attr = ((STRUCT)obj[i]).getAttributes();
				InterfaceRequestBean interfaceRequestBean = new InterfaceRequestBean();
				interfaceRequestBean.setSequenceNO(makeString(attr[0]));
				interfaceRequestBean.setXref(makeString(attr[1]));
				interfaceRequestBean.setBatchID(makeString(attr[2]));    
				interfaceRequestBean.setInterfaceID(makeString(attr[3]));       
				interfaceRequestBean.setMessageID(makeString(attr[4]));        
				interfaceRequestBean.setMessageType(makeString(attr[5]));      
				interfaceRequestBean.setMessageStatus(makeString(attr[6]));    
				interfaceRequestBean.setRemarks(makeString(attr[7]));
				list.add(interfaceRequestBean);
				}
				catch (Exception e) {
					System.out.println("Exception in Create list"+e);
					System.out.println("Failed to Fetch Records"+e);
				}
				}

		return list;
	}
	
	/**
	 * Null attributes become empty strings, so bean fields filled here are never null.
	 */
	private String makeString(Object obj)
	{
		String st = "";
		if(obj != null)
			st = obj.toString();
		return st;
	}
}
