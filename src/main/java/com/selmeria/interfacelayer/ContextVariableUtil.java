/*
 * Turns a document into a map of context variables. Each direct child of the root that has child
 * elements becomes one entry, keyed by its resolved name, whose value is the nested map or list
 * built from its subtree. processElement recurses through that subtree, nesting template elements
 * as structures and adding leaves as text. If the root carries a total attribute, leaves with that
 * name are also summed and the sum is stored under Total. The running sum and the tag name live in
 * static fields that createContextVariableMap resets before each walk.
 */
package com.selmeria.interfacelayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class ContextVariableUtil {
	static Logger logger = Logger.getLogger(ContextVariableUtil.class);
	/**
	 * Running sum of the leaves named by tagName; shared by all calls and reset at the start of
	 * createContextVariableMap.
	 */
	static int total = 0;
	// name of the child element whose values are summed up into |Total|
	static String tagName = null;

	public static Map createContextVariableMap(Document doc) {
		total = 0;
		if (doc == null) {
			return null;
		}
		logger.debug("Creating ctxVarMap ...");
		Map ctxVarMap = new HashMap();
		Map tempEleList = new HashMap();
		Element ele;
		Element rootElement = doc.getRootElement();
		tagName = rootElement.attributeValue("total");
		for (Iterator mainIter = rootElement.elements().iterator(); mainIter
				.hasNext();) {
			ele = (Element) mainIter.next();
			System.out.println("ele.name =>" + ele.getName());
			// Root children with no child elements are skipped, so plain text directly under the
			// root never reaches the map.
			if (TemplateElement.isTemplateElement(ele)) {
				TemplateElement rootEle = new TemplateElement(ele); // save the
																	// info
																	// about the
																	// main
																	// template
																	// element
																	// e.g.
																	// |Header|
				if (rootEle != null) {
					// Keyed by resolved name, so a later root child with the same name replaces an
					// earlier one.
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
		// Example: total="Amount" with leaves 10 and " 5 " anywhere in the document gives Total
		// 15.
		if (tagName != null) {
			ctxVarMap.put("Total", total);
		}
		return ctxVarMap;
	}

	private static void processElement(Element ele, TemplateElement parent) {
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
			String childName = AttributeProcessor.processAttrName(ele);
			System.out.println("*************childName**************" + childName);
			System.out.println("*************childName**************" + value);
			// Non-numeric text here throws NumberFormatException out of createContextVariableMap.
			// For a MapStruct parent, the addChild below replaces the running total with the raw
			// text under the same key; a ListStruct parent keeps both.
			if (tagName != null && (childName == tagName||childName.equals(tagName))) {
				total = total + Integer.parseInt(value.trim());
				parent.addChild(childName, total);
			}
			parent.addChild(childName, value);

		}
	}

}
