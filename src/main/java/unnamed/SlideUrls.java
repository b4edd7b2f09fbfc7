package unnamed;

/**
 * Holds the prefix of the first slide's URL in ImagePagerActivity. The code does not show its
 * value, so it is left empty.
 */
public class SlideUrls
{
    /**
     * Static and mutable, so every reader sees whatever value was assigned last.
     */
    public static String firstSlidePrefix = "";
}
