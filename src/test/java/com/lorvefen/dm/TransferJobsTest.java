/*
 * End-to-end tests of uploads and downloads. Each test builds a dm-request, runs it through
 * MessageProcessor with TestSupport.process, and inspects the dm-response and the files at both
 * ends. Every test gets fresh scratch and FTP home directories and its own FTP server on a free
 * port, stopped afterwards. HTTP, SMTP and the embedded JMS broker stand in for the other
 * protocols. A destination file name of * keeps each source name, and wildcards in the source
 * select several files.
 */
package com.lorvefen.dm;

import static com.lorvefen.dm.TestSupport.*;
import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Uploads and downloads carried out by MessageProcessor, answered on the out-queue.
public class TransferJobsTest {
    /**
     * Checksum settings: MD5, kept in a side file named after the data file with .md5 appended, as
     * a.csv.md5 shows.
     */
    static final String MD5 = "<checksum><algorithm>MD5</algorithm><extension>.md5</extension></checksum>";
    /**
     * %s is filled with yes to encrypt on upload or no to decrypt on download; both sides share
     * the same Base64 key, so the round trip works.
     */
    static final String AES = "<encryption><encrypt>%s</encrypt><algorithm>AES</algorithm><key>c2VjcmV0LWtleS0xMjM0NQ==</key></encryption>";

    /**
     * scratch is the local side, with out as upload source and in as download target; home is the
     * FTP user's root, with box as the remote directory.
     */
    File scratch, home;
    int port;
    FtpServer ftp;

    @Before
    public void setUp() throws Exception {
        scratch = tempDir();
        home = tempDir();
        new File(scratch, "out").mkdirs();
        new File(scratch, "in").mkdirs();
        new File(home, "box").mkdirs();
        port = freePort();
        ftp = ftpServer(home, port);
    }

    @After
    public void tearDown() {
        ftp.stop();
    }

    void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes());
    }

    String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    MessageResponse upload(String file, String destination) throws Exception {
        // Sends from scratch/out, by name or wildcard, to any destination under xref UP.
        return process(request("UP", local("source", scratch, "out", file), destination));
    }

    MessageResponse ftpDownload(String file, String extra) throws Exception {
        // Downloads from the FTP box into scratch/in with file name *, which keeps the remote
        // name; extra puts checksum or encryption settings between the auth block and the path.
        return process(request("DOWN", remote("source", "ftp", port, ftpAuth() + extra
                + "<path-prefix>box</path-prefix><file-name>" + file + "</file-name>"), local("destination", scratch, "in", "*")));
    }

    @Test
    public void ftpUploadOfAWildcardWritesEachFileWithItsChecksum() throws Exception {
        write(new File(scratch, "out"), "a.csv", "first");
        write(new File(scratch, "out"), "b.csv", "second");
        write(new File(scratch, "out"), "c.txt", "other");
        // *.csv selects a.csv and b.csv but not c.txt; the destination name * stores each file
        // under its own name, with an MD5 side file holding the hex digest and a newline.
        MessageResponse response = upload("*.csv", remote("destination", "ftp", port,
                ftpAuth() + MD5 + "<path-prefix>box</path-prefix><file-name>*</file-name>"));
        assertEquals("UP", response.getXref());
        assertEquals(MessageResponse.SUCCESS, response.getStatus());
        assertEquals("first", read(new File(home, "box"), "a.csv"));
        assertEquals("second", read(new File(home, "box"), "b.csv"));
        assertEquals("8b04d5e3775d298e78455efc5ca404d5\n", read(new File(home, "box"), "a.csv.md5"));
        assertFalse(new File(home, "box/c.txt").exists());

        // A missing remote directory must give FAILURE, with the directory name nodir in the
        // description.
        MessageResponse failed = upload("*.csv", remote("destination", "ftp", port,
                ftpAuth() + "<path-prefix>nodir</path-prefix><file-name>*</file-name>"));
        assertEquals(MessageResponse.FAILURE, failed.getStatus());
        assertTrue(failed.getDescription().contains("nodir"));
    }

    @Test
    public void ftpHandlerGoesToTheHostItIsGiven() throws Exception {
        write(scratch, "x.txt", "to the right server");
        // A handler for another port and user is created first; the test expects the second call,
        // with different port and credentials, to give a handler that connects to those.
        com.lorvefen.dm.ftp.FtpUtil.getInstance("127.0.0.1", freePort(), "other", "other");
        com.lorvefen.dm.ftp.FtpUtil.getInstance("127.0.0.1", port, "dm", "secret").uploadFile(new File(scratch, "x.txt"), "box", "x.txt");
        assertEquals("to the right server", read(new File(home, "box"), "x.txt"));
    }

    @Test
    public void uploadToAPeerThatIsDownFailsAfterTheRetries() throws Exception {
        // With the server stopped every attempt fails. The description must hold one "Exception
        // uploading file" per retry, counted by splitting on that text: with 3 retries the split
        // gives 4 pieces, so 4 - 1 = 3.
        ftp.stop();
        write(new File(scratch, "out"), "a.csv", "first");
        MessageResponse response = upload("a.csv", remote("destination", "ftp", port,
                ftpAuth() + "<path-prefix>box</path-prefix><file-name>*</file-name>"));
        assertEquals(MessageResponse.FAILURE, response.getStatus());
        assertEquals(Config.getRetryCount(), response.getDescription().split("Exception uploading file").length - 1);
    }

    @Test
    public void httpUploadPostsTheFileAsMultipart() throws Exception {
        // A StringBuffer, because the server thread writes what the test thread reads.
        final StringBuffer body = new StringBuffer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            body.append(exchange.getRequestURI()).append(new String(exchange.getRequestBody().readAllBytes()));
            // Answers 507 for paths under /full and 200 otherwise, with -1 meaning no response
            // body, so the last upload checks that an error status becomes FAILURE.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/full") ? 507 : 200, -1);
            exchange.close();
        });
        http.start();
        try {
            write(new File(scratch, "out"), "rates.txt", "USD 1.1");
            MessageResponse response = upload("rates.txt", remote("destination", "http", http.getAddress().getPort(),
                    "<path-prefix>upload</path-prefix><file-name>rates</file-name>"));
            assertEquals(MessageResponse.SUCCESS, response.getStatus());
            // The URL path comes from path-prefix, and the multipart part is named after the
            // destination file-name, rates.
            assertTrue(body.toString(), body.toString().startsWith("/upload"));
            assertTrue(body.toString(), body.toString().contains("name=\"rates\""));
            assertTrue(body.toString(), body.toString().contains("USD 1.1"));

            write(new File(scratch, "out"), "eur.txt", "EUR 0.9");
            body.setLength(0);
            // With source *.txt and destination *, both rates.txt and eur.txt are posted, each
            // part named after its source file.
            assertEquals(MessageResponse.SUCCESS, upload("*.txt", remote("destination", "http", http.getAddress().getPort(),
                    "<path-prefix>upload</path-prefix><file-name>*</file-name>")).getStatus());
            assertTrue(body.toString(), body.toString().contains("name=\"rates.txt\""));
            assertTrue(body.toString(), body.toString().contains("name=\"eur.txt\""));

            assertEquals(MessageResponse.FAILURE, upload("rates.txt", remote("destination", "http", http.getAddress().getPort(),
                    "<path-prefix>full</path-prefix><file-name>rates</file-name>")).getStatus());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void emailUploadSendsTheFileAsAnAttachment() throws Exception {
        // For email, path-prefix and file-name carry the two addresses and email-subject the
        // subject line; GreenMail receives the mail over SMTP on a free local port.
        GreenMail mail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", "smtp"));
        mail.start();
        try {
            write(new File(scratch, "out"), "report.txt", "monthly figures");
            MessageResponse response = upload("report.txt", remote("destination", "email", mail.getSmtp().getPort(),
                    "<path-prefix>dm@example.com</path-prefix><file-name>ops@example.com</file-name>"
                    + "<email-subject>Report</email-subject>"));
            assertEquals(MessageResponse.SUCCESS, response.getStatus());
            assertEquals(1, mail.getReceivedMessages().length);
            assertEquals("Report", mail.getReceivedMessages()[0].getSubject());
            String raw = GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]);
            // The raw message must carry the attachment's filename header and the file's text.
            assertTrue(raw.contains("filename=report.txt"));
            assertTrue(raw.contains("monthly figures"));
        } finally {
            mail.stop();
        }
    }

    @Test
    public void jmsUploadPutsTheFileOnTheTargetQueue() throws Exception {
        write(new File(scratch, "out"), "order.xml", "<order id=\"7\"/>");
        // For jms, path-prefix names the connection factory and file-name the queue, both as JNDI
        // names; port is present but set to 0.
        MessageResponse response = upload("order.xml", "<destination><protocol>jms</protocol><port>0</port>"
                + "<path-prefix>ConnectionFactory</path-prefix><file-name>queue/TargetQueue</file-name></destination>");
        assertEquals(MessageResponse.SUCCESS, response.getStatus());
        assertEquals("<order id=\"7\"/>", receive("queue/TargetQueue"));

        // The xref is sent escaped as Q&amp;A and must come back as Q&A once the response is
        // parsed; a queue name that does not exist makes the upload fail.
        MessageResponse failed = process(request("Q&amp;A", local("source", scratch, "out", "order.xml"),
                "<destination><protocol>jms</protocol><port>0</port>"
                + "<path-prefix>ConnectionFactory</path-prefix><file-name>queue/NoSuchQueue</file-name></destination>"));
        assertEquals("Q&A", failed.getXref());
        assertEquals(MessageResponse.FAILURE, failed.getStatus());
    }

    @Test
    public void ftpDownloadChecksTheChecksum() throws Exception {
        write(new File(home, "box"), "data.bin", "payload");
        // The side file holds the MD5 hex of the data plus a newline, so the first download
        // passes; a different digest must make the second fail with "checksum validation failed".
        write(new File(home, "box"), "data.bin.md5", "321c3cf486ed509164edec1e1981fec8\n");
        assertEquals(MessageResponse.SUCCESS, ftpDownload("data.bin", MD5).getStatus());
        assertEquals("payload", read(new File(scratch, "in"), "data.bin"));

        write(new File(home, "box"), "data.bin.md5", "00000000000000000000000000000000\n");
        MessageResponse response = ftpDownload("data.bin", MD5);
        assertEquals(MessageResponse.FAILURE, response.getStatus());
        assertTrue(response.getDescription().contains("checksum validation failed"));
    }

    @Test
    public void ftpDownloadOfAWildcardListsTheDirectory() throws Exception {
        write(new File(home, "box"), "r1.csv", "one");
        write(new File(home, "box"), "r2.csv", "two");
        // r?.csv must match r1.csv and r2.csv but not r10.csv, whose part between r and .csv is
        // two characters long.
        write(new File(home, "box"), "r10.csv", "ten");
        assertEquals(MessageResponse.SUCCESS, ftpDownload("r?.csv", "").getStatus());
        assertEquals("one", read(new File(scratch, "in"), "r1.csv"));
        assertEquals("two", read(new File(scratch, "in"), "r2.csv"));
        assertFalse(new File(scratch, "in/r10.csv").exists());
    }

    @Test
    public void httpDownloadFetchesThePath() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/files/report.txt", exchange -> {
            byte[] data = "report body".getBytes();
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        http.start();
        try {
            // For http downloads the URL path is path-prefix followed by file-name,
            // /files/report.txt, and the saved file keeps the remote name.
            MessageResponse response = process(request("H", remote("source", "http", http.getAddress().getPort(),
                    "<path-prefix>files</path-prefix><file-name>report.txt</file-name>"),
                    local("destination", scratch, "in", "*")));
            assertEquals(MessageResponse.SUCCESS, response.getStatus());
            assertEquals("report body", read(new File(scratch, "in"), "report.txt"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void encryptedUploadIsDecryptedByTheDownload() throws Exception {
        write(new File(scratch, "out"), "secret.txt", "confidential contents");
        // Encrypting on upload must leave no plaintext on the server; downloading with encrypt set
        // to no restores the original bytes.
        assertEquals(MessageResponse.SUCCESS, upload("secret.txt", remote("destination", "ftp", port,
                ftpAuth() + String.format(AES, "yes") + "<path-prefix>box</path-prefix><file-name>*</file-name>")).getStatus());
        assertFalse(read(new File(home, "box"), "secret.txt").contains("confidential"));

        assertEquals(MessageResponse.SUCCESS, ftpDownload("secret.txt", String.format(AES, "no")).getStatus());
        assertEquals("confidential contents", read(new File(scratch, "in"), "secret.txt"));
    }
}
