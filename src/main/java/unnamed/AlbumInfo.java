package unnamed;

import java.util.ArrayList;

/**
 * One Facebook album: its id, name, the photos loaded from it and how many of them are picked.
 */
public class AlbumInfo
{
    public String id;
    public String name;
    /**
     * Number of photos picked from this album, not how many it holds.
     */
    public int count;
    public ArrayList<PhotoItem> photos;
}
