/*
 * Produces a new pixel array of width × height entries in which each pixel's red, green and blue
 * are replaced by weighted sums of all three channels.
 */
package unnamed;

/**
 * Sepia tone with the usual sepia matrix, clamped to 255. Alpha is kept.
 */
public class SepiaFilter {

    public int[] apply(int[] argb, int width, int height) {
        int[] result = new int[width * height];
        for (int i = 0; i < result.length; i++) {
            int pixel = argb[i];
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int b = pixel & 0xFF;
            // All the weights are positive, so a sum can only overflow above 255 and never fall
            // below 0. The cast to int truncates the fraction instead of rounding it.
            int sr = Math.min(255, (int) (0.393F * r + 0.769F * g + 0.189F * b));
            int sg = Math.min(255, (int) (0.349F * r + 0.686F * g + 0.168F * b));
            int sb = Math.min(255, (int) (0.272F * r + 0.534F * g + 0.131F * b));
            result[i] = (pixel & 0xFF000000) | (sr << 16) | (sg << 8) | sb;
        }
        return result;
    }
}
