/*
 * Calls the servlets' doPost, doGet and init directly with Mockito doubles. The constructor wires
 * the doubles every test shares: the response writer fills the out buffer, and every dispatcher
 * lookup, whether on the request or through the session's servlet context, returns the same
 * dispatcher, so forward calls can be counted across both paths. Queue traffic goes through the
 * embedded broker, and mockConstruction replaces database access where a result is needed.
 */
package com.lorvefen.dm.servlet;

import static com.lorvefen.dm.TestSupport.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.lorvefen.dm.Bean.InterfaceRequestBean;
import com.lorvefen.dm.Config;
import com.lorvefen.dm.DAO.OracleExternalMessage;
import com.lorvefen.dm.EncryptionUtility;
import com.lorvefen.dm.ProtocolHandlerFactory;
import com.lorvefen.dm.RemoteDestination;
import com.lorvefen.dm.ftp.FtpUtil;
import com.lorvefen.dm.jms.JmsUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.servlet.ReadListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.mockito.MockedConstruction;

// The servlets, called with request and response doubles.
public class ServletJobsTest {
    /**
     * JUnit creates a new instance for each test method, so these doubles and the out buffer start
     * fresh in every test.
     */
    HttpServletRequest req = mock(HttpServletRequest.class);
    HttpServletResponse res = mock(HttpServletResponse.class);
    RequestDispatcher dispatcher = mock(RequestDispatcher.class);
    StringWriter out = new StringWriter();

    public ServletJobsTest() throws Exception {
        when(res.getWriter()).thenReturn(new PrintWriter(out, true));
        when(req.getRequestDispatcher(anyString())).thenReturn(dispatcher);
        HttpSession session = mock(HttpSession.class);
        ServletContext context = mock(ServletContext.class);
        when(req.getSession()).thenReturn(session);
        when(session.getServletContext()).thenReturn(context);
        when(context.getRequestDispatcher(anyString())).thenReturn(dispatcher);
    }

    void body(String text) throws Exception {
        // Each call replaces the stubbed input stream, so a second call affects only later doPost
        // calls.
        final ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes());
        when(req.getInputStream()).thenReturn(new ServletInputStream() {
            public int read() { return in.read(); }
            // isFinished reports the end once every byte has been read.
            public boolean isFinished() { return in.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener listener) { }
        });
    }

    @Test
    public void inServletPutsTheRequestOnTheInQueue() throws Exception {
        body("<dm-request xref=\"B\"/>");
        new InServlet().doPost(req, res);
        // The reply must carry the JMS message id, which starts with ID:, and a success status;
        // the request body must arrive unchanged on the in-queue.
        assertTrue(out.toString(), out.toString().matches(".*<message-id>ID:.+</message-id><status>success</status>.*"));
        assertEquals("<dm-request xref=\"B\"/>", receive(Config.getInQueue()));

        // An empty body must not be queued: the servlet sets error.msg and forwards back to the
        // post form.
        body("");
        new InServlet().doPost(req, res);
        verify(req).setAttribute("error.msg", "empty message");
        verify(req).getRequestDispatcher("/post-request.jsp");
        verify(dispatcher).forward(req, res);
    }

    @Test
    public void outServletListsResponsesByIdAndAll() throws Exception {
        send(Config.getOutQueue(), "<dm-response xref=\"1\"><message-id>ID:one</message-id></dm-response>");
        send(Config.getOutQueue(), "<dm-response xref=\"2\"><message-id>ID:two</message-id></dm-response>");
        try {
            when(req.getParameter("message-id")).thenReturn("ID:two");
            new OutServlet().doGet(req, res);
            // With a message-id parameter only the matching response is listed inside messages;
            // without one, every queued response is listed in the order it was sent.
            verify(req).setAttribute("buf", "<messages><dm-response xref=\"2\"><message-id>ID:two</message-id></dm-response></messages>");

            when(req.getParameter("message-id")).thenReturn(null);
            new OutServlet().doGet(req, res);
            verify(req).setAttribute("buf", "<messages><dm-response xref=\"1\"><message-id>ID:one</message-id></dm-response>"
                    + "<dm-response xref=\"2\"><message-id>ID:two</message-id></dm-response></messages>");
            verify(req, times(2)).getRequestDispatcher("list-requests-output.jsp");

            // A separate JNDI environment maps queue/Responses to the physical queue OutQueue and
            // attaches to the running broker with create=false, so findMessage is checked against
            // the two messages sent above.
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
            env.put(Context.PROVIDER_URL, "vm://localhost?create=false");
            env.put("queue.queue/Responses", "OutQueue");
            assertEquals("<dm-response xref=\"2\"><message-id>ID:two</message-id></dm-response>",
                    JmsUtil.getInstance(env).findMessage("ID:two", "ConnectionFactory", "queue/Responses"));
        } finally {
            while (receive(Config.getOutQueue()) != null);
        }
    }

    @Test
    public void searchShowsTheRecordsOrSaysThereAreNone() throws Exception {
        when(req.getParameter("buttonValuehidden")).thenReturn("Search");
        // Every search field returns X1 padded with spaces, and the DAO stub matches only the
        // trimmed X1, so the servlet has to trim its inputs.
        when(req.getParameter(matches("XRefhidden|batchIdhidden|interfaceIdhidden|messageIdhidden"))).thenReturn(" X1 ");
        List found = Collections.singletonList(new InterfaceRequestBean());
        try (MockedConstruction<OracleExternalMessage> db = mockConstruction(OracleExternalMessage.class, (dao, context) ->
                when(dao.searchInterfaceRequestDetails("X1", "X1", "X1", "X1")).thenReturn(context.getCount() == 1 ? found : new ArrayList()))) {
            new OutQueueServlet().doPost(req, res);
            verify(req).setAttribute("interfaceRequestDetails", found);
            // Results are shown through the servlet context's dispatcher, while the in-queue error
            // path uses the request's dispatcher.
            verify(req.getSession().getServletContext()).getRequestDispatcher("/MainDisplay.jsp");
            new OutQueueServlet().doPost(req, res);
            verify(req).setAttribute("error.msg", "No records found matching search criteria");
            verify(req.getSession().getServletContext()).getRequestDispatcher("/outqueue-request.jsp");
        }
        // H2 has no search function: the failure is shown, not taken for an empty result
        new OutQueueServlet().doPost(req, res);
        verify(req).setAttribute(eq("error.msg"), startsWith("Search failed: "));
        // Three forwards in all reach the shared dispatcher: two inside the mocked block and this
        // one.
        verify(dispatcher, times(3)).forward(req, res);
    }

    @Test
    public void submitPutsAnExternalRequestWithTheEncryptedPassword() throws Exception {
        when(req.getParameter("buttonValuehidden")).thenReturn("submit");
        when(req.getParameter("userId")).thenReturn("ops");
        // The < in the password checks that the value is encrypted rather than written into the
        // XML as markup.
        when(req.getParameter("password")).thenReturn("pa<ss");
        when(req.getParameter("branchId")).thenReturn("BR1");
        when(req.getParameter("batchId")).thenReturn("B7");
        when(req.getParameter("xrefsubmit")).thenReturn("X7");
        when(req.getParameter("dateOfExecution")).thenReturn("2026-12-18");
        new OutQueueServlet().doPost(req, res);

        String xml = receive(Config.getExternalQueue());
        // The ciphertext is taken from the message so that the expected XML can be compared whole;
        // decrypting it must give back the original password.
        String encrypted = xml.replaceAll(".*<Password>(.*)</Password>.*", "$1");
        assertEquals("pa<ss", new EncryptionUtility().decrypt(encrypted));
        assertEquals("<dm-external-request><User_ID>ops</User_ID><Password>" + encrypted + "</Password><Branch_id>BR1</Branch_id>"
                + "<Batch_id>B7</Batch_id><Xref>X7</Xref><Date_of_execution>2026-12-18</Date_of_execution></dm-external-request>", xml);
        verify(req).setAttribute("xrefid", "X7");
        verify(req).setAttribute("status", "success");
        // The JMS id is generated, so only its ID: prefix is checked.
        verify(req).setAttribute(eq("messageid"), startsWith("ID:"));
        verify(req).setAttribute("windowStatus", "1");
        verify(dispatcher).forward(req, res);
    }

    @Test
    public void initializationAppliesItsInitParameters() throws Exception {
        // init changes static settings that other tests read, so the current values are saved here
        // and restored in finally.
        String in = Config.getInQueue(), outQ = Config.getOutQueue(), cf = Config.getQueueConnectionFactory();
        int retries = Config.getRetryCount();
        ServletConfig config = mock(ServletConfig.class);
        ServletContext context = mock(ServletContext.class);
        when(config.getServletContext()).thenReturn(context);
        when(config.getInitParameter("logger-props")).thenReturn("WEB-INF/log4j.properties");
        when(config.getInitParameter("protocol-props")).thenReturn("WEB-INF/protocol-handlers.properties");
        when(config.getInitParameter("retry-count")).thenReturn("5");
        when(config.getInitParameter("in-queue-name")).thenReturn("queue/A");
        when(config.getInitParameter("out-queue-name")).thenReturn("queue/B");
        when(config.getInitParameter("queue-connection-factory-name")).thenReturn("CF");
        // Serves files from src/main/webapp in place of the servlet context; the init parameters
        // have no leading slash, and the verify below shows that init adds one.
        when(context.getResourceAsStream(startsWith("/WEB-INF/"))).thenAnswer(
                call -> new FileInputStream("src/main/webapp" + call.getArgument(0)));
        try {
            new InitializationServlet().init(config);
            assertEquals(5, Config.getRetryCount());
            assertEquals("queue/A", Config.getInQueue());
            assertEquals("queue/B", Config.getOutQueue());
            assertEquals("CF", Config.getQueueConnectionFactory());
            RemoteDestination ftp = new RemoteDestination();
            ftp.setProtocol("ftp");
            // After init, the handler factory must map ftp to FtpUtil, using the file named by
            // protocol-props.
            assertTrue(ProtocolHandlerFactory.getHandler(ftp) instanceof FtpUtil);
            verify(context).getResourceAsStream("/WEB-INF/protocol-handlers.properties");
        } finally {
            Config.setInQueue(in);
            Config.setOutQueue(outQ);
            Config.setQueueConnectionFactory(cf);
            Config.setRetryCount(retries);
        }
    }
}
