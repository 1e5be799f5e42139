/*
 * Holds a user name and password, filling them from an XML element whose password is stored
 * encrypted and decrypted on read. It writes them back as an auth-info fragment or a string in
 * which the password is masked.
 */
package com.lorvefen.dm;

import com.lorvefen.dm.xml.XmlUtil;

import org.w3c.dom.Element;

public class AuthInfo {
    private String userName;
    private String password;
    XmlUtil xmlUtil = XmlUtil.getInstance();

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void fromXml(Element auth) {
        String encryptedPwd = xmlUtil.getTagValue(auth, "password");
        EncryptionUtility eu = new EncryptionUtility();
        this.userName = xmlUtil.getTagValue(auth, "user-name");
        // The plain password stays in memory after decryption; only the output methods mask it.
        this.password = eu.decrypt(encryptedPwd);
    }

    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<auth-info>");
        buffer.append("<user-name>").append(userName).append("</user-name>");
        // Each character becomes '*', so "abc" prints as "***". The output therefore cannot be
        // passed back to fromXml to recover the password, and a null password throws here.
        buffer.append("<password>").append(password.replaceAll(".", "*")).append("</password>");
        buffer.append("</auth-info>");
        return buffer.toString();
    }

    public String toString() {
        return new StringBuffer().append("[ user-name : ").append(this.userName)
                .append(", password : ").append(this.password.replaceAll(".", "*"))
                .append(" ]").toString();
    }
}
