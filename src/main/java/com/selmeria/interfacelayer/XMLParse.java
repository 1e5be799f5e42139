/*
 * Parses a message string, flattens its leaf elements into a list of triples (cross-reference,
 * element path and text) and hands the list to OracleXMLParse.insertIntoDB. visit walks each child
 * of the root that has child elements, and processElement recurses below it, building nested
 * TemplateElement structures alongside the list. The list, its count and the current
 * cross-reference are instance fields that are reset at the start of each visit and filled as
 * processElement runs.
 */
package com.selmeria.interfacelayer;

import com.lorvefen.dm.xmlInterface.GenericXMLInterface;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XMLParse implements GenericXMLInterface  
{
	/**
	 * Text of the latest XREF leaf seen; leaves that come before any XREF are stored with null.
	 */
	private String xref;
	private int dataCount = 0;
	/**
	 * Never changed in this class, so insertIntoDB always starts from entry 0.
	 */
	private int startIndex = 0; 
	private Document doc = null;
	List xmlData = new ArrayList();

	/**
	 * dtdName is not used; parse and visit errors are printed, not thrown.
	 */
	public void parseXml(String dtdName, String msg) {

		System.out.println("--------XmlParse Loading ---------");

		try {
			System.out.println("--------beforn callin document helper---------");
			SAXReader reader = new SAXReader();
			// external entities are not resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = reader.read(new StringReader(msg));
				
			System.out.println("-------before calling visit-------");
			
			try {
				visit(doc , 0);
			} catch(Exception e) {
				System.out.println("------EXCEPTION IN VISIT METHOD--------");
				e.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	} 
	
	/**
	 * Walks the template elements of the document, collects the tag data
	 * and inserts it into the database.
	 */
	public void visit(Document doc, int f) {
		// Clearing the list and counters lets one instance process another message without mixing
		// in the previous message's data.
		xmlData = new ArrayList();
		dataCount = 0;
		xref = null;
		Map ctxVarMap = new HashMap();
		Map tempEleList = new HashMap();
		
		for (Iterator mainIter = doc.getRootElement().elements().iterator(); mainIter.hasNext();) {
			Element ele = (Element) mainIter.next();
			
			if (TemplateElement.isTemplateElement(ele)) {
				
				TemplateElement rootEle = new TemplateElement(ele); // save
																	// the
																	// info
																	// about
																	// the
																	// main
																	// template
																	// element
																	// e.g.
																	// |Header|
				if (rootEle != null) {
					tempEleList.put(rootEle.getName(), rootEle);
				}
				
				for (Iterator subIter = ele.elements().iterator(); subIter
						.hasNext();) {
					Element subEle = (Element) subIter.next();
					processElement(subEle, rootEle);
				}
			}
		}
		for (Iterator iter = tempEleList.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			TemplateElement tmpEle = (TemplateElement) tempEleList.get(key);
			ctxVarMap.put(tmpEle.getName(), tmpEle.getStruct());
		}
		
		// Calling Insert Method to put records into DB
		
		 
		boolean inserted = new OracleXMLParse().insertIntoDB(xmlData, dataCount, startIndex);
		if(inserted){
			System.out.println("XML Data Successfully Inserted !!!");
		}else{
			System.out.println("XML Data Insertion Failed ");
		}
	}
	
	public void processElement(Element ele, TemplateElement parent) {
		TemplateElement tmpEle;
		Element subEle = null;
		
		if (TemplateElement.isTemplateElement(ele)) {
			tmpEle = new TemplateElement(ele);
			parent.addChild(tmpEle);
			for (Iterator subIter = ele.elements().iterator(); subIter
					.hasNext();) {
				subEle = (Element) subIter.next();
				processElement(subEle, tmpEle);
			}
		} else {
			String value = ele.getText();

			// An XREF leaf only updates the current reference and adds no triple and no child, so
			// it must come before the leaves it should tag.
			if(ele.getName().equals("XREF")) {

				xref = ele.getText();
			} else {
				System.out.println("Path ===>"+ele.getPath());
				System.out.println("value =>"+ele.getText());
				
				// Inserting at dataCount is an append, because dataCount matches the list size
				// throughout a visit. Example: XREF A followed by <Rate>1.2</Rate> adds A, the
				// element's absolute path ending in /Rate, and 1.2.
				xmlData.add(dataCount, xref);
				dataCount++;
				xmlData.add(dataCount, ele.getPath());
				dataCount++;
				xmlData.add(dataCount, ele.getText());
				dataCount++;
				String childName = AttributeProcessor.processAttrName(ele);
				parent.addChild(childName, value);
			}
					
			
		}
	} 
	
	/**
	 * @param file of xml.
	 * @return the parsed document, or null if it could not be read
	 * @throws DocumentException 
	 */
	static Document parseXmlFile(File file) throws DocumentException
	{
		// Any read error, including a missing file, is swallowed and null is returned, even though
		// DocumentException is declared.
		Document doc = null;
		
		try {
			SAXReader xmlReader = new SAXReader();
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = xmlReader.read(file);
		} catch (Exception e) {
			
		}
		return doc;
	}

}
