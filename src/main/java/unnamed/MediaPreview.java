package unnamed;

import android.net.Uri;

/**
 * Media reference carrying its uri, duration and pixel dimensions.
 */
public class MediaPreview
{
    public Uri uri;
    public int duration;
    public int width;
    public int height;
}
