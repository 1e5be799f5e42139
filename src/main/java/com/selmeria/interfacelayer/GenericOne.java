/*
 * Implements parseXml only by printing a marker line and the DTD name; the message itself is
 * ignored.
 */
package com.selmeria.interfacelayer;

import com.lorvefen.dm.xmlInterface.GenericXMLInterface;

public class GenericOne implements GenericXMLInterface {
	public void parseXml(String dtdName, String xmlString) {

		System.out.println("---Inside GenericOne Class--");
		System.out.println("---DTDName--"+dtdName);
	}
}
