package unnamed;

import java.util.ArrayList;

/**
 * Named group of videos together with its count.
 */
public class VideoFolder
{
    public String name;
    public int count;
    public ArrayList<VideoItem> videos;
}
