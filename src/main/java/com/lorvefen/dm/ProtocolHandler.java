/*
 * Moves files between a local File and a remote path prefix and name, and reports capability
 * flags.
 */
package com.lorvefen.dm;

import java.io.File;

public interface ProtocolHandler {

	public void uploadFile(File from, String pathPrefix, String fileName);

	public void downloadFile(String pathPrefix, String fileName, File to);

    public boolean checksumSupported();
    public boolean directoryListingSupported();
}
