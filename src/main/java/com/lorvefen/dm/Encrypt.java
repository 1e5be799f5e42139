/*
 * Holds cipher settings read from an encryption element (a direction flag, an algorithm name and a
 * Base64 key) and streams data through a javax.crypto Cipher in that direction. The same algorithm
 * string names both the KeyGenerator and the Cipher, so it must be one that both accept.
 * DownloadRequest uses execute to rewrite a downloaded file in place.
 */
package com.lorvefen.dm;

import com.lorvefen.dm.file.IoUtil;
import com.lorvefen.dm.xml.XmlUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;

import org.w3c.dom.Element;

public class Encrypt {
    public static final String YES = "yes";
    public static final String NO = "no";

    private boolean encrypt;
    private String algorithm;
    private String key;

    XmlUtil xmlUtil = XmlUtil.getInstance();
    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * The key is not the decoded bytes themselves: they seed a SHA1PRNG random source, and the
     * KeyGenerator draws the secret key from it. A key string that is not valid Base64 fails here
     * as a RuntimeException.
     */
    private Key buildKey() {
        try {
            KeyGenerator kg = KeyGenerator.getInstance(this.algorithm);
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(Base64.getMimeDecoder().decode(this.key));
            kg.init(random);
            return kg.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void execute(InputStream in, OutputStream out) {
        try {
            Cipher c = Cipher.getInstance(this.algorithm);

            // An encrypt value of true selects ENCRYPT_MODE and false selects DECRYPT_MODE; the
            // key is rebuilt on every call.
            c.init((this.encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE), buildKey());

            IoUtil.transfer(in, new CipherOutputStream(out, c));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void fromXml(Element encryption) {
        // Only "yes", in any letter case, turns encryption on; "no" or any other text means
        // decrypt.
        this.encrypt = YES.equals(xmlUtil.getTagValue(encryption, "encrypt").toLowerCase());
        this.algorithm = xmlUtil.getTagValue(encryption, "algorithm");
        this.key = xmlUtil.getTagValue(encryption, "key");
    }

    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<encryption>");
        buffer.append("<encrypt>").append((this.encrypt ? YES : NO)).append("</encrypt>");
        buffer.append("<algorithm>").append(this.algorithm).append("</algorithm>");
        buffer.append("<key>").append(this.key).append("</key>");
        buffer.append("</encryption>");
        return buffer.toString();
    }

    public String toString() {
        return new StringBuffer().append("[ encrypt : ").append(this.encrypt)
                .append(", algorithm : ").append(this.algorithm)
                .append(", key : ").append(this.key).append(" ]").toString();
    }

}
