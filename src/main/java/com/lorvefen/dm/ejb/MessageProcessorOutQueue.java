/*
 * Consumes response messages in the dm-response XML form and records each result through
 * OracleInternalMessage.updateInterfaceMessageStatus. The text is parsed with external entities
 * and external DTDs switched off. Every dm-response element in the document is then read for its
 * message-id, status and description, and each result is written under the xref attribute of the
 * document root. The MessageResponse SUCCESS and FAILURE values are translated to the one-letter
 * codes S and E before the update. Parse, cast and JMS errors are printed and the message is
 * dropped.
 */
package com.lorvefen.dm.ejb;

import com.lorvefen.dm.DAO.OracleInternalMessage;
import com.lorvefen.dm.MessageResponse;

import java.io.ByteArrayInputStream;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class MessageProcessorOutQueue implements MessageDrivenBean,MessageListener
{
	public MessageProcessorOutQueue()
	{
	}

	public void ejbCreate() throws EJBException
	{
	}

	public void ejbRemove() throws EJBException
	{
	}

	public void setMessageDrivenContext(MessageDrivenContext mdc) throws EJBException
	{
	}

	public void onMessage(Message message)
	{
		if(message != null)
		{
			try
			{
				String data = "";
				TextMessage msg = (TextMessage)message;
				try
				{
					data = msg.getText();
					try
					{
						System.out.println("--MESSAGEPROCESSOROUTQUEUE--"+data);

					    // The text is encoded with the platform default charset before it is
					    // handed to the parser.
					    ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());
					    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					    // Parse without resolving external entities or DTDs
					    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					    dbf.setExpandEntityReferences(false);
					    DocumentBuilder db = dbf.newDocumentBuilder();
					    Document doc = db.parse(bais);	        
						
						// Called on the document, getElementsByTagName also matches the root
						// element, in document order, so a dm-response root is itself processed.
						NodeList nl = doc.getElementsByTagName("dm-response");

				    	Element root = doc.getDocumentElement();
				    	String xref = "",messageId = "", status = "", description = "";
				    	// The same xref is used for every dm-response element, and getAttribute
				    	// returns an empty string when the root has no xref attribute.
				    	xref = root.getAttribute("xref");
						for(int i = 0; i < nl.getLength(); i++) 
						{
							Node node = nl.item(i);
							if(node.getNodeType() == Node.ELEMENT_NODE)
							{
								Element e = (Element)node;
								NodeList msgIdList = e.getElementsByTagName("message-id");
								// An empty message-id or description element yields an empty
								// string, but a missing element, or a status element without text,
								// throws into the Throwable handler below, skipping any remaining
								// dm-response elements.
								Node messageIdNode = msgIdList.item(0);
								messageIdNode = messageIdNode.getFirstChild();
								if(messageIdNode!=null)
									messageId = messageIdNode.getNodeValue();
								else
									messageId = "";
								NodeList statusList = e.getElementsByTagName("status");
								Node statusNode = statusList.item(0);
								status = statusNode.getFirstChild().getNodeValue();
								NodeList descriptionList = e.getElementsByTagName("description");
								Node descriptionNode = descriptionList.item(0);
								descriptionNode = descriptionNode.getFirstChild();
								if(descriptionNode!=null)
									description = descriptionNode.getNodeValue();
								else
									description = "";
								try
								{
									// An empty description on success becomes "Success"; any
									// status other than the two known values is passed to the
									// update unchanged.
									if(status.equals(MessageResponse.SUCCESS))
									{
										status = "S";
										if(description.equals(""))
											description = "Success";
									}
									if(status.equals(MessageResponse.FAILURE))
										status = "E";
									// A false result and an exception are both only printed, and
									// the loop continues with the next dm-response element.
									if((new OracleInternalMessage()).updateInterfaceMessageStatus(xref, messageId, status, description))
										System.out.println("Success");
									else
										System.out.println("Failed");
								}catch(Exception ex)
								{
									ex.printStackTrace();
								    System.out.println("Error while updating the Response Status");
								}
							}
						}
					}
					catch (SAXParseException spe)
					{
						System.out.println("** Parsing error" + ", line " + spe.getLineNumber() + ", uri " + spe.getSystemId());
						System.out.println(" " + spe.getMessage());
					}
					catch (SAXException sx)
					{
						// If the SAXException wraps another exception, the wrapped one is printed
						// in its place.
						Exception x = sx.getException();
						((x == null) ? sx : x).printStackTrace();
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
				catch (ClassCastException ce)
				{
					System.out.println("in class cast exception");
					System.out.println("message class:"+message.getClass());
					ce.printStackTrace();
				}
				catch (JMSException e)
				{
					e.printStackTrace();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
