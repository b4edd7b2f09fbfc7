package unnamed;

/**
 * Audio file types the device music list offers.
 */
public class AudioFormat
{
    private static final String[] SUPPORTED_EXTENSIONS = {"mp3", "wav", "m4a", "aac", "ogg", "amr", "3gp"};

    public static String[] getSupportedExtensions() {
        return SUPPORTED_EXTENSIONS;
    }
}
