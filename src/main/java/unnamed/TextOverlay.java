package unnamed;

import android.widget.FrameLayout;

/**
 * One stored text sticker: where it sits, how it is turned, and what it shows.
 */
public class TextOverlay {
    /**
     * The sticker's size and margins, kept as FrameLayout layout parameters.
     */
    public FrameLayout.LayoutParams layoutParams;
    public float rotation;
    /**
     * The text colour (ARGB).
     */
    public int textColor;
    public String text;
    /**
     * Asset path of the font; "" means the default typeface.
     */
    public String fontPath = "";
}
