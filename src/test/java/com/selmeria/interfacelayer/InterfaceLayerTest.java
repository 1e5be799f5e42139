/*
 * Runs three interface-layer classes on small inline XML and checks what each one produces.
 * RateUpload is checked through a Mockito construction mock that captures every database object it
 * builds. XMLParse is checked through its public xmlData list and through the H2 session count
 * read with TestSupport. ContextVariableUtil is checked through the map it returns.
 */
package com.selmeria.interfacelayer;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.lorvefen.dm.DAO.OracleInternalMessage;
import com.lorvefen.dm.TestSupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.junit.Test;
import org.mockito.MockedConstruction;

// What RateUpload and XMLParse hand to the database, and ContextVariableUtil.
public class InterfaceLayerTest {
    @Test
    public void rateUploadRecordsRepliesAcknowledgementsAndErrors() {
        // Each OracleInternalMessage built inside this block is a mock, kept in construction
        // order, so db.constructed().get(i) is the object used for the i-th recorded message.
        try (MockedConstruction<OracleInternalMessage> db = mockConstruction(OracleInternalMessage.class)) {
            RateUpload upload = new RateUpload();
            upload.parseXml("FCCCCYSERVICE", "<FCCCCYSERVICE><REPLY_CCY_RATE><XREF>R1</XREF></REPLY_CCY_RATE></FCCCCYSERVICE>");
            upload.parseXml("FCCGENERIC", "<FCCGENERIC><REPLY_ACK><XREF>R2</XREF></REPLY_ACK></FCCGENERIC>");
            upload.parseXml("FCCCCYSERVICE", "<FCCCCYSERVICE><ERROR_CCY_RATE><XREF>R3</XREF>"
                    + "<ERROR><ECODE>E01</ECODE><EDESC>bad rate</EDESC></ERROR></ERROR_CCY_RATE></FCCCCYSERVICE>");
            // A root that matches none of the handled elements must create no database object,
            // which the count of three below checks.
            upload.parseXml("OTHER", "<OTHER/>");
            assertEquals(3, db.constructed().size());
            // The arguments are the root, the reply element's tag in angle brackets, the XREF text
            // and a status letter (R for REPLY_CCY_RATE, A for REPLY_ACK). Then come an empty
            // error code and an empty error text, and last the reply element as XML.
            verify(db.constructed().get(0)).updateFlexXmlResponse("FCCCCYSERVICE", "<REPLY_CCY_RATE>", "R1", "R", "", "",
                    "<REPLY_CCY_RATE><XREF>R1</XREF></REPLY_CCY_RATE>");
            verify(db.constructed().get(1)).updateFlexXmlResponse("FCCGENERIC", "<REPLY_ACK>", "R2", "A", "", "",
                    "<REPLY_ACK><XREF>R2</XREF></REPLY_ACK>");
            // For an error reply the status is E, ECODE and EDESC fill the two error slots, and
            // the XML argument is empty.
            verify(db.constructed().get(2)).updateFlexXmlResponse("FCCCCYSERVICE", "<ERROR_CCY_RATE>", "R3", "E", "E01", "bad rate", "");
        }
    }

    @Test
    public void xmlParseCollectsXrefPathAndValueTriples() throws Exception {
        String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
        // Comparing the open H2 sessions before and after shows whether parseXml leaves a
        // connection open.
        String before = TestSupport.query(sessions);
        XMLParse parse = new XMLParse();
        parse.parseXml("ROOT", "<ROOT><HDR><XREF>X11</XREF><BRANCH>001</BRANCH></HDR>"
                + "<BODY><ITEM><CCY>USD</CCY></ITEM></BODY></ROOT>");
        // Every leaf except XREF adds three entries: the message's XREF, the leaf's absolute path
        // and the leaf's text.
        assertEquals(Arrays.asList("X11", "/ROOT/HDR/BRANCH", "001", "X11", "/ROOT/BODY/ITEM/CCY", "USD"), parse.xmlData);
        // A second call replaces xmlData instead of appending to it, so only X12's triple remains.
        parse.parseXml("ROOT", "<ROOT><HDR><XREF>X12</XREF><BRANCH>002</BRANCH></HDR></ROOT>");
        assertEquals(Arrays.asList("X12", "/ROOT/HDR/BRANCH", "002"), parse.xmlData);
        // the insert fails on H2 and must still close its connection
        assertEquals(before, TestSupport.query(sessions));
    }

    @Test
    public void contextVariablesHoldRecordsListsAndTheTotal() throws Exception {
        // The header is keyed by its name attribute and the list by its tag. The root's total
        // attribute names the leaf whose values are summed.
        Map map = ContextVariableUtil.createContextVariableMap(DocumentHelper.parseText(
                "<TEMPLATE total=\"AMT\"><Header name=\"Head\"><Name>rates</Name></Header>"
                + "<Lines type=\"list\"><Line><AMT>5</AMT></Line><Line><AMT>7</AMT></Line></Lines></TEMPLATE>"));
        Map head = new HashMap();
        head.put("Name", "rates");
        Map first = new HashMap();
        first.put("AMT", "5");
        Map second = new HashMap();
        second.put("AMT", "7");
        assertEquals(head, map.get("Head"));
        assertEquals(Arrays.asList(first, second), (List) map.get("Lines"));
        // Total is the Integer 5 + 7 = 12, not a string, so it equals the boxed int here.
        assertEquals(12, map.get("Total"));
        // A null document gives null, not an empty map.
        assertNull(ContextVariableUtil.createContextVariableMap(null));
    }
}
