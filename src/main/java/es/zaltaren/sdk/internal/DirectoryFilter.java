/*
 * Filename filter that accepts only entries that are directories; its constructor argument is
 * ignored.
 */
package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FilenameFilter;

public class DirectoryFilter implements FilenameFilter {
  public DirectoryFilter(DiskRepository lister) {
  }

  @Override
  public boolean accept(File dir, String name) {
    return new File(dir, name).isDirectory();
  }
}
