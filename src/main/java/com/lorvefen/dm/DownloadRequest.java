/*
 * Describes one download from a remote source to a local scratch destination, read from a
 * dm-request element, and performs it. execute picks a ProtocolHandler from the source and expands
 * '*' and '?' in the source file name by listing the remote directory and matching names as
 * regular expressions. It routes each file through downloadFile, which fetches the file,
 * optionally rewrites it through the source's Encrypt step, then optionally checks it against a
 * fetched checksum sidecar. Source and destination must be set, via fromXml or setters, before
 * execute.
 */
package com.lorvefen.dm;

import com.lorvefen.dm.file.IoUtil;
import com.lorvefen.dm.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class DownloadRequest {
    Logger log = Logger.getLogger(DownloadRequest.class);

    String xref;
    RemoteDestination source;
    LocalDestination destination;

    XmlUtil xmlUtil = XmlUtil.getInstance();

    public RemoteDestination getSource() {
        return source;
    }

    public void setSource(RemoteDestination source) {
        this.source = source;
    }

    public LocalDestination getDestination() {
        return destination;
    }

    public void setDestination(LocalDestination destination) {
        this.destination = destination;
    }

    public String toString() {
        return new StringBuffer()
            .append("[\nxref : ").append(this.xref)
            .append("\nsource : \n").append(this.source)
            .append("\ndestination : \n").append(this.destination)
            .append("\n]").toString();
    }

    public void fromXml(Element dmRequest) {
        this.xref = dmRequest.getAttribute("xref");

        this.source = new RemoteDestination();
        this.source.fromXml(xmlUtil.getTag(dmRequest, "source"));

        this.destination = new LocalDestination();
        this.destination.fromXml(xmlUtil.getTag(dmRequest, "destination"));
    }

    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<dm-request xref=\"").append(this.xref).append("\">");
        buffer.append(this.source.toXml("source"));
        buffer.append(this.destination.toXml("destination"));
        buffer.append("</dm-request>");
        return buffer.toString();
    }
    /**
     * Turns a glob into a regex: "rep*.csv" becomes "rep.*\.csv". '*' matches any run, '?' matches
     * one character, and other regex metacharacters are escaped so they match literally.
     */
    private String replaceWildcards(String pattern) {
        StringBuffer buffer = new StringBuffer();
        char[] chars = pattern.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            if(chars[i] == '*') {
                buffer.append(".*");
            } else if(chars[i] == '?') {
                buffer.append(".");
            } else if("+()^$.{}[]|\\".indexOf(chars[i]) != -1) {
                buffer.append('\\').append(chars[i]); // prefix all metacharacters with backslash
            } else {
                buffer.append(chars[i]);
            }
        }
        return buffer.toString();
    }

    // true if the whole input matches the given regular expression
    public static boolean matchesPattern(String regexPattern, String input) {
        boolean isMatched = false;
        try {
            Pattern pattern = Pattern.compile(regexPattern);
            Matcher matcher = pattern.matcher(input);
            isMatched = matcher.matches();
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
        return isMatched;
    }


    public void execute() throws Exception {
        boolean has_wildcards = false;

        ArrayList<File> listedFiles = new ArrayList<File>();
        ProtocolHandler protocolHandler = ProtocolHandlerFactory.getHandler(source);
        char[] chars = source.getFileName().toCharArray();

        String regex_pattern = "";
        // One '*' or '?' anywhere is enough; the whole name is converted once and the scan stops.
        for(int i = 0; i < chars.length; i++) {
            if(chars[i] == '*' || chars[i] == '?') {
                has_wildcards = true;
                regex_pattern = replaceWildcards(source.getFileName());
                log.info("-----replaceWildcards-------"+regex_pattern);
                break;
            }
        }

        if(has_wildcards) {
            log.info("===========Directory listing supported========");
            // The handler must also implement DirectoryLister, or this cast throws
            // ClassCastException. The filter drops checksum sidecars from the listing.
            List<File> files = ((DirectoryLister) protocolHandler).listFiles(source.getPathPrefix(), getFilter());
            for(File file : files)
                System.out.println(":::: FIRST FTP FILEs DOWNLOAD LIST ::::"+file.getName());

            for(File file : files) {
                if(matchesPattern(regex_pattern, file.getName())) {
                   System.out.println("------ WILDCARDSEARCH FILES ----:"+file.getName());
                    listedFiles.add(file);
                }
                // Reassigning files does not change the list this loop walks, which its iterator
                // fixed on entry. Once at least one file was listed, the loops below walk only the
                // matched names.
                files = listedFiles;
            }

            for(File file : files)
                System.out.println("---- AFTER FIRST FTP FILEs DOWNLOAD LIST ----:"+file.getName());

            for(File file : files) {
                log.info("For " + file.getName());
                // Each match keeps its remote name under the destination's scratch root and path
                // prefix; the destination file name is not used here.
                File dest = new File(
                        destination.getScratchRoot() + File.separator + destination.getPathPrefix() + File.separator + file.getName());
                downloadFile(protocolHandler, source.getPathPrefix(), file.getName(), dest);
                log.info("Finished : " + file.getName());
            }
        } else {
            log.info("===========  Directory listing is not supported  ========");
            File dest = null;

            // On this branch the source name has no wildcard, so a destination name of "*" means
            // keep the source name in the destination directory. Any other destination name is
            // used as the full target.
            if(!"*".equals(source.getFileName()) && "*".equals(destination.getFileName())) {
                dest = new File(destination.getScratchRoot() + File.separator + destination.getPathPrefix() + File.separator + source.getFileName());
            } else {
                dest = destination.getFile();
            }

            downloadFile(protocolHandler, source.getPathPrefix(), source.getFileName(), dest);
        }
    }

    /**
     * With a checksum configured, names ending in its extension are excluded, so "a.csv.md5" is
     * not downloaded as data beside "a.csv". Without a checksum, every file passes.
     */
    private FileFilter getFilter() {
        FileFilter filter = null;
        if(source.getChecksum() != null) {
            final String ext = source.getChecksum().getExtension();
            filter = new FileFilter() {
                public boolean accept(File file) {
                    return !file.getName().endsWith(ext);
                }
            };
        } else {
            filter = new FileFilter() {
                public boolean accept(File file) {
                    return true;
                }
            };
        }
        return filter;
    }

    private void downloadFile(ProtocolHandler protocolHandler, String pathPrefix, String fileName, File dest)
            throws Exception {
        protocolHandler.downloadFile(pathPrefix, fileName, dest);
        if(source.getEncryption() != null) {
            log.info("Performing encryption tasks");
            // The transformed bytes are buffered in memory first because opening a
            // FileOutputStream on dest truncates the file that is being read.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            source.getEncryption().execute(new FileInputStream(dest), baos);
            IoUtil.transfer(
                    new ByteArrayInputStream(baos.toByteArray()), new FileOutputStream(dest));
        }

        if(protocolHandler.checksumSupported() && source.getChecksum() != null) {
            log.info("Performing checksum tasks");
            // The sidecar is named fileName plus the checksum extension. It goes to a temporary
            // file that is deleted once its first line has been read.
            File tmpChecksum = File.createTempFile("ftp", "checksum");
            protocolHandler.downloadFile(pathPrefix, fileName + source.getChecksum().getExtension(), tmpChecksum);
            source.getChecksum().readChecksum(new FileInputStream(tmpChecksum));
            tmpChecksum.delete();
            // The digest is computed over dest after the encryption step, so the sidecar must
            // describe the transformed content. A mismatch aborts with a RuntimeException naming
            // the expected value.
            if(!source.getChecksum().check(new FileInputStream(dest)))
                throw new RuntimeException("checksum validation failed expected : " + source.getChecksum().getDigestValue());
        }
    }

public String getXref() {
        return xref;
    }

public void setXref(String xref) {
        this.xref = xref;
    }
}
