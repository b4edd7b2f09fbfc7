package unnamed;

/**
 * Audio file types the device music list offers: MP3 only, the one type VideoMakerActivity can put into the video.
 */
public class AudioFormat
{
    private static final String[] SUPPORTED_EXTENSIONS = {"mp3"};

    public static String[] getSupportedExtensions() {
        // Returns the shared array itself; a caller that changes it changes it for every caller.
        return SUPPORTED_EXTENSIONS;
    }
}
