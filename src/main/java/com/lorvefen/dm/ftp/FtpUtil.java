/*
 * Moves files to and from an FTP server and lists a remote directory, using the ftp4che library.
 * An instance holds only connection settings. Each call to uploadFile, downloadFile or listFiles
 * opens a fresh connection through getConnection, connects, does one operation and disconnects. On
 * failure each of them also disconnects before rethrowing as RuntimeException. Instances come from
 * getInstance, either with explicit settings, where the port defaults to 21, or from a
 * RemoteDestination.
 */
package com.lorvefen.dm.ftp;

import com.lorvefen.dm.DirectoryLister;
import com.lorvefen.dm.ProtocolHandler;
import com.lorvefen.dm.RemoteDestination;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.ftp4che.FTPConnection;
import org.ftp4che.FTPConnectionFactory;
import org.ftp4che.exception.ConfigurationException;
import org.ftp4che.util.ftpfile.FTPFile;

public class FtpUtil implements ProtocolHandler, DirectoryLister {
	
	Logger log = Logger.getLogger(FtpUtil.class);
	
	private String hostName;
	
	private int port = 21;
	
	private String userName;
	
	private String password;

	private FtpUtil(String hostName, int port, String userName, String password){
		this.hostName = hostName;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}
	
	public FtpUtil(String hostName, String userName, String password){
		this(hostName, 21, userName, password);
	}
	
	public static FtpUtil getInstance(String hostName, int port, String userName, String password){
		return new FtpUtil(hostName, port, userName, password);
	}
	
	public static FtpUtil getInstance (RemoteDestination destination){
		FtpUtil util;
		// Without auth info, the user name and password are passed to the factory as empty
		// strings, not null.
		if(destination.getAuthInfo() == null){
			util = new FtpUtil(destination.getHostName(), destination.getPort(), "", "");
		}else{
			util = new FtpUtil(destination.getHostName(), destination.getPort(), destination.getAuthInfo().getUserName(),destination.getAuthInfo().getPassword());
		}
		return util;
	}
	
	public static FtpUtil getInstance(String hostName, String userName, String password){
		return getInstance(hostName, 21, userName, password);
	}
	
	/**
	 * Returns a new connection object on each call; uploadFile, downloadFile and listFiles each
	 * call connect() on it before use.
	 */
	private FTPConnection getConnection () throws ConfigurationException {
		return FTPConnectionFactory.getInstance(hostName, port, userName, password);
	}
	
	public void uploadFile(File file, String remoteDir, String remoteName) {
		log.info("Uploading file: "+file+" => "+remoteDir+File.separator+remoteName);
		FTPConnection fconn = null;
		try{
			fconn = getConnection();
			fconn.connect();
			// The remote target is the pair (remoteDir, remoteName); the log line joins them with
			// the local separator only for display.
			fconn.uploadFile(new FTPFile(file), new FTPFile(remoteDir,remoteName));
			fconn.disconnect();
		}catch(Exception e){
			// Disconnect errors are swallowed here so that the original exception, not a cleanup
			// error, reaches the caller.
			try{ if(fconn != null) fconn.disconnect(); }catch(Exception de){}
			throw new RuntimeException("Exception uploading file: "+file+" => "+remoteDir+File.separator+remoteName+"["+e.getMessage()+"]", e);
		}
	}
	
	public void downloadFile (String remoteDir, String remoteName, File file) {
		log.info("Downloading file: "+remoteDir+File.separator+remoteName+" => "+file);
		FTPConnection fconn = null;
		try{
			fconn = getConnection();
			fconn.connect();
			fconn.downloadFile(new FTPFile(remoteDir, remoteName),new FTPFile(file));
			fconn.disconnect();
		}catch(Exception e){
			try{ if(fconn != null) fconn.disconnect(); }catch(Exception de){}
			throw new RuntimeException("Exception downloading file: "+remoteDir+File.separator+remoteName+" => "+file+"["+e.getMessage()+"]", e);
		}
	}

	public boolean checksumSupported() {
		return true;
	}

	public boolean directoryListingSupported() {
		return true;
	}

	public List<File> listFiles(String remoteDir, FileFilter filter) {
		List<File> files = new ArrayList<File>();
		log.info("Listing files: "+remoteDir+File.separator);
		FTPConnection fconn = null;
		try{
			fconn = getConnection();
			fconn.connect();
			// Each entry is turned into a java.io.File through getFile() and tested against the
			// filter, which is called twice per entry and must not be null. Only accepted entries
			// are kept.
			Collection<FTPFile> ftpfiles = fconn.getDirectoryListing(remoteDir);
			for(FTPFile file : ftpfiles){
				System.out.println(file +" accept : "+filter.accept(file.getFile()));
				if(filter.accept(file.getFile())){
					files.add(file.getFile());					
				}
			}
			fconn.disconnect();
		}catch(Exception e){
			try{ if(fconn != null) fconn.disconnect(); }catch(Exception de){}
			throw new RuntimeException("Exception listing directory: "+remoteDir+File.separator+"["+e.getMessage()+"]", e);
		}
		// The list is empty, not null, when no entry passes the filter.
		return files;
	}
}
