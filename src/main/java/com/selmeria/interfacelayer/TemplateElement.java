/*
 * Wraps one dom4j element as a named container. The constructor resolves the name and the
 * container type through AttributeProcessor, addChild forwards children into that container, and
 * getStruct exposes the collection so that a parent can nest it.
 */
package com.selmeria.interfacelayer;

import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class TemplateElement {

	static Logger logger = Logger.getLogger(TemplateElement.class);
	private String name;

	private ElementStruct eleStruct;

	/**
	 * Set only through setParent; both constructors leave it null.
	 */
	private TemplateElement parent;

	public TemplateElement() {
	}

	public TemplateElement(Element ele) {
		name = AttributeProcessor.processAttrName(ele);
		eleStruct = AttributeProcessor.processAttrStruct(ele);
	}

	/**
	 * An element is a template exactly when it has at least one child element; text content alone
	 * does not count.
	 */
	public static boolean isTemplateElement(Element ele) {
		List childrenList = ele.elements();
		return childrenList != null && childrenList.size() > 0;
	}

	/**
	 * Nests the child's collection object itself, so entries added to the child later still show
	 * up under this parent.
	 */
	public boolean addChild(TemplateElement childTemp) {
		String eleName = childTemp.getName();
		Object struct = childTemp.getStruct();
		return this.eleStruct.addChild(eleName, struct);
	}

	public boolean addChild(String eleName, String struct) {
		return this.eleStruct.addChild(eleName, struct);
	}

	public boolean addChild(String eleName, int struct) {
		return this.eleStruct.addChild(eleName, struct);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TemplateElement getParent() {
		return parent;
	}

	public void setParent(TemplateElement parent) {
		this.parent = parent;
	}

	public Object getStruct() {
		return eleStruct.getStruct();
	}

}
