/*
 * Holds one Dropbox listing entry: its display name, thumbnail bitmap, remote path, and whether it
 * is a folder.
 */
package unnamed;

import android.graphics.Bitmap;

public class DropboxEntryItem
{
  String name;
  Bitmap thumbnail;
  String path;
  boolean isFolder;
  int position = -1;

  public DropboxEntryItem(String name, Bitmap thumbnail, String path, boolean isFolder)
  {
    this.name = name;
    this.thumbnail = thumbnail;
    this.path = path;
    this.isFolder = isFolder;
  }
}
