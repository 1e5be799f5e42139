/*
 * JUnit tests that drive the message beans and DAOs against TestSupport's in-memory database and
 * check the rows they write or the calls they make. Rows are seeded with sql, messages are wrapped
 * with message, and results are read back with query. Recorder collects calls in a static list
 * that all its instances share, so a test clears the list before use.
 */
package com.lorvefen.dm;

import static com.lorvefen.dm.TestSupport.*;
import static org.junit.Assert.*;

import com.lorvefen.dm.DAO.OracleExternalMessage;
import com.lorvefen.dm.DAO.OracleInternalMessage;
import com.lorvefen.dm.ejb.MessageProcessFlexXmlOUT;
import com.lorvefen.dm.ejb.MessageProcessorOutQueue;
import com.lorvefen.dm.xmlInterface.GenericXMLInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// What the database records, on H2 in place of Oracle.
public class DatabaseJobsTest {
    public static class Recorder implements GenericXMLInterface {
        static List<String> calls = new ArrayList<String>();

        public void parseXml(String dtdName, String message) {
            calls.add(dtdName + " " + message);
        }
    }

    @Test
    public void outQueueResponsesSetTheStatusRow() throws Exception {
        // Rows 2 and 3 share xref X5 but differ in message id, so the update has to match on both
        // columns; row 3 is expected to stay W.
        sql("INSERT INTO DMTB_INTERFACE_MESSAGE_STATUS VALUES ('1','X4','B','I','ID:4','O','W','')");
        sql("INSERT INTO DMTB_INTERFACE_MESSAGE_STATUS VALUES ('2','X5','B','I','ID:5','O','W','')");
        sql("INSERT INTO DMTB_INTERFACE_MESSAGE_STATUS VALUES ('3','X5','B','I','ID:6','O','W','')");
        MessageProcessorOutQueue bean = new MessageProcessorOutQueue();
        MessageResponse response = new MessageResponse();
        response.setXref("X4");
        response.setMessageId("ID:4");
        response.setStatus(MessageResponse.SUCCESS);
        bean.onMessage(message(response.toXml()));
        response.setXref("X5");
        response.setMessageId("ID:5");
        response.setStatus(MessageResponse.FAILURE);
        response.setDescription("peer down");
        bean.onMessage(message(response.toXml()));

        // A SUCCESS response is expected to set status S with remark Success, and a FAILURE
        // response status E with the response description as the remark.
        assertEquals("S Success", query("SELECT MESSAGE_STATUS || ' ' || REMARKS FROM DMTB_INTERFACE_MESSAGE_STATUS WHERE SEQNO = '1'"));
        assertEquals("E peer down", query("SELECT MESSAGE_STATUS || ' ' || REMARKS FROM DMTB_INTERFACE_MESSAGE_STATUS WHERE SEQNO = '2'"));
        assertEquals("W", query("SELECT MESSAGE_STATUS FROM DMTB_INTERFACE_MESSAGE_STATUS WHERE SEQNO = '3'"));
    }

    @Test
    public void updatesThatChangeNoRowOrFailReturnFalse() throws Exception {
        // Neither xref exists, so no row changes, and both updates are expected to return false
        // rather than throw.
        assertFalse(new OracleInternalMessage().updateInterfaceMessageStatus("X404", "ID:404", "S", "Success"));
        assertFalse(new OracleInternalMessage().updateFlexXmlResponse("FCCCCYSERVICE", "<REPLY_CCY_RATE>", "X404", "A", "", "", "<R/>"));
    }

    @Test
    public void flexXmlRepliesReachTheClassesNamedForTheirRootTag() throws Exception {
        // REPLY_T lists a class that cannot be loaded ahead of Recorder. The test expects that
        // class to be skipped and Recorder to get exactly one call, carrying the root tag name and
        // the full message; the OTHER_T row must not be used.
        sql("INSERT INTO DMTM_XML_CLASS VALUES ('REPLY_T', 'com.example.Missing, " + Recorder.class.getName() + "')");
        sql("INSERT INTO DMTM_XML_CLASS VALUES ('OTHER_T', '" + Recorder.class.getName() + "')");
        Recorder.calls.clear();
        new MessageProcessFlexXmlOUT().onMessage(message("<REPLY_T><XREF>9</XREF></REPLY_T>"));
        assertEquals(1, Recorder.calls.size());
        assertEquals("REPLY_T <REPLY_T><XREF>9</XREF></REPLY_T>", Recorder.calls.get(0));
    }

    @Test
    public void externalMessageInsertsAWaitingRow() throws Exception {
        assertTrue(new OracleExternalMessage().updateInterfaceMessageStatus("I12", "ID:12", "B12", "X12"));
        assertEquals("O W B12 I12", query("SELECT MESSAGE_TYPE || ' ' || MESSAGE_STATUS || ' ' || BATCH_ID || ' ' || INTERFACE_ID"
                + " FROM DMTB_INTERFACE_MESSAGE_STATUS WHERE XREF = 'X12' AND MESSAGE_ID = 'ID:12'"));
    }
}
