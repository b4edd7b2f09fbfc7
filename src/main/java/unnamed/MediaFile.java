package unnamed;

import android.net.Uri;

/**
 * One row of a photo source list: its cover uri, bucket id, title, width, the cover's media id
 * and the number of photos picked in it.
 */
public class MediaFile
{
    public Uri uri;
    public String bucketId;
    public String title;
    public int width;
    public int imageId;
    public int selectedCount;
}
