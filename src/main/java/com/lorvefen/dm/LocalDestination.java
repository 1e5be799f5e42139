/*
 * Names a local target as scratch root, path prefix and file name, joined with File.separator, and
 * lists local directories for the DirectoryLister contract. It round-trips through the XML
 * children scratch-root, path-prefix and file-name, with the wrapping tag chosen by the caller.
 */
package com.lorvefen.dm;

import com.lorvefen.dm.xml.XmlUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class LocalDestination implements DirectoryLister {
    private String scratchRoot; // scratch root directory to write files to
    private String pathPrefix;  // in scratchRoot
    private String fileName;    // target of this xfer
    XmlUtil xmlUtil = XmlUtil.getInstance();

    public String getScratchRoot() {
        return scratchRoot;
    }

    public void setScratchRoot(String scratchRoot) {
        this.scratchRoot = scratchRoot;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * For example, scratchRoot "/scratch", pathPrefix "in" and fileName "a.txt" give
     * "/scratch/in/a.txt" on a system using '/'. Null parts appear as the text "null".
     */
    public File getFile() {
        return new File(scratchRoot + File.separator + pathPrefix + File.separator + fileName);
    }

    public void fromXml(Element localDest) {
        this.scratchRoot = xmlUtil.getTagValue(localDest, "scratch-root");
        this.pathPrefix = xmlUtil.getTagValue(localDest, "path-prefix");
        this.fileName = xmlUtil.getTagValue(localDest, "file-name");
    }

    /**
     * The caller picks the wrapping tag, so DownloadRequest writes it as destination.
     */
    public String toXml(String tagName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append('<').append(tagName).append('>');
        buffer.append("<scratch-root>").append(this.scratchRoot).append("</scratch-root>");
        buffer.append("<path-prefix>").append(this.pathPrefix).append("</path-prefix>");
        buffer.append("<file-name>").append(this.fileName).append("</file-name>");
        buffer.append('<').append('/').append(tagName).append('>');
        return buffer.toString();
    }

    public String toString() {
        return new StringBuffer().append("[ scratch-root: ").append(this.scratchRoot)
                .append("\n  path-prefix : ").append(this.pathPrefix)
                .append("\n  file-name   : ").append(this.fileName).append("\n]").toString();
    }

    /**
     * Uses the pathPrefix argument, not the field, under this object's scratch root. A missing or
     * non-directory path yields an empty list, and a null filter lets every entry through.
     */
    public List<File> listFiles(String pathPrefix, FileFilter filter) {
        ArrayList<File> files = new ArrayList<File>();
        File dir = new File(this.scratchRoot + File.separator + pathPrefix);
        if(dir.isDirectory()) {
            for(File file : dir.listFiles(filter)) {
                files.add(file);
            }
        }
        return files;
    }
}
