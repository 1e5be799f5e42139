// Stand-in for ftp4che (org.ftp4che), which no registry serves: only what FtpUtil calls,
// carried out by commons-net's FTPClient with binary transfers in passive mode.
package org.ftp4che;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.ftp4che.util.ftpfile.FTPFile;

/**
 * Wraps one commons-net FTPClient per instance, so connect() must succeed before any transfer or
 * listing. Remote paths are built as path + "/" + name, or the bare name when the path is null or
 * empty. Listed entries keep only the directory and the name.
 */
public class FTPConnection {
    private String host;
    private int port;
    private String user;
    private String password;
    private FTPClient client = new FTPClient();

    FTPConnection(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public void connect() throws IOException {
        client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(user, password)) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new IOException("FTP login to " + host + ":" + port + " refused: " + reply);
        }
        client.setFileType(FTP.BINARY_FILE_TYPE);
        client.enterLocalPassiveMode();
    }

    public void disconnect() throws IOException {
        try {
            client.logout();
        } finally {
            client.disconnect();
        }
    }

    public void uploadFile(FTPFile local, FTPFile remote) throws IOException {
        InputStream in = new FileInputStream(local.getFile());
        try {
            if (!client.storeFile(remotePath(remote), in))
                throw new IOException("FTP upload of " + remotePath(remote) + " failed: " + client.getReplyString());
        } finally {
            in.close();
        }
    }

    public void downloadFile(FTPFile remote, FTPFile local) throws IOException {
        OutputStream out = new FileOutputStream(local.getFile());
        try {
            if (!client.retrieveFile(remotePath(remote), out))
                throw new IOException("FTP download of " + remotePath(remote) + " failed: " + client.getReplyString());
        } finally {
            out.close();
        }
    }

    public List<FTPFile> getDirectoryListing(String dir) throws IOException {
        List<FTPFile> files = new ArrayList<FTPFile>();
        for (org.apache.commons.net.ftp.FTPFile file : client.listFiles(dir)) {
            files.add(new FTPFile(dir, file.getName()));
        }
        return files;
    }

    private String remotePath(FTPFile file) {
        if (file.getPath() == null || "".equals(file.getPath()))
            return file.getName();
        return file.getPath() + "/" + file.getName();
    }
}
