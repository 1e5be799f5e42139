/*
 * Plain data holder for one interface message status record: cross-reference, batch, interface and
 * message identifiers, message type and status, remarks and sequence number, all kept as strings.
 * OracleExternalMessage fills one bean per returned database row and turns null columns into empty
 * strings.
 */
package com.lorvefen.dm.Bean;

public class InterfaceRequestBean {
	
private String xref;
private String interfaceID;
private String batchID;
private String messageID;
private String messageType;
private String messageStatus;
private String remarks;
/**
 * Set from the first attribute of each returned row through toString, so it is held as text.
 */
private String sequenceNO;

public String getSequenceNO() {
	return sequenceNO;
}
public void setSequenceNO(String sequenceNO) {
	this.sequenceNO = sequenceNO;
}
public String getBatchID() {
	return batchID;
}
public void setBatchID(String batchID) {
	this.batchID = batchID;
}
public String getInterfaceID() {
	return interfaceID;
}
public void setInterfaceID(String interfaceID) {
	this.interfaceID = interfaceID;
}

public String getMessageID() {
	return messageID;
}
public void setMessageID(String messageID) {
	this.messageID = messageID;
}

public String getXref() {
	return xref;
}
public void setXref(String xref) {
	this.xref = xref;
}

 public String getMessageStatus() {
	return messageStatus;
}
public void setMessageStatus(String messageStatus) {
	this.messageStatus = messageStatus;
}
public String getMessageType() {
	return messageType;
}
public void setMessageType(String messageType) {
	this.messageType = messageType;
}
public String getRemarks() {
	return remarks;
}
public void setRemarks(String remarks) {
	this.remarks = remarks;
}




}
