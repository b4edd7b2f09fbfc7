package unnamed;

/**
 * Grayscale: each pixel becomes its luminance (0.299 R + 0.587 G + 0.114 B). Alpha is kept.
 */
public class GrayscaleFilter {

    public int[] apply(int[] argb, int width, int height) {
        // argb must hold at least width * height pixels.
        int[] result = new int[width * height];
        for (int i = 0; i < result.length; i++) {
            int pixel = argb[i];
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int b = pixel & 0xFF;
            // The weights sum to 1000, so white stays 255. Pure red 255 gives 76.
            int gray = (r * 299 + g * 587 + b * 114) / 1000;
            result[i] = (pixel & 0xFF000000) | (gray << 16) | (gray << 8) | gray;
        }
        return result;
    }
}
