/*
 * Carries the outcome of a request, matched back by xref, with a message id, a status of success
 * or failure, and a description; it converts to and from a dm-response element. Status starts as
 * failure, so a response that is never updated reports failure.
 */
package com.lorvefen.dm;

import com.lorvefen.dm.xml.XmlUtil;

import org.w3c.dom.Element;

public class MessageResponse {
	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";
	
	private String xref;
	private String messageId;
	private String status;
	private String description;
	XmlUtil xmlUtil = XmlUtil.getInstance();
	
	public MessageResponse() {
		// assume failure
		this.status = FAILURE;
	}
	
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String id) {
		this.messageId = id;
	}
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * Any other value, including null, is rejected with IllegalArgumentException, and the old
	 * status is kept.
	 */
	public void setStatus(String status) {
		if(SUCCESS.equals(status) || FAILURE.equals(status))
			this.status = status;
		else
			throw new IllegalArgumentException("status must either be '" + SUCCESS + "' or '" + FAILURE +"'");
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
		
	public String getXref() {
		return xref;
	}

	public void setXref(String id) {
		this.xref = id;
	}

	public String toXml() {
		StringBuffer buffer = new StringBuffer();
		// xref and description are escaped for XML, and a null description becomes an empty
		// element; messageId and status are written as they are.
		buffer.append("<dm-response xref=\"").append(XmlUtil.escapeXml(xref)).append("\">");
		buffer.append("<message-id>").append(this.messageId).append("</message-id>");
		buffer.append("<status>").append(this.status).append("</status>");
		buffer.append("<description>").append((this.description == null ? "" : XmlUtil.escapeXml(this.description))).append("</description>");
		buffer.append("</dm-response>");
		return buffer.toString();
	}
	
	public void fromXml(Element dmResponse) {
		this.xref = dmResponse.getAttribute("xref");
		this.messageId = xmlUtil.getTagValue(dmResponse, "message-id");
		// Assigned directly, so this path does not apply setStatus's check.
		this.status = xmlUtil.getTagValue(dmResponse, "status");
		this.description = xmlUtil.getTagValue(dmResponse, "description");
	}

	public String toString() {
		return new StringBuffer()
		.append("{ xref :").append(this.xref)
		.append(", message-id : ").append(this.messageId)
		.append(", status : ").append(this.status)
		.append(", description : ").append(this.description)
		.append("}").toString();
	}
}
