/*
 * Unit checks of Checksum, Encrypt, UploadRequest and MessageResponse that need no network peer.
 * The upload helper registers Recording under the protocol name rec, so UploadRequest hands every
 * matched file to an in-memory list. That list is static and is cleared after the request is
 * parsed, so each test sees only its own uploads.
 */
package com.lorvefen.dm;

import static com.lorvefen.dm.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

// The rules the transfers rest on: checksums, encryption, wildcards, the scratch root, response status.
public class RulesTest {
    public static class Recording implements ProtocolHandler {
        static List<String> uploads = new ArrayList<String>();

        /**
         * Returns a fresh recorder and ignores the destination.
         */
        public static ProtocolHandler getInstance(RemoteDestination destination) {
            return new Recording();
        }

        public void uploadFile(File from, String pathPrefix, String fileName) {
            uploads.add(from.getName() + " => " + pathPrefix + "/" + fileName);
        }

        public void downloadFile(String pathPrefix, String fileName, File to) {
        }

        public boolean checksumSupported() {
            return false;
        }

        public boolean directoryListingSupported() {
            return false;
        }
    }

    UploadRequest upload(File root, String prefix, String file) throws Exception {
        Properties handlers = new Properties();
        handlers.setProperty("rec", Recording.class.getName());
        // Registers the recorder under rec, the protocol that the destination below names.
        ProtocolHandlerFactory.configure(handlers);
        UploadRequest req = new UploadRequest();
        req.fromXml(com.lorvefen.dm.xml.XmlUtil.getInstance().parseXmlText(request("R", local("source", root, prefix, file),
                "<destination><protocol>rec</protocol><port>0</port><path-prefix>to</path-prefix><file-name>out.dat</file-name></destination>"))
                .getDocumentElement());
        Recording.uploads.clear();
        return req;
    }

    @Test
    public void checksumDetectsChangedData() {
        Checksum checksum = new Checksum();
        checksum.setAlgorithm("MD5");
        byte[] digest = checksum.calculateChecksum(new ByteArrayInputStream("abc".getBytes()));
        // The expected value is the MD5 of "abc" in lowercase hex: 32 characters for 16 bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Checksum.toHexString(digest));
        checksum.setDigestValue("900150983cd24fb0d6963f7d28e17f72");
        // check recomputes the digest of the stream and compares it with the stored value, so
        // changing one byte, c to d, makes it fail.
        assertTrue(checksum.check(new ByteArrayInputStream("abc".getBytes())));
        assertFalse(checksum.check(new ByteArrayInputStream("abd".getBytes())));
    }

    @Test
    public void encryptionWithTheSameKeyRoundTrips() {
        Encrypt encrypt = new Encrypt();
        encrypt.setAlgorithm("AES");
        // Both sides use the same Base64 key text. The decrypting Encrypt never calls setEncrypt,
        // so the test relies on decrypt being the default direction.
        encrypt.setKey("c2VjcmV0LWtleS0xMjM0NQ==");
        encrypt.setEncrypt(true);
        ByteArrayOutputStream cipher = new ByteArrayOutputStream();
        encrypt.execute(new ByteArrayInputStream("plain text".getBytes()), cipher);

        Encrypt decrypt = new Encrypt();
        decrypt.setAlgorithm("AES");
        decrypt.setKey("c2VjcmV0LWtleS0xMjM0NQ==");
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        decrypt.execute(new ByteArrayInputStream(cipher.toByteArray()), plain);
        assertFalse(new String(cipher.toByteArray()).contains("plain"));
        assertEquals("plain text", plain.toString());
    }

    @Test
    public void wildcardsMatchWholeNamesWithLiteralDots() throws Exception {
        File root = tempDir();
        new File(root, "out").mkdir();
        // Of these five names only a.txt and c.txt match ?.txt. abtxt shows that the dot is
        // literal, a.txt.bak that the whole name must match, and bb.txt that ? stands for exactly
        // one character.
        for (String name : new String[] {"a.txt", "abtxt", "a.txt.bak", "bb.txt", "c.txt"})
            new File(root, "out/" + name).createNewFile();
        upload(root, "out", "?.txt").execute();
        // Sorted because the order in which a directory listing returns files is not fixed.
        Collections.sort(Recording.uploads);
        assertEquals("[a.txt => to/out.dat, c.txt => to/out.dat]", Recording.uploads.toString());
    }

    @Test
    public void pathsOutsideTheScratchRootAreRefused() throws Exception {
        File root = tempDir();
        new File(root.getParentFile(), "outside.txt").createNewFile();
        try {
            // A prefix of .. resolves to the parent of the scratch root, so the file exists but
            // lies outside it; execute must throw an IOException with this message instead of
            // uploading it.
            upload(root, "..", "outside.txt").execute();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Path is outside the scratch root"));
        }
        try {
            // With a wildcard the refusal must also come before any match is uploaded, so the
            // recording list stays empty.
            upload(root, "..", "outside.*").execute();
            fail();
        } catch (IOException e) {
            assertTrue(Recording.uploads.isEmpty());
        }
    }

    @Test
    public void responseStatusIsSuccessOrFailure() {
        MessageResponse response = new MessageResponse();
        // A new response starts as FAILURE, and an unknown status is rejected with
        // IllegalArgumentException without changing the stored one.
        assertEquals(MessageResponse.FAILURE, response.getStatus());
        try {
            response.setStatus("done");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(MessageResponse.FAILURE, response.getStatus());
        }
    }
}
