/*
 * Handles currency rate response messages. parseXml reads the message string, picks a handler from
 * the root tag and the child it contains, and each handler extracts the cross-reference and stores
 * the outcome through doDatabaseUpdate. Replies and acknowledgements are stored with status R or A
 * plus a slice of the raw message; errors are stored with status E plus their code and
 * description. A message matching none of the three shapes is only printed, and exceptions are
 * caught and printed rather than passed to the caller.
 */
package com.selmeria.interfacelayer;

import com.lorvefen.dm.DAO.OracleInternalMessage;
import com.lorvefen.dm.xmlInterface.GenericXMLInterface;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RateUpload implements GenericXMLInterface {

	/**
	 * Root and child tag names used to classify a message and locate its fields.
	 */
	private static final String TAG_ROOT_SERVICE = "FCCCCYSERVICE";
	private static final String TAG_ROOT_GENERIC = "FCCGENERIC";
	private static final String TAG_MSG_CCY_REPLY = "REPLY_CCY_RATE";
	private static final String TAG_MSG_CCY_ERROR = "ERROR_CCY_RATE";
	private static final String TAG_MSG_ERROR = "ERROR";
	private static final String TAG_FIELD_XREF = "XREF";
	private static final String TAG_FIELD_ECODE = "ECODE";
	private static final String TAG_FIELD_EDESC = "EDESC";

	/**
	 * Markers used to cut the stored slice out of the raw message text; the reply, acknowledgement
	 * and error markers are also passed on as the message code.
	 */
	private static final String REPLY_START_TAG = "<REPLY_CCY_RATE>";
	private static final String REPLY_END_TAG = "</FCCCCYSERVICE>";
	
	private static final String SERVICE_REPLY = "<REPLY_CCY_RATE>";
	private static final String GENERIC_REPLY = "<REPLY_ACK>";

	private static final String TAG_MSG_CCY_ACK = "REPLY_ACK";

	private static final String ACK_START_TAG = "<REPLY_ACK>";
	private static final String ACK_END_TAG = "</FCCGENERIC>";

	private static final String ERROR_REPLY = "<ERROR_CCY_RATE>";
	/**
	 * Status codes stored with the response: reply, acknowledgement and error.
	 */
	private static final String REPLY_STATUS = "R";
	private static final String ACK_STATUS = "A";
	private static final String ERROR_STATUS = "E";

	/**
	 * dtdName is not used; message must be a complete XML document string.
	 */
	public void parseXml(String dtdName, String message) {

		System.out.println("::::::::::::INSIDE RATE UPLOAD:::::::::::::::::::::::");
		Document document = null;

		try{

			SAXReader reader = new SAXReader();
			// external entities are not resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = reader.read(new StringReader(message));

			Element rootElement = document.getRootElement();
			
			if(rootElement != null){
				
				System.out.println("ROOT TAG : "+rootElement.getName());
				
				// The checks run in this order, so a service root holding both a reply child and
				// an error child is handled as a reply.
				if(rootElement.getName().equals(TAG_ROOT_SERVICE) && (hasElement(rootElement,TAG_MSG_CCY_REPLY))) {
					
					//Reply
					doServiceProcessing(rootElement,message);

				} else if(rootElement.getName().equals(TAG_ROOT_GENERIC) && (hasElement(rootElement,TAG_MSG_CCY_ACK))) {
					
					//Acknowledgement
					doGenericProcessing(rootElement,message);

				} else if(rootElement.getName().equals(TAG_ROOT_SERVICE) && (hasElement(rootElement,TAG_MSG_CCY_ERROR))) {
					
					//Error
					doErrorProcessing(rootElement,message);
					
				} else {
					
					System.out.println("Unintended message received");
					System.out.println("Message:");
					System.out.println(message);
					return;
				}
				
			} else {
				
				// Reached only when the parsed document has no root element.
				System.out.println("Unintended message received");
				System.out.println("Message:");
				System.out.println(message);
				return;
			}
			
		} catch(DocumentException e) {
			System.out.println("Error(DocumentException) =>"+e.getMessage());
		} catch(Exception e) {
			System.out.println("Error(Exception) =>"+e.getMessage());
		}
	}

	/**
	 * Looks only at direct children of rootElement, not at deeper descendants.
	 */
	private boolean hasElement(Element rootElement , String tagName){

		if(rootElement.element(tagName) != null) {
			return true;
		}
		return false;
	}
/**
 * Procssing the Acknwledgment message
 * @param rootElement
 * @param message
 */
	private void doGenericProcessing (Element rootElement, String message) {

		String xrefCode = null;

		System.out.println("Received Acknowledgement...");	

		try {
			if(rootElement.getName().equals(TAG_ROOT_GENERIC)){
				Element ele = rootElement.element(TAG_MSG_CCY_ACK);
				if(ele != null){
					// A missing XREF child throws NullPointerException, which the catch below
					// prints, so nothing is stored.
					xrefCode = ele.element(TAG_FIELD_XREF).getText();
					// Cuts from the start of <REPLY_ACK> up to, but not including, </FCCGENERIC>;
					// e.g. <FCCGENERIC><REPLY_ACK>..</REPLY_ACK></FCCGENERIC> yields
					// <REPLY_ACK>..</REPLY_ACK>. If either marker is absent, indexOf returns -1,
					// substring throws and nothing is stored.
					String msg = message.substring(message.indexOf(GENERIC_REPLY), message.indexOf(ACK_END_TAG));
					doDatabaseUpdate(rootElement.getName(), GENERIC_REPLY, xrefCode, ACK_STATUS,"","",msg);
				}	
			}
		} catch(Exception e) {
			System.out.println("Exception while Inserting Flex XML Success Response Status with FCCGENERIC TAG" + e);
		}	
	}	

/**
 * Procssing the Reply method
 * @param rootElement
 * @param message
 */
	private void doServiceProcessing(Element rootElement, String message) {

		String xrefCode = null;

		System.out.println("Received Reply...");	

		try {
			if(rootElement.getName().equals(TAG_ROOT_SERVICE)){
				Element ele = rootElement.element(TAG_MSG_CCY_REPLY);
				if(ele != null){
					xrefCode = ele.element(TAG_FIELD_XREF).getText();
					// Same slicing as for the acknowledgement, from <REPLY_CCY_RATE> to just
					// before </FCCCCYSERVICE>.
					String msg = message.substring(message.indexOf(SERVICE_REPLY), message.indexOf(REPLY_END_TAG));
					doDatabaseUpdate(rootElement.getName(), REPLY_START_TAG, xrefCode, REPLY_STATUS,"","",msg);
				}	
			}
		} catch(Exception e) {
			System.out.println("Exception while Inserting Flex XML Success Response Status with FCCCCYSERVICE TAG" + e);
		}	

	}

/**
 * Procssing the Error message
 * @param rootElement
 * @param message
 */
	private void doErrorProcessing(Element rootElement, String message) {

		String xrefCode = null;
		String errorCode = null;
		String rootTag = null;
		String errorDescription = null;
		System.out.println("Received Error...");	

		try {
			Element ele = rootElement.element(TAG_MSG_CCY_ERROR);
			if(ele != null){
				xrefCode = ele.element(TAG_FIELD_XREF).getText();
				// The ERROR child must exist, otherwise the exception is printed and nothing is
				// stored; an absent ECODE or EDESC child gives null.
				Element errorElement = ele.element(TAG_MSG_ERROR);
				errorDescription = errorElement.elementText(TAG_FIELD_EDESC);
				errorCode = errorElement.elementText(TAG_FIELD_ECODE);
				rootTag = rootElement.getName();
				System.out.println("Root Tag : " + rootElement.getName());
				System.out.println("Xref :" + xrefCode);
				System.out.println("ErrorCode : " + errorCode);
				System.out.println("ErrorMessage : " + errorDescription);
				// Error rows store no message slice, only the code and the description.
				doDatabaseUpdate(rootTag, ERROR_REPLY, xrefCode, ERROR_STATUS, errorCode, errorDescription,"");
			}
		} catch(Exception e) {
			System.out.println("Exception while Inserting Flex XML Error Response Status : " + e);
		}	
	}

	private void doDatabaseUpdate(String rootTag,String msgCode,String xref,	String status,String errorCode,String errorDescription,String msg) {

		try {
			System.out.println("Database Updation...");

			// A new helper object is created for each update; its boolean result only selects
			// which line is printed.
			boolean isUpdated = new OracleInternalMessage().updateFlexXmlResponse(rootTag,msgCode,xref,status,errorCode,errorDescription,msg);
			
			if(isUpdated) { 
				System.out.println("FLEXML Database Updation Successful");
			} else {
				System.out.println("FLEXML Database Updation Failed"); 
			}
		} catch(Exception e) {
			System.out.println("Exception while updating Flexml Response into Database : " + e);
		}
	}
}
