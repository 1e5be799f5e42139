/*
 * Holds the settings for one upload target: protocol, host, port, path, file name, optional auth,
 * checksum and encryption parts, and optional email fields. fromXml fills it from a destination
 * element, and toXml writes the same tags back under a caller-chosen wrapper name. Every
 * construction also reads a server name from a classpath properties file.
 */
package com.lorvefen.dm;

import com.lorvefen.dm.DAO.OracleInternalMessage;
import com.lorvefen.dm.xml.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.w3c.dom.Element;

public class RemoteDestination
{
  private String protocol;
  private String protocolInfo;
  private String hostName;
  private int port;
  private AuthInfo authInfo;
  private Checksum checksum;
  private String pathPrefix;
  private String fileName;
  private Encrypt encryption;
  private String serverName;
  private String emailsubject;
  private String emailbody;
  private String emailcc;
  private String emailatmt;
  /**
   * This is a classpath resource name, looked up from the class loader's root rather than from the
   * working directory.
   */
  private static final String filepath = "InterfaceDatabaseConn.properties";
  /**
   * Each new instance rereads the properties file. If the file is absent or unreadable, serverName
   * stays null and only a console line records it.
   */
  public RemoteDestination()
  {
	  loadingServerName();
  }
  
  /**
   * Instance field initializers run before the constructor body, so xmlUtil is already set when
   * fromXml is called on a new object.
   */
  XmlUtil xmlUtil = XmlUtil.getInstance();
 //fields of destination tag.get and set methods are here.  
  public String getProtocol()
  {
    return this.protocol;
  }

  public void setProtocol(String protocol)
  {
    this.protocol = protocol;
  }

  public String getProtocolInfo()
  {
    return this.protocolInfo;
  }

  public void setProtocolInfo(String protocolInfo)
  {
    this.protocolInfo = protocolInfo;
  }

  public String getHostName()
  {
    return this.hostName;
  }

  public void setHostName(String hostName)
  {
    this.hostName = hostName;
  }

  public int getPort()
  {
    return this.port;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public AuthInfo getAuthInfo()
  {
    return this.authInfo;
  }

  public void setAuthInfo(AuthInfo auth)
  {
    this.authInfo = auth;
  }

  public String getPathPrefix()
  {
    return this.pathPrefix;
  }

  public void setPathPrefix(String pathPrefix)
  {
    this.pathPrefix = pathPrefix;
  }

  public String getFileName()
  {
    return this.fileName;
  }

  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }

public String getServerName() {
	return serverName;
}

public void setServerName(String serverName) {
	this.serverName = serverName;
}

public Checksum getChecksum() {
    return checksum;
  }

  public void setChecksum(Checksum checksum) {
    this.checksum = checksum;
  }

  public Encrypt getEncryption() {
	    return encryption;
	  }

	  public void setEncryption(Encrypt encrypt) {
	    this.encryption=encrypt;
	  }
	  
  public String getEmailsubject() {
		return emailsubject;
	}

	public void setEmailsubject(String emailsubject) {
		this.emailsubject = emailsubject;
	}

	public String getEmailbody() {
		return emailbody;
	}

	public void setEmailbody(String emailbody) {
		this.emailbody = emailbody;
	}

	public String getEmailcc() {
		return emailcc;
	}

	public void setEmailcc(String emailcc) {
		this.emailcc = emailcc;
	}

	public String getEmailatmt() {
		return emailatmt;
	}

	public void setEmailatmt(String emailatmt) {
		this.emailatmt = emailatmt;
	}
  public void loadingServerName()
  {
		 Properties properties; 
	    try
	    {   //getting server name from the property file.
	    	System.out.println("::::Try for connection for server Name:::");
	    	// The lookup goes through OracleInternalMessage's class loader, so the file must be
	    	// visible to that loader.
	    	InputStream is = OracleInternalMessage.class.getClassLoader().getResourceAsStream(filepath);
	    	
	    	if (is != null) {
	    	    properties = new Properties();
	    	    properties.load(is);
	    	    // If the file lacks a server_name key, serverName is set to null and replaces any
	    	    // earlier value.
	    	    this.serverName= properties.getProperty("server_name");
	    	    System.out.println(":::::::Connection Established for Server Name::::::::");
	    	    
	    	} else {
	    		
	    	    //properties file does not exist
	    	    System.out.println("Property file does not exist");
	    	}
	    }
	    catch (IOException e) 
	    { System.out.println("Error(IOException) =>" + e.getMessage());}
  }

  public void fromXml(Element destination)
  {
    this.protocol = xmlUtil.getTagValue(destination, "protocol");
    this.protocolInfo = xmlUtil.getTagValue(destination, "protocol-info");
    this.hostName = xmlUtil.getTagValue(destination, "hostname");
    // A port that is not a decimal int throws NumberFormatException. When that happens, protocol,
    // protocol-info and hostname are already assigned and nothing after them is.
    this.port = Integer.parseInt(xmlUtil.getTagValue(destination, "port"));
    // auth-info, checksum and encryption objects are built only when their tag exists. If a tag is
    // missing, the field keeps its prior value, which is null on a fresh object but stale if
    // fromXml is called twice.
    if (xmlUtil.getTag(destination, "auth-info") != null)
    {
      this.authInfo = new AuthInfo();
      this.authInfo.fromXml(xmlUtil.getTag(destination, "auth-info"));
    }
    if (xmlUtil.getTag(destination, "checksum") != null)
    {
      this.checksum = new Checksum();
      this.checksum.fromXml(xmlUtil.getTag(destination, "checksum"));
    }
    
    if (xmlUtil.getTag(destination, "encryption") != null)
    {
      this.encryption = new Encrypt();
      this.encryption.fromXml(xmlUtil.getTag(destination, "encryption"));
    }
    
    this.pathPrefix = xmlUtil.getTagValue(destination, "path-prefix");
    this.fileName = xmlUtil.getTagValue(destination, "file-name");
    // Any exception while reading the email tags is printed and swallowed. The object is then
    // returned with whatever email fields were set before the failure.
    try
    {
    if(xmlUtil.getTag(destination, "email-subject")!=null)
    {
    this.emailsubject = xmlUtil.getTagValue(destination, "email-subject");
    }
    if(xmlUtil.getTag(destination, "email-body")!=null)
    {
    this.emailbody = xmlUtil.getTagValue(destination, "email-body");
    }
    if(xmlUtil.getTag(destination, "email-cc")!=null)
    {
    this.emailcc = xmlUtil.getTagValue(destination, "email-cc");
    }
    if(xmlUtil.getTag(destination, "email-atmt")!=null)
    {
    this.emailatmt = xmlUtil.getTagValue(destination, "email-atmt");
    }
    }
    catch(Exception e)
    {
    	System.out.println("::::::Fromxml while setting value:::");
    	e.printStackTrace();
    }
  }

  /**
   * The tag argument names the wrapper element. For example, toXml("destination") with protocol
   * ftp and port 21 yields
   * "<destination><protocol>ftp</protocol>...<port>21</port>...</destination>".
   */
  public String toXml(String tag)
  {
    StringBuffer xml = new StringBuffer();

    xml.append('<').append(tag).append('>');
    // StringBuffer writes a null protocol as the text "null". A null protocol-info, by contrast,
    // becomes an empty element.
    xml.append("<protocol>").append(this.protocol).append("</protocol>");
    xml.append("<protocol-info>").append(this.protocolInfo == null ? "" :
                                         this.protocolInfo).append(
            "</protocol-info>");

    xml.append("<hostname>").append(this.hostName).append("</hostname>");
    // Port is always written, as 0 if it was never set or parsed.
    xml.append("<port>").append(this.port).append("</port>");
    // The optional parts appear only when present, each serialized by its own toXml, in the same
    // order fromXml reads them.
    if (this.authInfo != null)
      xml.append(this.authInfo.toXml());

    if (this.checksum != null)
      xml.append(this.checksum.toXml());

    if (this.encryption != null)
      xml.append(this.encryption.toXml());

    // A null path prefix or file name is written as the literal text "null".
    xml.append("<path-prefix>").append(this.pathPrefix).append("</path-prefix>");
    xml.append("<file-name>").append(this.fileName).append("</file-name>");
    try
    {
    // Each email element is emitted only when its field is non-null, matching fromXml, which reads
    // them only when the tag exists.
    if(this.emailsubject!=null)
    {
    xml.append("<email-subject>").append(this.emailsubject).append("</email-subject>");           
    }
    if(this.emailbody!=null)
    {
    xml.append("<email-body>").append(this.emailbody).append("</email-body>");
    }
    if(this.emailcc!=null)
    {
    xml.append("<email-cc>").append(this.emailcc).append("</email-cc>");
    }
    if(this.emailatmt!=null)
    {
    xml.append("<email-atmt>").append(this.emailatmt).append("</email-atmt>");
    }
    }
    catch(Exception e)
    {
    	System.out.println(":::::toXML while setting values:::");
    	e.printStackTrace();
    }
    if("destination".equals(tag))
      if(this.encryption!=null)
     xml.append(this.encryption);

    xml.append('<').append('/').append(tag).append('>');

    return xml.toString();
  }

  /**
   * Produces a multi-line, tab-aligned dump for logging. Nested parts appear through their own
   * toString, and absent values show as "null".
   */
  public String toString()
  {
    return new StringBuffer("[ protocol      \t: ").append(this.protocol).
            append("\n  protocol-info \t: ").
            append(this.protocolInfo).append("\n  hostname      \t: ").
            append(this.hostName).
            append("\n  port          \t: ").append(this.port).
            append("\n  auth-info     \t: ").append(this.authInfo).
            append("\n  checksum      \t: ").append(this.checksum).
            append("\n  encryption    \t: ").
            append(this.encryption).append("\n  path-prefix   \t: ").
            append(this.pathPrefix).
    append("\n  file-name     \t: ").append(this.fileName).
            append("\n  email-subject    : ").append(this.emailsubject).append("\n  email-body     \t: ").append(this.emailbody).
    append("\n  email-cc     \t: ").append(this.emailcc).append("\n  email-atmt     \t: ").append(this.emailatmt).append("\n]").
            toString();
  }
}
