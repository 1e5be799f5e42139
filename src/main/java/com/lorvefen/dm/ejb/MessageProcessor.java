/*
 * Handles a request message carrying XML and sends back a MessageResponse to the configured out
 * queue. The presence of a source/scratch-root element selects an UploadRequest; otherwise a
 * DownloadRequest is used. The request is built from the XML and then executed with up to
 * Config.getRetryCount() attempts. Errors are written into the response description instead of
 * being thrown, and the response is sent from the finally block, so each non-null message gets a
 * reply whether it succeeded or not.
 */
package com.lorvefen.dm.ejb;

import com.lorvefen.dm.Config;
import com.lorvefen.dm.DownloadRequest;
import com.lorvefen.dm.MessageResponse;
import com.lorvefen.dm.UploadRequest;
import com.lorvefen.dm.jms.JmsUtil;
import com.lorvefen.dm.xml.XmlUtil;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MessageProcessor implements MessageDrivenBean, MessageListener
{
	Logger log = Logger.getLogger(MessageProcessor.class);
	JmsUtil jmsUtil = JmsUtil.getInstance();
	XmlUtil xmlUtil = XmlUtil.getInstance();
	
	public MessageProcessor()
	{
	}

	public void ejbCreate()throws EJBException
	{
	}

	public void ejbRemove() throws EJBException
	{
	}

	public void setMessageDrivenContext(MessageDrivenContext mdc)throws EJBException
	{
	}

	public void onMessage(Message message)
	{
		MessageResponse response = new MessageResponse();
		if(message != null)
		{
		try
		{
			// A non-text message throws ClassCastException here, and the general catch below turns
			// it into a reply carrying the exception message.
			TextMessage msg = (TextMessage)message;
			response.setMessageId(msg.getJMSMessageID());
			String requestData = msg.getText();
			Document inputXmlDoc = xmlUtil.parseXmlText(requestData);
			Element inputXml = inputXmlDoc.getDocumentElement();
			// The leading // matches a scratch-root under a source element anywhere in the
			// document, not only directly under the root.
			Node scratchRoot = XPathAPI.selectSingleNode(inputXml, "//source/scratch-root");
			boolean success = false;
			if(scratchRoot != null)
			{
				log.info("["+response.getMessageId()+"] Beginning upload request");
				UploadRequest req = new UploadRequest();
				try
				{
					req.fromXml(inputXml);
					response.setXref(req.getXref());
					success = true;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					response.setDescription(e.getMessage());
				}
				// A request that failed to build from the XML is never executed, and the reply
				// then carries only the build error.
				if(success)
				{
					response.setDescription("");
					boolean done = false;
					// Attempts run while any remain and none has succeeded; a retry count of zero
					// or less runs nothing and leaves the status unset by this method.
					int rc = Config.getRetryCount();
					while((rc > 0) && !done)
					{
						try
						{
							rc--;
							req.execute();
							done = true;
							response.setStatus(MessageResponse.SUCCESS);
						}
						catch(Exception e)
						{
							// rc is already decremented, so each entry records the attempts left:
							// with a count of 3 and two failures, the description gets a newline,
							// "2 :" and the first error, then a newline, "1 :" and the second
							// error.
							response.setDescription(response.getDescription() + "\n" + rc +" :"+ e.getMessage());
						}
					}//while
				}//success
			}
			else
			{
				log.info("["+response.getMessageId()+"] Beginning download request");
				DownloadRequest req = new DownloadRequest();
				try
				{
					req.fromXml(inputXml);
					response.setXref(req.getXref());
					success = true;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					response.setDescription(e.getMessage());
				}
				if(success)
				{
					response.setDescription("");
					boolean done = false;
					int rc = Config.getRetryCount();
					while((rc > 0) && !done)
					{
						try
						{
							rc--;
							req.execute();
							done = true;
							response.setStatus(MessageResponse.SUCCESS);
						}
						catch(Exception e)
						{
							response.setDescription(response.getDescription() + "\n" + rc +" :"+ e.getMessage());
						}
					}//while
				}//success
			}
			log.info("["+response.getMessageId()+"] Operation completed (status:"+response.getStatus()+")");
		}//try
		catch(JMSException e)
		{
			response.setDescription(e.getMessage());
			e.printStackTrace();
		}
		catch(Exception e)
		{
			response.setDescription(e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Runs on both the success and failure paths; a failure to send is only printed
				// and not rethrown.
				jmsUtil.sendMessage(response.toXml(), Config.getQueueConnectionFactory(), Config.getOutQueue());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		}//if message not null
	}
}
