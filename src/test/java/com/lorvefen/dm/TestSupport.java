/*
 * Static helpers shared by the test classes. The static initializer runs once per JVM on first
 * use: it starts an embedded ActiveMQ broker, loads the protocol handler mapping the web
 * application ships, and creates the tables in an in-memory H2 database. Any failure there aborts
 * class loading. The other helpers open short-lived H2 and JMS connections, build JMS text
 * messages and XML request fragments, and start a local FTP server.
 */
package com.lorvefen.dm;

import com.lorvefen.dm.ejb.MessageProcessor;
import com.lorvefen.dm.jms.JmsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Properties;

import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

// Shared test facilities: the embedded broker, H2, an FTP server and the protocol handlers the WAR ships.
public class TestSupport {
    static {
        try {
            BrokerService broker = new BrokerService();
            broker.setBrokerName("localhost");
            // Without persistence, the queues start empty in each JVM and nothing is written to
            // disk.
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.start();
            Properties handlers = new Properties();
            handlers.load(new FileInputStream("src/main/webapp/WEB-INF/protocol-handlers.properties"));
            ProtocolHandlerFactory.configure(handlers);
            // Goes through sql, so the tables are created in the same named in-memory database
            // that db() opens.
            sql("RUNSCRIPT FROM 'src/main/sql/dm-tables.sql'");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Connection db() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
        // closes; without it each sql call would start with a fresh, empty database.
        return DriverManager.getConnection("jdbc:h2:mem:dm;DB_CLOSE_DELAY=-1", "sa", "");
    }

    public static void sql(String sql) throws Exception {
        try (Connection con = db()) {
            con.createStatement().execute(sql);
        }
    }

    public static String query(String sql) throws Exception {
        try (Connection con = db()) {
            ResultSet rs = con.createStatement().executeQuery(sql);
            // Returns only the first column of the first row, or null when there are no rows, so
            // callers concatenate columns in SQL to check several at once.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public static void send(String queue, String text) throws Exception {
        JmsUtil.getInstance().sendMessage(text, "ConnectionFactory", queue);
    }

    // the next message's text on the queue, or null after a few seconds
    public static String receive(String queue) throws Exception {
        InitialContext ctx = new InitialContext();
        javax.jms.Connection con = ((ActiveMQConnectionFactory) ctx.lookup("ConnectionFactory")).createConnection();
        try {
            con.start();
            Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer((javax.jms.Queue) ctx.lookup(queue));
            // Waits at most 3000 ms. ServletJobsTest loops until it gets null to drain the
            // out-queue.
            TextMessage msg = (TextMessage) consumer.receive(3000);
            return msg == null ? null : msg.getText();
        } finally {
            // Closing the connection also closes its session and consumer.
            con.close();
        }
    }

    public static TextMessage message(String text) throws Exception {
        ActiveMQTextMessage msg = new ActiveMQTextMessage();
        msg.setText(text);
        return msg;
    }

    // runs a dm-request through MessageProcessor and returns the dm-response it puts on the out-queue
    public static MessageResponse process(String request) throws Exception {
        // The response is read only after onMessage returns, and receive waits up to three seconds
        // for it.
        new MessageProcessor().onMessage(message(request));
        MessageResponse response = new MessageResponse();
        response.fromXml(com.lorvefen.dm.xml.XmlUtil.getInstance().parseXmlText(receive(Config.getOutQueue())).getDocumentElement());
        return response;
    }

    public static int freePort() throws Exception {
        // Binding port 0 makes the operating system choose a free port, which is returned after
        // the socket closes.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public static File tempDir() throws Exception {
        return Files.createTempDirectory("dm").toFile();
    }

    public static FtpServer ftpServer(File home, int port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("dm");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets the dm user store files, which uploads need.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    // the remote end of a request: protocol, host, port, then the inner tags
    public static String remote(String tag, String protocol, int port, String inner) {
        return "<" + tag + "><protocol>" + protocol + "</protocol><hostname>127.0.0.1</hostname><port>" + port
                + "</port>" + inner + "</" + tag + ">";
    }

    public static String ftpAuth() {
        // The password is sent encrypted and Base64-encoded with EncryptionUtility, so it must
        // match the user saved in ftpServer once the code under test decrypts it.
        return "<auth-info><user-name>dm</user-name><password>" + new EncryptionUtility().encrypt("secret")
                + "</password></auth-info>";
    }

    public static String local(String tag, File root, String prefix, String file) {
        return "<" + tag + "><scratch-root>" + root + "</scratch-root><path-prefix>" + prefix
                + "</path-prefix><file-name>" + file + "</file-name></" + tag + ">";
    }

    public static String request(String xref, String source, String destination) {
        // The xref goes into the attribute unescaped, so TransferJobsTest passes Q&amp;A to send
        // the value Q&A.
        return "<dm-request xref=\"" + xref + "\">" + source + destination + "</dm-request>";
    }
}
