// Stand-in for ftp4che (org.ftp4che), which no registry serves: only what FtpUtil calls.
package org.ftp4che.util.ftpfile;

import java.io.File;

public class FTPFile {
    private String path;
    private String name;

    // a local file
    public FTPFile(File file) {
        this.path = file.getParent();
        this.name = file.getName();
    }

    // a file in a directory of the server
    public FTPFile(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return new File(path, name);
    }

    public String toString() {
        return getFile().toString();
    }
}
