/*
 * Lists the files under a path prefix that the given filter accepts.
 */
package com.lorvefen.dm;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public interface DirectoryLister {
    public List<File> listFiles(String pathPrefix, FileFilter filter);
}
