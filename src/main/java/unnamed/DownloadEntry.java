/*
 * Holds one downloaded file's local path, its title, and its selection order, which stays -1 until
 * set.
 */
package unnamed;

public class DownloadEntry
{
  public int order = -1;
  public String title;
  public String filePath;
}
