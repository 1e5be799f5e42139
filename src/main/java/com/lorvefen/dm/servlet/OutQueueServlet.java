/*
 * Serves two form actions chosen by the buttonValuehidden parameter. "Search" queries request
 * details through OracleExternalMessage and forwards to the results page or back to the search
 * form. "submit" builds a dm-external-request XML document from form fields, sends it to the
 * external queue and forwards back with the message ID and status. Any other value produces no
 * response content.
 */
package com.lorvefen.dm.servlet;

import com.lorvefen.dm.Config;
import com.lorvefen.dm.DAO.External;
import com.lorvefen.dm.DAO.OracleExternalMessage;
import com.lorvefen.dm.EncryptionUtility;
import com.lorvefen.dm.MessageResponse;
import com.lorvefen.dm.jms.JmsUtil;
import com.lorvefen.dm.xml.XmlUtil;

import java.io.IOException;
import java.util.List;

import javax.jms.TextMessage;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class OutQueueServlet extends HttpServlet {

	JmsUtil jmsUtil = JmsUtil.getInstance();
	Logger log = Logger.getLogger(OutQueueServlet.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		System.out.println(":::::::::I M INSIDE OutQueueServlet CLASS::::::::::");
		String buttonVal = req.getParameter("buttonValuehidden");

		System.out.println("buttonval" + buttonVal);

		List interfaceRequestDetailsList = null;

		// A missing button parameter makes equals throw a NullPointerException out of doPost.
		if (buttonVal.equals("Search")) 
		{
			
			// All four hidden search fields must be present, since trim on a null parameter throws
			// before the try below.
			String xref = req.getParameter("XRefhidden").trim();

			String batchId = req.getParameter("batchIdhidden").trim();

			String interfaceId = req.getParameter("interfaceIdhidden").trim();

			String messageId = req.getParameter("messageIdhidden").trim();
			
			log.debug("xrefif :" + xref);
			log.debug("branchid :" +batchId);
			log.debug("interfaceid :" +interfaceId);
			log.debug("messageid :" + messageId);
			External externalMessage = new OracleExternalMessage();
			try {
				interfaceRequestDetailsList = externalMessage
						.searchInterfaceRequestDetails(xref, batchId, interfaceId, messageId);
				// A null result and an empty list lead to the same "no records" message on the
				// search form.
				if(interfaceRequestDetailsList != null)
				{
					if (interfaceRequestDetailsList.size() != 0) {
						req.setAttribute("interfaceRequestDetails", interfaceRequestDetailsList);
						System.out.println("interfaceRequestDetails LIST SIZE :"+ interfaceRequestDetailsList.size());
						req.getSession().getServletContext().getRequestDispatcher("/MainDisplay.jsp").forward(req,res);
					} 
					else 
					{
						req.setAttribute("error.msg","No records found matching search criteria");
						req.getSession().getServletContext().getRequestDispatcher("/outqueue-request.jsp").forward(req, res);
					}
				}
				else
				{
					System.out.println(":::::NO DATA PRESENT ::::");
					req.setAttribute("error.msg","No records found matching search criteria");
					req.getSession().getServletContext().getRequestDispatcher("/outqueue-request.jsp").forward(req, res);
				}
				
			} catch (Exception e) {
				System.out.println(":: OUTQUEUE Exception ::" + e);
				req.setAttribute("error.msg", "Search failed: " + e.getMessage());
				req.getSession().getServletContext().getRequestDispatcher("/outqueue-request.jsp").forward(req, res);
			}

		} 
		else if (buttonVal.equals("submit")) 
		{
			System.out.println(":: Submit button Action ::");
			String userId = req.getParameter("userId");
			String pwd = req.getParameter("password");
			// Only the encrypted password goes into the message; the plain value is not included.
			String encryptpwd = new EncryptionUtility().encrypt(pwd);
			String branchId = req.getParameter("branchId");
			String batchId = req.getParameter("batchId");
			String xref = req.getParameter("xrefsubmit");
			String dateOfExecution = req.getParameter("dateOfExecution");
			System.out.println(":::::: Printing xref ::::::::" + xref);

			// Construct XML Message
			StringBuffer buffer = new StringBuffer();
			// Element names are fixed and every field value passes through XmlUtil.escapeXml
			// before it is inserted.
			buffer.append('<').append("dm-external-request").append('>');
			buffer.append("<User_ID>").append(XmlUtil.escapeXml(userId)).append("</User_ID>");
			buffer.append("<Password>").append(XmlUtil.escapeXml(encryptpwd)).append("</Password>");
			buffer.append("<Branch_id>").append(XmlUtil.escapeXml(branchId)).append("</Branch_id>");
			buffer.append("<Batch_id>").append(XmlUtil.escapeXml(batchId)).append("</Batch_id>");
			buffer.append("<Xref>").append(XmlUtil.escapeXml(xref)).append("</Xref>");
			buffer.append("<Date_of_execution>").append(XmlUtil.escapeXml(dateOfExecution)).append("</Date_of_execution>");
			buffer.append('<').append('/').append("dm-external-request").append('>');

			String xml = buffer.toString();
			if (xml != null && !"".equals(xml.trim())) {
				MessageResponse response = new MessageResponse();
				try {
					// Sent to the external queue, not the in-queue used by InServlet.
					TextMessage message = jmsUtil.sendMessage(xml, Config.getQueueConnectionFactory(), Config.getExternalQueue());
					response.setMessageId(message.getJMSMessageID());
					response.setStatus(MessageResponse.SUCCESS);
					
				} catch (Exception e) 
				{
					// On failure the status is not set to SUCCESS, and the exception text is
					// passed to the page as error.msg.
					response.setDescription(e.getMessage());
				}
				
				String messageId = response.getMessageId();
				String status = response.getStatus();
				System.out.println("::::messageid::::" + messageId+ ":::::status::::" + status);
				// These attributes carry the outcome back to the same form page, which is
				// forwarded to below.
				req.setAttribute("xrefid", xref);
				req.setAttribute("messageid", messageId);
				req.setAttribute("status", status);
				req.setAttribute("error.msg", response.getDescription());
				req.setAttribute("windowStatus", "1");
				
				req.getSession().getServletContext().getRequestDispatcher("/outqueue-request.jsp").forward(req, res);

			} else {
				req.setAttribute("error.msg", "empty message");
				req.getRequestDispatcher("/outqueue-request.jsp").forward(req,res);
			}

		}
	}
}
