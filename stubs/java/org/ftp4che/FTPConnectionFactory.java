// Stand-in for ftp4che (org.ftp4che), which no registry serves: only what FtpUtil calls.
package org.ftp4che;

import org.ftp4che.exception.ConfigurationException;

public class FTPConnectionFactory {
    public static FTPConnection getInstance(String host, int port, String user, String password)
            throws ConfigurationException {
        if (host == null)
            throw new ConfigurationException("no host given");
        return new FTPConnection(host, port, user, password);
    }
}
