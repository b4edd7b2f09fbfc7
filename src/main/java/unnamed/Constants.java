package unnamed;

/**
 * Server root for themes and online music, ending with "/". Set with the system property
 * moviemaker.server, so a run can point it at a server on this machine.
 */
public class Constants
{
    /**
     * Read once when the class loads. Setting the property later has no effect on this value.
     */
    public static String DOMAIN_URL = System.getProperty("moviemaker.server", "http://127.0.0.1:8080/");
}
