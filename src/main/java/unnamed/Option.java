package unnamed;

/**
 * Titled option that is disabled by default.
 */
public class Option
{
    public String title;
    public String description;
    public boolean enabled = false;
}
