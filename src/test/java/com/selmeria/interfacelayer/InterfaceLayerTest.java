package com.selmeria.interfacelayer;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.junit.Test;

// Jobs 11 and 13: the template walk of XMLParse and ContextVariableUtil.
public class InterfaceLayerTest {
    @Test
    public void xmlParseCollectsXrefPathAndValueTriples() {
        XMLParse parse = new XMLParse();
        parse.parseXml("ROOT", "<ROOT><HDR><XREF>X11</XREF><BRANCH>001</BRANCH></HDR>"
                + "<BODY><ITEM><CCY>USD</CCY></ITEM></BODY></ROOT>");
        assertEquals(Arrays.asList("X11", "/ROOT/HDR/BRANCH", "001", "X11", "/ROOT/BODY/ITEM/CCY", "USD"), parse.xmlData);
    }

    @Test
    public void contextVariablesHoldRecordsListsAndTheTotal() throws Exception {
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
        assertEquals(12, map.get("Total"));
        assertNull(ContextVariableUtil.createContextVariableMap(null));
    }
}
