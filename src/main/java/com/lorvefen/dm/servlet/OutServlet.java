/*
 * On GET, returns the contents of the out-queue wrapped in a messages element: a single matching
 * message when a message-id is given, otherwise all message texts joined together. The result goes
 * to list-requests-output.jsp as the "buf" request attribute.
 */
package com.lorvefen.dm.servlet;

import com.lorvefen.dm.Config;
import com.lorvefen.dm.jms.JmsUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OutServlet extends HttpServlet {

	JmsUtil jmsUtil = JmsUtil.getInstance();

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		String messageId = req.getParameter("message-id");

		StringBuffer buf = new StringBuffer();

		buf.append("<messages>");
		try {
			// A blank id or the literal "null" is treated as absent and lists every message.
			if (messageId != null && !"".equals(messageId.trim()) && !"null".equals(messageId.trim())) {
				// When nothing matches, findMessage returns null and StringBuffer appends the text
				// "null", giving "<messages>null</messages>".
				buf.append(jmsUtil.findMessage(messageId, Config.getQueueConnectionFactory(), Config.getOutQueue()));
			} else {
				buf.append(jmsUtil.listMessages(Config.getQueueConnectionFactory(), Config.getOutQueue()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any JMS or naming failure becomes a ServletException naming the out-queue.
			throw new ServletException("Could not read " + Config.getOutQueue(), e);
		}
		buf.append("</messages>");

		req.setAttribute("buf", buf.toString());
        // A path without a leading slash is resolved relative to the current request path.
        req.getRequestDispatcher("list-requests-output.jsp").forward(req,res);
        
	}
}
