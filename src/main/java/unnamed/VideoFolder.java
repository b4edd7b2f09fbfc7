package unnamed;

import java.util.ArrayList;

/**
 * One gallery bucket: its bucket id, the number of its photos picked and its photos.
 */
public class VideoFolder
{
    public String bucketId;
    public int count;
    public ArrayList<VideoItem> videos;
}
