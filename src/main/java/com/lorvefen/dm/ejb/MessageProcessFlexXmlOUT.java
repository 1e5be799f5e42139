/*
 * Receives a JMS message, takes its body as text, parses it as XML and dispatches it to handler
 * classes chosen by the name of its root element. The map from root element names to
 * comma-separated class names comes from OracleInternalMessage.getXMLClass(). Each listed class is
 * loaded by reflection, cast to GenericXMLInterface and given the root name and the unparsed
 * message text. Failures are only printed: a bad message type or a JMS error ends processing
 * early, and a failure in one handler class does not stop the others.
 */
package com.lorvefen.dm.ejb;

import com.lorvefen.dm.DAO.OracleInternalMessage;
import com.lorvefen.dm.xmlInterface.GenericXMLInterface;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.TextMessage;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Message Bean Bean implementation class for Enterprise Bean:
 * MessageProcessFlexXmlOUT
 */
public class MessageProcessFlexXmlOUT implements
		javax.ejb.MessageDrivenBean, javax.jms.MessageListener
{

	public MessageProcessFlexXmlOUT()
	{
	}

	public void ejbCreate() throws javax.ejb.EJBException
	{
	}

	public void ejbRemove() throws javax.ejb.EJBException
	{
	}

	public void setMessageDrivenContext(
			javax.ejb.MessageDrivenContext mdc) throws javax.ejb.EJBException
	{
	}

	/**
	 * Accepts only bytes and text bodies; any other message type is printed and dropped without
	 * parsing.
	 */
	public void onMessage(javax.jms.Message inMessage)
	{
		String messageText = "";
		try
		{
			if (inMessage instanceof BytesMessage)
			{
				long bytesLength;
				byte[] messageBytes;

				BytesMessage bytesMessage = (BytesMessage) inMessage;
				bytesLength = bytesMessage.getBodyLength();
				// The whole body is read into one array sized from getBodyLength, and the bytes
				// become a String using the platform default charset.
				messageBytes = new byte[(int) bytesLength];
				bytesMessage.readBytes(messageBytes);
				messageText = new String(messageBytes);
				System.out.println("MESSAGETEXT AS BYTES:\n" + messageText);
			} else if (inMessage instanceof TextMessage)
			{
				messageText = ((TextMessage) inMessage).getText();
				System.out.println("MESSAGETEXT AS TEXT:\n" + messageText);
			} else
			{
				System.out.println("Message received with Invalid message format: \n");
				System.out.println(inMessage);
				return;
			}
		}
		
		catch (JMSException e)
		{
			System.out.println("Error(JMSException) =>" + e.getMessage());
			return;
		}
		
		try
		{
			HashMap xmlClasses = null;
			String className = "";
			Element tree = null;
			// Parse without resolving external entities or DTDs
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The parsed tree is used only to learn the root element name; handlers are given
			// messageText, not this tree.
			Document xmlDoc = reader.read(new StringReader(messageText));
			tree = xmlDoc.getRootElement();
			xmlClasses = (new OracleInternalMessage()).getXMLClass();
			if (xmlClasses != null)
			{
				Iterator it = xmlClasses.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry entry = (Map.Entry) it.next();
					System.out.println(":::total class::::" + entry.getValue());
					// Only the first entry whose key equals the root name is used; if none
					// matches, className stays empty, and splitting an empty string yields one
					// empty element that the loop below skips, so no handler runs.
					if (tree.getName().equals(entry.getKey()))
					{
						className = (String) entry.getValue();
						break;
					}

				}
				GenericXMLInterface handler = null;
				// For example, a value of "a.B, c.D" gives two entries that are trimmed before
				// loading, so each class is instantiated and called in turn, in listed order.
				String classNames[] = className.split(",");
				for (int i = 0; i < classNames.length; i++)
				{
					if ((classNames != null) && (!classNames[i].equals("")))
					{
						System.out.println("::::::::classNames while loading::::::"
								+ classNames[i].trim());
						try
						{
							// Each class needs a public no-argument constructor and must implement
							// GenericXMLInterface; otherwise the exception is caught here and the
							// next class is tried.
							Class c = Class.forName(classNames[i].trim());
							handler = (GenericXMLInterface) c.newInstance();
							handler.parseXml(tree.getName(), messageText);

						} catch (Exception e)
						{
							System.out.println("----Exception while loading Class--------");
							e.printStackTrace();
						}
					}

				}

			}
		}
		
		catch (DocumentException dex)
		{
			System.out.println("Error(DocumentException) =>" + dex.getMessage());
		} 
		catch (Exception ex)
		{
			System.out.println("Error(Exception while iterating DATA) =>" + ex.getMessage());

		}

	}
}
