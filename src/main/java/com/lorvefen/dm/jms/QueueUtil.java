/*
 * Acts as the JMS protocol handler by turning a RemoteDestination into JNDI environment properties
 * and handing sends to JmsUtil. The constructor fills the table from the server name, protocol
 * info, credentials and host and port; uploadFile then reads a whole file and sends its contents
 * as one text message. Downloading is rejected, and checksum and directory listing report false.
 */
package com.lorvefen.dm.jms;

import com.lorvefen.dm.ProtocolHandler;
import com.lorvefen.dm.RemoteDestination;
import com.lorvefen.dm.file.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.resource.NotSupportedException;

import org.apache.log4j.Logger;

public class QueueUtil  implements ProtocolHandler
{
	Logger log = Logger.getLogger(QueueUtil.class);
	/**
	 * Filled once in the constructor and passed to every JmsUtil made in uploadFile.
	 */
	private Hashtable<String, Object> env = new Hashtable<String, Object>();
	
	
	
	private QueueUtil(RemoteDestination destinationInfo) 
	{
		//create the environment properties for creating a JNDI context
		if(destinationInfo.getServerName().equalsIgnoreCase("jboss")  && destinationInfo.getProtocolInfo() != null)
		{
			// Protocol info is read as comma-separated name=value pairs, e.g. "a=1, b=2" gives
			// keys a and b with values 1 and 2 after trimming; a token without "=" throws
			// ArrayIndexOutOfBoundsException, and in "a=b=c" the value becomes b.
			StringTokenizer st = new StringTokenizer(destinationInfo.getProtocolInfo(),",");
			while(st.hasMoreElements())
			{
				String token = st.nextToken();
				String[] pvPair = token.split("=");
				env.put(pvPair[0].trim(), pvPair[1].trim());
				log.info(":::while taking protocol info::"+pvPair[0].trim()+"::"+pvPair[1].trim());
			}
			
		}
			// For "websphere" the whole protocol info string is taken as the initial context
			// factory class name.
			if(destinationInfo.getServerName().equalsIgnoreCase("websphere"))
					env.put(Context.INITIAL_CONTEXT_FACTORY,destinationInfo.getProtocolInfo());

		if (destinationInfo.getAuthInfo() != null)
		{
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL,destinationInfo.getAuthInfo().getUserName());
			env.put(Context.SECURITY_CREDENTIALS,destinationInfo.getAuthInfo().getPassword());
		}
		// A provider URL is set only when a host is given, the port is not negative, and the
		// server name is "jboss" or "websphere"; e.g. host h and port 1234 give "h:1234" or
		// "corbaloc:iiop:h:1234".
		if (destinationInfo.getHostName() != null && destinationInfo.getPort() > -1)
		{
			if(destinationInfo.getServerName().equalsIgnoreCase("jboss"))
			{
				String url = destinationInfo.getHostName() + ":"+ destinationInfo.getPort();
				env.put(Context.PROVIDER_URL, url);
				log.info("!!! CONNECTING TO JBOSS SERVER !!!");
			}
			else if(destinationInfo.getServerName().equalsIgnoreCase("websphere"))
			{
				log.info("!!! WEBSPHERE SERVERNAME !!!");
				String url = "corbaloc:iiop:"+destinationInfo.getHostName()+":"+destinationInfo.getPort();
				env.put(Context.PROVIDER_URL, url);
			}
		}
		
		
	}
	
	public static QueueUtil getInstance(RemoteDestination destinationInfo)
	{
		return new QueueUtil(destinationInfo);
	}
	
	public void downloadFile(String pathPrefix, String fileName, File file)
	{
		
		// Throws on every call.
		throw new RuntimeException(new NotSupportedException("JMS listeners are not supported. Please use a custom response handler"));
	}

	public void uploadFile(File file, String connectionFactory, String queueName)
	{
		JmsUtil jmsUtil = JmsUtil.getInstance(env);
		try
		{
			byte[] xmlIn = IoUtil.readFully(new FileInputStream(file));
			// Decodes the bytes with the platform default charset.
			String s = new String(xmlIn);			
			jmsUtil.sendMessage(s, connectionFactory, queueName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, including a missing file or a failed lookup, is rethrown unchecked with
			// the queue and factory names in the message.
			throw new RuntimeException("Exception sending message jms-destination ::::: "+ queueName+", using connection-factory : "+ connectionFactory, e);
		}
	}
	

	public boolean checksumSupported()
	{
		return false;
	}

	public boolean directoryListingSupported()
	{
		return false;
	}
}
