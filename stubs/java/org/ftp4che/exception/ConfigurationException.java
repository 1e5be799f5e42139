// Stand-in for ftp4che (org.ftp4che), which no registry serves: only what FtpUtil calls.
package org.ftp4che.exception;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
