/*
 * Singleton helper for DOM work: it parses XML text into a Document, finds direct child elements
 * by name and reads their text, and escapes strings for embedding in markup. getTagValue builds on
 * getTag, and both search only direct children, not deeper descendants.
 */
package com.lorvefen.dm.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtil {
    private static XmlUtil instance = null;

    private XmlUtil() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the private
     * constructor leaves this as the only way to get one.
     */
    public static synchronized XmlUtil getInstance() {
        if (instance == null)
            instance = new XmlUtil();
        return instance;
    }

    // first child element of the given name, or null
    public Element getTag(Element parent, String tagName) {
        // Walks the siblings from the first child and skips text, comment and other non-element
        // nodes, so a grandchild with the same name is never returned.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && tagName.equals(node.getNodeName()))
                return (Element) node;
        }
        return null;
    }

    // text of the first child element of the given name, or null when there is none
    public String getTagValue(Element parent, String tagName) {
        Element tag = getTag(parent, tagName);
        // An element with empty text is reported as null, the same as a missing element: for
        // <A></A> the caller gets null, not an empty string.
        if (tag == null || "".equals(tag.getTextContent()))
            return null;
        return tag.getTextContent();
    }

    public Document parseXmlText(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Parse without resolving external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(new ByteArrayInputStream(xml.getBytes()));
    }

    // Escapes markup characters so request values cannot alter the message structure
    public static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Example: the input a<b&c becomes a&lt;b&amp;c.
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
