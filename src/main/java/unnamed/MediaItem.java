package unnamed;

/**
 * Holds a media entry's path, creation time, thumbnail and nested photo count.
 */
public class MediaItem {
    public String path;
    public String createdTime;
    public String thumbPath;
    public int photoCount = 0;

    public int getPhotoCount() {
        return photoCount;
    }

}
