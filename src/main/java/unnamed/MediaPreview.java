package unnamed;

import android.net.Uri;

/**
 * Photo of the orientation-filtered grid: its uri, its place in the album, its media id and its
 * pick number (-1 when it is not picked).
 */
public class MediaPreview
{
    public Uri uri;
    public int albumPosition;
    public int position;
    public int selected;
}
