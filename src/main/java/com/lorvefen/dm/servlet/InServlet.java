/*
 * Accepts XML by POST, taken from the "message" parameter or else from the raw body, sends it to
 * the configured in-queue through JmsUtil, and replies with MessageResponse XML holding the
 * message ID or an error description. A blank message forwards to the posting form with an error
 * instead.
 */
package com.lorvefen.dm.servlet;

import com.lorvefen.dm.Config;
import com.lorvefen.dm.MessageResponse;
import com.lorvefen.dm.jms.JmsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.jms.TextMessage;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InServlet extends HttpServlet
{
	/**
	 * Uses the shared JmsUtil, whose env table is empty, so JNDI lookups fall back to the
	 * container's default naming environment.
	 */
	JmsUtil jmsUtil = JmsUtil.getInstance();
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		System.out.println("Got a request : "+System.currentTimeMillis());
		String xml = req.getParameter("message");
		// The body is read only when the parameter is missing or blank.
		if (xml == null || "".equals(xml.trim()))
		{
			BufferedReader bri = new BufferedReader(new InputStreamReader(req.getInputStream()));
			String eachLine = null;
			StringBuffer sb = new StringBuffer();
			while ((eachLine = bri.readLine()) != null)
			{
				// readLine strips line endings, so lines are joined without newlines: "<a>" and
				// "</a>" on two lines become "<a></a>".
				sb.append(eachLine);
			}
			bri.close();
			xml = sb.toString();
			System.out.println("from message body : "+xml);
		}
		if (xml!= null && !"".equals(xml.trim()))
		{
			MessageResponse response = new MessageResponse();
			try
			{
				TextMessage message = jmsUtil.sendMessage(xml, Config.getQueueConnectionFactory(), Config.getInQueue());
				response.setMessageId(message.getJMSMessageID());
				response.setStatus(MessageResponse.SUCCESS);
			}
			catch(Exception e)
			{
				// On failure the status is not set to SUCCESS; only the exception text is
				// recorded, and the XML is still written with the normal response.
				response.setDescription(e.getMessage());
			}
			PrintWriter pw = res.getWriter();
			res.setContentType("text/xml");
			
			pw.write(response.toXml());
		}
		else
		{
			req.setAttribute("error.msg", "empty message");
			req.getRequestDispatcher("/post-request.jsp").forward(req, res);
		}
	}
}
