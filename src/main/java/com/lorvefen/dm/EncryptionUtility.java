/*
 * Encrypts and decrypts short strings with AES, using a key read from the
 * InterfaceDatabaseConn.properties classpath resource, and carries the cipher bytes as Base64
 * text. Each call builds a fresh Encrypt set up for one direction, streams the bytes through it
 * and converts the result.
 */
package com.lorvefen.dm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Properties;

public class EncryptionUtility {
    private static final String filepath = "InterfaceDatabaseConn.properties";
    private static final String ALGORITHM = "AES";
    private static final String KEY = "encryption_key";

    /**
     * Reloads the properties on every call, so a changed key is picked up without a restart; an
     * IOException while loading becomes an unchecked RuntimeException.
     */
    private Encrypt getEncrypt(boolean encrypt) {
        Properties properties = new Properties();
        try {
            InputStream is = EncryptionUtility.class.getClassLoader().getResourceAsStream(filepath);
            properties.load(is);
            is.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Encrypt enc = new Encrypt();
        enc.setAlgorithm(ALGORITHM);
        enc.setKey(properties.getProperty(KEY));
        enc.setEncrypt(encrypt);
        return enc;
    }

    public String encrypt(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        getEncrypt(true).execute(new ByteArrayInputStream(text.getBytes()), out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    public String decrypt(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The MIME decoder ignores line breaks in the Base64 text, so wrapped values still decode.
        getEncrypt(false).execute(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text)), out);
        return new String(out.toByteArray());
    }
}
