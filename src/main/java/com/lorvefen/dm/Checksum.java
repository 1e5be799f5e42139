/*
 * Verifies a data stream against a hex digest. The digest and its algorithm come from a checksum
 * XML element or from the first line of a sidecar stream; check() hashes the data with the named
 * MessageDigest algorithm and compares the bytes. The hex helpers convert between the stored text
 * and raw digest bytes. The algorithm must be set before calculateChecksum or check runs.
 */
package com.lorvefen.dm;

import com.lorvefen.dm.file.IoUtil;
import com.lorvefen.dm.xml.XmlUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import org.w3c.dom.Element;

public class Checksum {
    private String algorithm;
    private String digestValue;
    private String extension;
    XmlUtil xmlUtil = XmlUtil.getInstance();

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getDigestValue() {
        return digestValue;
    }

    public void setDigestValue(String digestValue) {
        this.digestValue = digestValue;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Only the first line is taken as the digest, and the given stream is closed afterwards.
     */
    public void readChecksum(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            this.digestValue = reader.readLine();
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the digest plus a newline, the form readChecksum reads back; closing the writer also
     * closes out.
     */
    public void writeChecksum(OutputStream out) {
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(this.digestValue);
            writer.write('\n');
            writer.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Both sides are compared as bytes, so upper- or lower-case hex in digestValue matches
     * equally; MessageDigest.isEqual also returns false when the lengths differ.
     */
    public boolean check(InputStream data) {
        try {
            byte[] actual = calculateChecksum(data);
            byte[] expected = fromHexString(this.digestValue);

            return MessageDigest.isEqual(actual, expected);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] calculateChecksum(InputStream data) {
        try {
            DigestInputStream dis = new DigestInputStream(data,
                    MessageDigest.getInstance(this.algorithm));

            // The digest only sees bytes that pass through the stream, so the stream must be
            // drained fully before digest() is taken.
            IoUtil.readFully(dis);

            return dis.getMessageDigest().digest();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads two characters per byte: "a3" gives (10 << 4) | 3 = 0xa3. An odd-length string throws
     * on the missing second character.
     */
    public static byte[] fromHexString(String hex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i=0, n=hex.length(); i < n; i+=2) {
            baos.write(
                    (((Character.digit(hex.charAt(i), 16) << 4)
                    & 0xf0) |
                    (Character.digit(hex.charAt(i+1), 16)
                        & 0xf)));
        }
        return baos.toByteArray();
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first: byte -1 (0xff) becomes "ff", and
     * byte 10 becomes "0a".
     */
    public static String toHexString(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buffer.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
            buffer.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return buffer.toString();
    }

    public void fromXml(Element checksum) {
        this.algorithm = xmlUtil.getTagValue(checksum, "algorithm");
        this.digestValue = xmlUtil.getTagValue(checksum, "value");
        this.extension = xmlUtil.getTagValue(checksum, "extension");
    }

    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<checksum>");
        buffer.append("<algorithm>").append(this.algorithm).append("</algorithm>");
        buffer.append("<value>").append(this.digestValue).append("</value>");
        buffer.append("<extension>").append(this.extension).append("</extension>");
        buffer.append("</checksum>");
        return buffer.toString();
    }
}
