package unnamed;

/**
 * Holds a media entry's path, name, thumbnail and list position.
 */
public class MediaItem {
    public String path;
    public String name;
    public String thumbPath;
    public int position = 0;

    public int getPosition() {
        return position;
    }

}
