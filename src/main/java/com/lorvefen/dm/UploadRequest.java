/*
 * Represents one upload job: an xref id, a local source and a remote destination, read from and
 * written back to a dm-request element. execute gets a handler for the destination protocol. It
 * then uploads either one named source file or every file in the source directory matching a glob
 * pattern, rejecting paths outside the scratch root. Each upload may first send a checksum sidecar
 * and may encrypt the data before sending it.
 */
package com.lorvefen.dm;

import com.lorvefen.dm.xml.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class UploadRequest
{
  Logger log = Logger.getLogger(UploadRequest.class);
  // fields
  String xref;
  LocalDestination source;
  RemoteDestination destination;
  XmlUtil xmlUtil = XmlUtil.getInstance();

  // getter setter

  public RemoteDestination getDestination()
  {
    return destination;
  }

  public void setDestination(RemoteDestination destination)
  {
    this.destination = destination;
  }

  public LocalDestination getSource()
  {
    return source;
  }

  public void setSource(LocalDestination source)
  {
    this.source = source;
  }
  // helper methods

  public String toString()
  {
    return new StringBuffer("[").append("\n").
        append("xref : ").append(this.xref).append("\n").
        append("source : ").append("\n").append(this.source).
        append("\n").append("destination : ").append("\n").
        append(this.destination).append("\n").append("]").toString();
  }

  public void fromXml(Element dmRequest)
  {
    source = new LocalDestination();
    // An absent xref attribute yields the DOM's empty-string default rather than null.
    xref = dmRequest.getAttribute("xref");
    // The source and destination children are parsed by their own fromXml methods, so their rules
    // for missing tags apply here.
    source.fromXml(xmlUtil.getTag(dmRequest, "source"));
    destination = new RemoteDestination();
    destination.fromXml(xmlUtil.getTag(dmRequest, "destination"));
  }

  public String toXml()
  {
    StringBuffer xml = new StringBuffer();
    // A null xref, as on an object never parsed, is written as the text "null".
    xml.append("<dm-request xref=\"").append(xref).append("\">");
    xml.append(source.toXml("source"));
    xml.append(destination.toXml("destination"));
    xml.append("</dm-request>");
    return xml.toString();
  }

  /**
   * Converts a glob to a regex. '*' becomes ".*", '?' becomes ".", and regex metacharacters are
   * escaped. For example, "data?.*" becomes "data.\..*".
   */
  private String replaceWildcards(String src)
  {
    StringBuffer regEx = new StringBuffer();
    char[] charArr = src.toCharArray();
    for (int i = 0; i < charArr.length; i++)
    {
      if (charArr[i] == '*')
      {
        regEx.append(".*");
      }
      else if (charArr[i] == '?')
      {
        regEx.append(".");
      }
      else if ("+()^$.{}[]|\\".indexOf(charArr[i]) != -1)
      {
        regEx.append('\\').append(charArr[i]);
      }
      else
      {
        regEx.append(charArr[i]);
      }
    }
    return regEx.toString();
  }

  public void execute() throws Exception
  {
    ProtocolHandler handler = ProtocolHandlerFactory.getHandler(destination);
    boolean hasWildcards = false;
    String pattern = "";
    // This scan only decides whether wildcards exist. The whole name is converted once, on the
    // first '*' or '?'.
    char[] charArr = source.getFileName().toCharArray();
    for (int i = 0; i < charArr.length; i++)
    {
      if (charArr[i] == '*' || charArr[i] == '?')
      {
    	pattern = replaceWildcards(source.getFileName());
        hasWildcards = true;
        log.debug("----file name-----" + source.getFileName());
        log.debug("-----replaceWildcards-------");
        break;
      }
    }
    // for directory listing
    final String filePattern = pattern;
    if (hasWildcards)
    {
      System.out.println("--------Directory listing supported-----------");
      // Matching uses String.matches, which must cover the whole name. So "*.csv" accepts "a.csv"
      // but not "a.csv.bak".
      File dir = withinScratchRoot(new File(source.getScratchRoot() + File.separator + source.getPathPrefix()));
      File[] files = dir.listFiles(new FilenameFilter(){
         public boolean accept(File dir, String name) 
         { return name.matches(filePattern); } });
      // listFiles returns null when the path is not a directory or cannot be read.
      if (files == null)
      {
        throw new IOException("Cannot list the source directory: " + dir);
      }
      for (File file : files) {System.out.println(":::::files are::"+file.getName());}
      for (File file : files)
      {
        System.out.println("For " + file.getName());
        // The upload path is rebuilt from the same scratch root and prefix strings plus the listed
        // name.
        File sourceFile = new File(source.getScratchRoot()+ File.separator +source.getPathPrefix() + File.separator + file.getName());
        try
        {
        	String proto = destination.getProtocol();
          // ftp keeps each listed name. Other protocols use the destination file name unless it is
          // "*", so several matches with a fixed name all go to the same target name.
          if (proto.equals("ftp"))
          	{
        	  System.out.println("-----its--- ftp----");
                uploadFile(handler, sourceFile, destination.getPathPrefix(),file.getName()); 
          	}
          else
          	{
        	  System.out.println("----its not ftp----------");
                uploadFile(handler, sourceFile, destination.getPathPrefix(), "*".equals(destination.getFileName()) ? file.getName() : destination.getFileName());
          	}
        } catch (Exception e)
          {
    	  System.out.println("----Protocal is null---------");
           e.printStackTrace();
           throw e;
          } 
        System.out.println("Finished : " + file.getName());
      }
    }
    else
    {
      // Without wildcards, a destination name of "*" means the file keeps its source name.
      uploadFile(handler, withinScratchRoot(source.getFile()), destination.getPathPrefix(), "*".equals(
          destination
          .getFileName()) ? source.getFileName() : destination.getFileName());
    }
  }

  /**
   * Canonical paths resolve ".." and symbolic links before the check. For example, with root
   * /data/scratch, the file /data/scratch/../etc/x becomes /data/etc/x and is refused. The
   * trailing separator stops /data/scratch2 from passing as inside /data/scratch. The root itself
   * is accepted.
   */
  private File withinScratchRoot(File file) throws IOException
  {
    String base = new File(source.getScratchRoot() + File.separator).getCanonicalPath();
    String path = file.getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    if (!path.equals(base) && !path.startsWith(prefix))
    {
      throw new IOException("Path is outside the scratch root: " + file);
    }
    return file;
  }

  private void uploadFile(ProtocolHandler handler, 
                          File file, 
                          String path, 
                          String destFileName) throws Exception
  {
    // The checksum is computed on the unencrypted source and uploaded first as destFileName plus
    // the checksum extension. Any failure here is wrapped and thrown before the data file is sent.
    if(handler.checksumSupported() && destination.getChecksum() != null)
    {
      try
      {
        log.info("Performing checksum tasks");
        File checksum = File.createTempFile("ftp", "checksum");
        byte[] digest = destination.getChecksum().calculateChecksum(new FileInputStream(file));
        destination.getChecksum().setDigestValue(Checksum.toHexString(digest));
        destination.getChecksum().writeChecksum(new FileOutputStream(checksum));
        handler.uploadFile(checksum,
                           path,
                           destFileName + destination.getChecksum().getExtension());
        checksum.delete();
      }
      catch(Exception e)
      {
        throw new RuntimeException("Error uploading checksum [" + e + "]",e);
      }
    }
    // When encryption is set, the data goes to a temp file that is uploaded under destFileName.
    // Otherwise the source file is sent as is.
    if(destination.getEncryption() != null)
    {
      log.info("Performing encryption tasks");
      File enc = File.createTempFile("ftp", "enc");
      destination.getEncryption().execute(
          new FileInputStream(file),
          new FileOutputStream(enc));
      handler.uploadFile(enc, path, destFileName );
      enc.delete();
    }
    else
    {
      handler.uploadFile(file, path, destFileName );
    }
  }

  public String getXref()
  {
    return xref;
  }

  public void setXref(String xref)
  {
    this.xref = xref;
  }

}
