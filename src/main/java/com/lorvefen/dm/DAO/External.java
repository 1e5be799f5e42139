/*
 * Lookup contract for interface message status records, implemented by OracleExternalMessage.
 */
package com.lorvefen.dm.DAO;

import java.sql.SQLException;
import java.util.List;

public interface External
{
	public List searchInterfaceRequestDetails(String xRefNumber, String batchID, String interfaceID, String messageID) throws SQLException;
}
