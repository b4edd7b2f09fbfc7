/*
 * Holds one album's photo list, name, cover path and a count.
 */
package unnamed;

import java.util.ArrayList;

public class Album
{
  public ArrayList<PhotoItem> photos;
  public String name;
  public String coverPath;
  public int count = 0;
}
