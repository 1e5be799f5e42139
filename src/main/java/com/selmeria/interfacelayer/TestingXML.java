/*
 * Implements parseXml by printing a single marker line; both arguments are ignored.
 */
package com.selmeria.interfacelayer;

import com.lorvefen.dm.xmlInterface.GenericXMLInterface;

public class TestingXML implements GenericXMLInterface {

	public void parseXml(String dtdName, String xmlString) {
		
		System.out.println("::::::::::::::::::::INSIDE TESTINGXML ::::::::::::::::::");

	}

}
