/*
 * Name, file path and content uri of one video found by VideoListFragment.
 */
package unnamed;

import android.net.Uri;

public class VideoRecord {

    public String name;
    public String path;
    public Uri uri;

    public VideoRecord(String name, String path, Uri uri) {
        this.name = name;
        this.path = path;
        this.uri = uri;
    }
}
