/*
 * Wraps JNDI lookups and JMS calls: it sends one text message to a named destination, and browses
 * a queue either for the first text message containing a given string or for all message texts
 * joined together. Each lookup builds a new InitialContext from the env table, and each public
 * operation opens its own connection and session and closes them before returning, so no JMS
 * resources outlive a call. The env table is the only state: it stays empty for the shared
 * instance and is supplied by the caller for instances made with a table.
 */
package com.lorvefen.dm.jms;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class JmsUtil
{
	Logger log = Logger.getLogger(JmsUtil.class);
	Hashtable env = new Hashtable();
	
	/**
	 * Shared instance handed out by the no-argument getInstance; it is created on the first call
	 * and reused afterwards.
	 */
	private static JmsUtil instance = null;

	private JmsUtil()
	{
	}

	private JmsUtil(Hashtable env) 
	{
		this.env = env;
	}
    
	public static JmsUtil getInstance()
	{
		if (instance == null)
			instance = new JmsUtil();
		return instance;
	}
	
	/**
	 * Returns a new instance bound to the given table on every call; the shared instance is not
	 * touched.
	 */
	public static JmsUtil getInstance( Hashtable env)
	{
		return new JmsUtil( env);
	}

	/**
	 * The cast is inside the try, so a JNDI entry that is not a ConnectionFactory surfaces as a
	 * ClassCastException wrapped in a plain Exception, like a naming failure.
	 */
	ConnectionFactory getJmsConnectionFactory(String name) throws Exception
	{
		ConnectionFactory result = null;

		
		try
		{
			InitialContext ctx = new InitialContext( env );
			result = (ConnectionFactory) ctx.lookup(name);

		}
		catch (ClassCastException cce)
		{
			throw new Exception(cce);
		}
		catch (NamingException ne)
		{
			throw new Exception(ne);

		}
		return result;
	}

	
	
	/**
	 * Same lookup pattern as the connection factory, but for any Destination, so either a queue or
	 * a topic binding is accepted here.
	 */
	Destination getJmsDestination(String name) throws Exception
	{
		try
		{
			InitialContext ctx = new InitialContext( env );
			return (Destination) ctx.lookup(name);
		}
		catch (ClassCastException cce)
		{
			throw new Exception(cce);
		}
		catch (NamingException ne)
		{
			throw new Exception(ne);
		}

	
		
	}
	
	
	
	/**
	 * Looks up the factory, opens a non-transacted auto-acknowledge session, sends msg as a
	 * TextMessage and returns it so callers can read the message ID the provider assigns on send.
	 */
	public TextMessage sendMessage(String msg, String jmsConnectionFactory, String jmsQueue) throws Exception
	{
		MessageProducer producer = null;
		TextMessage message = null;
		ConnectionFactory queueCF = null;
		Connection conn = null;
		Session session = null;
		
		try
		{
			
			try
			{
			queueCF = getJmsConnectionFactory(jmsConnectionFactory);
			
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			// Binding the JMS connection
			conn = queueCF.createConnection();

			// Creating the session to send the message
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Destination destination = getJmsDestination(jmsQueue);
			 producer = session.createProducer(destination);

			 message = session.createTextMessage(msg);
			// The same fixed correlation ID is set on every message this method sends.
			message.setJMSCorrelationID("DataMatrice");
			producer.send(message);

			producer.close();
			session.close();
			conn.close();


		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}

		finally
		{
			try
			{
				if (producer != null)
					producer.close();
			}
			catch (Exception e)
			{}

			try
			{
				if (session != null)
					session.close();
			}
			catch (Exception e)
			{}

			try
			{
				if (conn != null)
					conn.stop();
			}
			catch (Exception e)
			{}

			try
			{
				if (conn != null)
					conn.close();
			}
			catch (Exception e)
			{}
		}
		// Reached only on success, because the catch above rethrows.
		return message;
	}

	/**
	 * Requires a Queue rather than any Destination, because session.createBrowser accepts only a
	 * Queue.
	 */
	Queue getJmsQueue(String name) throws Exception
	{
		Queue result = null;

		try
		{
			InitialContext ctx = new InitialContext( env );
			result = (Queue) ctx.lookup(name);

		}
		catch (ClassCastException cce)
		{
			throw new Exception(cce);
		}
		catch (NamingException ne)
		{
			throw new Exception(ne);

		}
		return result;
	}

	/**
	 * Browses without consuming, so matched messages stay on the queue; returns null when the
	 * queue is empty or nothing matches.
	 */
	public String findMessage(String messageId, String jmsConnectionFactory,
	                          String jmsQueue) throws Exception
	{
		ConnectionFactory queueCF = null;
		Connection conn = null;
		Session session = null;
		Queue queue = null;

		String result = null;

		queueCF = getJmsConnectionFactory(jmsConnectionFactory);
		queue = getJmsQueue(jmsQueue);

		conn = queueCF.createConnection();
		try
		{
			conn.start();
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);

			QueueBrowser browser = session.createBrowser(queue);
			Enumeration msgs = browser.getEnumeration();

			while (msgs.hasMoreElements())
			{
				// Each browsed message is cast to TextMessage, so a non-text message on the queue
				// ends the search with a ClassCastException.
				TextMessage aMessage = (TextMessage) msgs.nextElement();
				String msg = aMessage.getText();
				// Match is by substring, not by equality: an id "ID:42" also matches a text
				// containing "ID:421".
				if (msg.indexOf(messageId) != -1)
				{
					result = msg; 
					break;
				}
			}

			session.close();
		}
		finally
		{
			// Runs even when browsing throws; under JMS, closing the connection also closes its
			// sessions and browsers.
			conn.close();
		}

		
		return result;
	}
    
	
	
	
	
	   /**
	    * Texts are appended back to back with no separator; an empty queue yields an empty string.
	    */
	   public String listMessages(String jmsConnectionFactory, String jmsQueue) throws Exception {

	        ConnectionFactory queueCF = null;
	        Connection conn = null;
	        Session session = null;
	        Queue queue = null;
	        
	        StringBuffer sb = new StringBuffer();
	        queueCF = getJmsConnectionFactory(jmsConnectionFactory );
	        queue =  getJmsQueue(jmsQueue);
	        
	        conn = queueCF.createConnection();
	        try {
	            conn.start();
	            session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
	        
	            QueueBrowser browser = session.createBrowser(queue);        
	            Enumeration msgs = browser.getEnumeration();

	            while (msgs.hasMoreElements()) {
	                TextMessage aMessage = (TextMessage) msgs.nextElement();
	                sb.append(aMessage.getText());
	            }
	        
	            session.close();
	        } finally {
	            conn.close();
	        }
	        
	        return sb.toString();
	    }	
}
