package com.lorvefen.dm.http;

import com.lorvefen.dm.ProtocolHandler;
import com.lorvefen.dm.RemoteDestination;
import com.lorvefen.dm.file.IoUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Base64;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.log4j.Logger;

public class HttpUtil implements ProtocolHandler {

	/**
	 * Classpath resource that getProperties reads on every lookup; it supplies the three keys
	 * below.
	 */
	private static final String CONFIG_PROPERTIES_FILE = "InterfaceDatabaseConn.properties";
	private static final String PROXY_HOST = "http_proxy_host";
	private static final String PROXY_PORT = "http_proxy_port";

	private static final String PROXY_SERVER_REQUIRED = "proxy_Server_Required";

	Logger log = Logger.getLogger(HttpUtil.class);

	/**
	 * Set only by getInstance(RemoteDestination) and used as the URL scheme; for example " HTTPS "
	 * becomes "https".
	 */
	private String protocol;

	private String hostName;

	private int port = 80;

	private String userName;

	private String password;

	private HttpUtil(String hostName, int port, String userName, String password) {
		this.hostName = hostName;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	public HttpUtil(String hostName, String userName, String password) {
		this(hostName, 80, userName, password);
	}

	public static HttpUtil getInstance(RemoteDestination destination) {
		HttpUtil util;
		if (destination.getAuthInfo() == null) {
			// Null credentials make downloadFile and uploadFile skip authentication, since both
			// require a non-null user name and password.
			util = new HttpUtil(destination.getHostName(),destination.getPort(), null,null);
		} else {
			util = new HttpUtil(destination.getHostName(),destination.getPort(), destination.getAuthInfo().getUserName(),destination.getAuthInfo().getPassword());
		}
		util.protocol = (destination.getProtocol()).trim().toLowerCase();
		return util;
	}

	public void downloadFile(String pathPrefix, String fileName, File file) {
		boolean useProxy = false;
		String url = protocol + "://" + hostName + ":" + port + "/"+ pathPrefix + "/" + fileName;
		System.out.println("::::protocol:::"+protocol+" :::hostname :::"+hostName+"::port::"+port+"::pathprefix::"+pathPrefix+":::filename::::"+fileName);
		log.info("Downloading file: " + url + " => " + file);
		System.out.println("URL : "+url);
		try{
			// A missing properties file throws NullPointerException from Properties.load, and a
			// missing key makes equalsIgnoreCase throw on null. Both end in the catch below,
			// leaving useProxy false so the direct GET path runs.
			useProxy = getProperties(PROXY_SERVER_REQUIRED).equalsIgnoreCase("Yes");
			System.out.println(":::HttpPortFlag:::"+useProxy);
		} catch(Exception e) {
			System.out.println(":::  Exception while Reading property file for HttpPortRequired :::");
			e.printStackTrace();
		}
		if(useProxy){
			System.out.println(":::Using Proxy Server ::::");	
			try {
				String targetString = getHttpResource(url);
				System.out.println("TARGET FILE : "+file);
				// The proxy body was decoded as ISO-8859-1, which maps each byte to one char, so
				// encoding back with the same charset restores the original bytes before they are
				// written to the file.
				IoUtil.transfer(new ByteArrayInputStream(targetString.getBytes("ISO-8859-1")),new FileOutputStream(file));
				System.out.println("::::::::finish:::::::");
			}catch(FileNotFoundException e){
				System.out.println(" FileNotFoundException Exception : "+e);
				throw new RuntimeException("Exception downloading from " + url, e); 
			}catch(Exception e){
				System.out.println(" e Exception : "+e);
				throw new RuntimeException("Exception downloading from " + url, e); 
			}
		}else{
			System.out.println("::: Not Using Proxy Server ::::");	
			GetMethod method = new GetMethod(url);

			HttpClient httpClient = new HttpClient();
			if (userName != null && password != null) {
				HttpState state = new HttpState();
				// Credentials are scoped to this host and port, and they are sent only when both
				// the name and the password are set.
				state.setCredentials(new AuthScope(hostName,port),new UsernamePasswordCredentials(userName, password));
				method.setDoAuthentication(true);
				httpClient.setState(state);
			}
			try {
				int statusCode = httpClient.executeMethod(method);
				// Any status other than 200, including other 2xx codes, fails the download before
				// anything is written to the file.
				if (statusCode != HttpStatus.SC_OK) {
					throw new RuntimeException("HTTP status not OK received "+ statusCode + " expected 200");
				}
				IoUtil.transfer(method.getResponseBodyAsStream(),	new FileOutputStream(file));
			} catch (Exception e) {
				throw new RuntimeException("Exception downloading from " + url,e);
			} finally {
				// Runs on success and on failure, so the connection is released after every
				// attempt.
				method.releaseConnection();
			}
		}
	}

	public void uploadFile(File file, String remoteDir, String remoteName) {
		// Unlike downloadFile, remoteName is not part of the URL; it serves as both the multipart
		// part name and the uploaded file name.
		String url = protocol + "://" + hostName + ":" + port + "/" + remoteDir;
		log.info("Uploading file: " + file + " => " + url);
		MultipartPostMethod method = new MultipartPostMethod(url);

		HttpClient httpClient = new HttpClient();
		if (userName != null && password != null) {
			HttpState state =new HttpState();
			state.setCredentials(new AuthScope(hostName, port),	new UsernamePasswordCredentials(userName, password));
			method.setDoAuthentication(true);
			httpClient.setState(state);
		}
		try {
			 method.setRequestHeader("content-type", "multipart/form-data"); 
			 method.addParameter(remoteName, remoteName, file);
			 int statusCode = httpClient.executeMethod(method);
			 log.info("got response " + statusCode);
			 // Any status below 400 counts as success, which is looser than downloadFile's
			 // 200-only check.
			 if (statusCode >= 400) {
				 throw new RuntimeException("HTTP error status received " + statusCode);
			 }
		} 
		catch (Exception e) {
			throw new RuntimeException("Exception uploading to " + url, e);
		}
		finally {
			method.releaseConnection();
		}
	}

	public boolean checksumSupported() {
		return true;
	}

	public boolean directoryListingSupported() {
		return false;
	}

	/**
	 * Sends one HTTP/1.0 GET for the absolute URL to the proxy over a plain socket. It checks the
	 * status line for 200, skips the headers up to the first blank line and returns the rest as
	 * text. The reader, writer and socket are closed in finally whatever happens.
	 */
	private String getHttpResource (String target) {
		BufferedReader in = null;
		Writer         out = null;
		Socket		   s	= null;
		String respData = null;

		try {
			System.out.println("Requesting URL : '" + target +"' through proxy...");
			String proxy = getProperties(PROXY_HOST);
			String proxyCredentials =":";
			// A missing or non-numeric port property throws NumberFormatException, which none of
			// the catches below handle, so it reaches downloadFile unwrapped.
			int proxyPort = Integer.parseInt(getProperties(PROXY_PORT));
			System.out.println("PROXY : "+proxy);
			System.out.println("PORT : "+proxyPort);
			URL url = new URL(target);
			s = new Socket(proxy, proxyPort); 

			out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");

			// Request web-page with HTTP/1.0 protocol (not the HTTP/1.1)
			out.write("GET " + url.toExternalForm() + " HTTP/1.0\r\n");

			// Put Host-header
			out.write("Host: " + url.getHost() + "\r\n");

			// Send Proxy Authentication
			out.write("Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString(proxyCredentials.getBytes()) + "\r\n\r\n");
			// The request ends with the blank line written above, and flushing sends it all before
			// the response is read.
			out.flush();

			in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));

			//Look for "HTTP/1.0 200 OK"
			String line = in.readLine();
			System.out.println("STATUS : "+line);

			if (line == null)
				throw new IOException("Bad protocol");
			// The code is the three characters after the first space; for "HTTP/1.0 200 OK", start
			// is 8, so substring(9, 12) gives "200".
			int start = line.indexOf(' ');
			String code = line.substring(start + 1, start + 4);
			// A non-200 status is raised as FileNotFoundException, wrapped below and wrapped again
			// by downloadFile.
			if (!code.equals("200"))
				throw new FileNotFoundException(
						"Host reports error " + code);

			// skip rest of the headers before reading web page content
			while (line.length() != 0) {
				line = in.readLine();
			}
			// The reader now sits just past the blank line that ends the headers, so only the body
			// is read.
			respData = getAsString(in);
		} catch (MalformedURLException e) {
			System.out.println("Exception :: "+e);
			// Each catch prints the error and wraps it with the same message; the specific
			// exception type survives only as the cause.
			throw new RuntimeException("Exception while downloading file from : '"+" "+target+" '", e);
		} catch (UnknownHostException e) {
			System.out.println("Exception :: "+e);
			throw new RuntimeException("Exception while downloading file from : '"+" "+target+" '", e);
		} catch (UnsupportedEncodingException e) {
			System.out.println("Exception :: "+e);
			throw new RuntimeException("Exception while downloading file from : '"+" "+target+" '", e);
		} catch (FileNotFoundException e) {
			System.out.println("Exception :: "+e);
			throw new RuntimeException("Exception while downloading file from : '"+" "+target+" '", e);
		} catch (IOException e){
			System.out.println("Exception :: "+e);
			throw new RuntimeException("Exception while downloading file from : '"+" "+target+" '", e);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
				if (s != null) s.close();
			} catch (IOException ie) {}
		}
		return respData;
	}

	/**
	 * Reads the reader to end of stream in 8192-char chunks. An IOException during reading is
	 * rethrown unchecked, while an UnsupportedEncodingException is only printed, and the method
	 * then returns null.
	 */
	private String getAsString(BufferedReader in){
		String proxyResponse = null;
		try{
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[8192];
			int chars = -1;
			while ((chars = in.read(buffer)) != -1) {
				builder.append(buffer, 0, chars);
			}
			proxyResponse = builder.toString();

		} catch (UnsupportedEncodingException uee){
			System.out.println("::::UnsupportedEncodingException ::::::::");
			uee.printStackTrace();
		} catch (IOException ioe) {
			System.out.println("::::::ioexception::::::");
			ioe.printStackTrace();
			throw new RuntimeException("Exception reading the response through the proxy", ioe);
		}
		return proxyResponse;
	}

	// Retrieving property from properties file
	private String getProperties(String key) throws IOException {
		String value = "";
		try {
			// The resource is loaded again on every call with no caching, so one proxied download
			// reads it three times. A missing resource gives a null stream, and load then throws
			// NullPointerException, which this IOException catch does not handle.
			InputStream in = this.getClass().getClassLoader().getResourceAsStream(CONFIG_PROPERTIES_FILE);
			Properties properties = new Properties();
			properties.load(in);
			in.close();
			// Null when the key is absent; callers such as downloadFile and getHttpResource then
			// fail when they use the value.
			value = properties.getProperty(key);
		} catch (IOException e) {
			System.out.println("IOException :: "+e);
			throw e;
		}
		return value;
	}
}
