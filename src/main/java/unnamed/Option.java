package unnamed;

/**
 * A theme listed by ThemePanel: its title, the URI of its thumbnail, and whether it still has to be
 * downloaded (false by default).
 */
public class Option
{
    public String title;
    public String thumbnailUri;
    public boolean needsDownload = false;
}
