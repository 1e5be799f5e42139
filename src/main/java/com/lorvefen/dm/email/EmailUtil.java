/*
 * Sends a local file as an email attachment over SMTP, fitting email into the ProtocolHandler
 * contract used for the other transfer protocols. getInstance copies the host, port, optional
 * credentials, a comma-separated key=value protocol-info string, subject, body and CC list out of
 * a RemoteDestination into fields. uploadFile then builds one multipart message from that state,
 * reading remoteDir as the sender address and remoteName as a comma-separated recipient list.
 * Checksums and directory listing are reported unsupported, and downloadFile always throws.
 */
package com.lorvefen.dm.email;

import com.lorvefen.dm.ProtocolHandler;
import com.lorvefen.dm.RemoteDestination;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.resource.NotSupportedException;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.log4j.Logger;

public class EmailUtil implements ProtocolHandler {
	
	Logger log = Logger.getLogger(EmailUtil.class);
	
	private String hostName;
	
	private int port = 25;

	/**
	 * Filled from the destination's protocol info; its "subject" and "message-body" keys take
	 * precedence over emailsubject and emailbody in uploadFile.
	 */
	private Properties miscProperties = new Properties();
	
	private String userName;
	
	private String password;
	
	private String emailsubject;
	
	private String emailbody;
	
	private String emailcc;
	
	private String emailatmt;

	private EmailUtil(RemoteDestination destination){
		this.hostName = destination.getHostName();
		this.port = destination.getPort();
		if(destination.getAuthInfo() != null){
			this.userName = destination.getAuthInfo().getUserName();
			this.password = destination.getAuthInfo().getPassword();
		}
		if(destination.getProtocolInfo() != null){
			// Each comma-separated token must hold key=value; for example
			// "subject=Report,message-body=See attached" yields two properties. Only properties[1]
			// is kept, so a value is cut at any further '=', and a token with no '=' has no
			// properties[1] and fails construction.
			StringTokenizer st = new StringTokenizer(destination.getProtocolInfo(),",");
			while(st.hasMoreElements()){
				String s = st.nextToken();
				String[] properties = s.split("=");
				miscProperties.setProperty(properties[0], properties[1]);
			}
		}
		try{
		// A null subject or body becomes a single space, so uploadFile has a non-null fallback
		// when miscProperties lacks the matching key.
		if(destination.getEmailsubject() != null ){ 
		this.emailsubject = destination.getEmailsubject();}else{
			this.emailsubject = " ";
		}
		if(destination.getEmailbody() != null ){ 
		this.emailbody = destination.getEmailbody();}else{
			this.emailbody = " ";
		}
		}catch(Exception e){ 
			System.out.println("::::::Email util while getting values::>"+e.getMessage());
			e.printStackTrace();
		}
		// May be null; uploadFile then gets a NullPointerException from StringTokenizer, prints it
		// and sends the mail with no CC.
		this.emailcc = destination.getEmailcc();
	}
	
	public static EmailUtil getInstance (RemoteDestination destination){
		return new EmailUtil(destination);
	}
	
	public boolean checksumSupported() {
		return false;
	}

	public boolean directoryListingSupported() {
		return false;
	}

	public void downloadFile(String remoteDir, String remoteName, File file) {
		throw new RuntimeException(new NotSupportedException("Email download is not supported. Please use a custom response handler"));
	}

	public void uploadFile(File file, String remoteDir, String remoteName) {
		try{
		MultiPartEmail email = new MultiPartEmail();
		
		email.setHostName(this.hostName);
		email.setSmtpPort(this.port);
		if((null != this.userName) && (null != this.password)){
			email.setAuthentication(this.userName, this.password);
		}
		// The upload signature is reused: remoteDir is the sender address and remoteName the
		// recipient list.
		email.setFrom(remoteDir);
		StringTokenizer st ;
		// A null remoteName makes StringTokenizer throw NullPointerException; it is printed and
		// the message goes on with no To addresses.
		try{
		    st = new StringTokenizer(remoteName,",");
			while(st.hasMoreTokens()){
				email.addTo(st.nextToken());
			}
		}catch(NullPointerException e){
			System.out.println("To Address for Email is Null:>"+e.getMessage());
		}
		try{
			st = new StringTokenizer(this.emailcc,",");
			while(st.hasMoreTokens()){
				email.addCc(st.nextToken());
			}
		}catch(NullPointerException e){
			System.out.println("CC for Email is Null:>"+e.getMessage());
		}
		try{
		// A "subject" entry from the protocol info wins over the destination's own subject, which
		// only serves as the default.
		email.setSubject(miscProperties.getProperty("subject",this.emailsubject));
		}catch(Exception e){
			System.out.println("::::::::::Email Subject is null ::>"+e.getMessage());
			e.printStackTrace();
		}
		try{
		email.setMsg(miscProperties.getProperty("message-body",this.emailbody));
		}catch(Exception e){
			System.out.println(":::::Email Body is null:::::::>"+e.getMessage());
			e.printStackTrace();
		}
		
		// The file is attached through its URL, with its own name used both as the description and
		// as the attachment name.
		EmailAttachment attachment = new EmailAttachment();
		attachment.setDescription(file.getName());
		attachment.setURL(file.toURL()); 
		attachment.setDisposition(EmailAttachment.ATTACHMENT);
		attachment.setName(file.getName());
		email.attach(attachment);
		email.setBoolHasAttachments(true);
		
		email.send();

		}catch(Exception e){
			// Any failure, including one from send(), is rethrown unchecked with the cause kept,
			// so callers only see RuntimeException.
			throw new RuntimeException("Exception sending mail ["+e.getMessage()+"]", e);
		}
	}
}
