package unnamed;

import android.net.Uri;

/**
 * Media file holding its uri, name, path and dimensions.
 */
public class MediaFile
{
    public Uri uri;
    public String name;
    public String path;
    public int width;
    public int height;
    public int selectedCount;
}
