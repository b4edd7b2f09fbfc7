package unnamed;

import android.graphics.Bitmap;

/**
 * Pixel access for the filters.
 */
public class BitmapUtils {

    /**
     * Returns the bitmap's pixels as ARGB ints, row by row (width * height entries).
     */
    public static int[] getPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Stride equals width, so row y starts at y * width. E.g. a 4 x 3 bitmap gives 12 entries.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
