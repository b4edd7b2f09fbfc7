/*
 * Media entry with a uri, width, height, a boxed position, and selected defaulting to -1.
 */
package unnamed;

import android.net.Uri;

public class VideoItem
{
    public Uri uri;
    public int width;
    public int height;
    public Integer position;
    public int selected = -1;
}
