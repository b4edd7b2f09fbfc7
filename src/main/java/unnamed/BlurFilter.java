package unnamed;

/**
 * Box blur: each pixel becomes the mean of the (2 * radius + 1) square around it, done as a
 * horizontal pass then a vertical pass, with edge pixels repeated beyond the borders. All four
 * channels are averaged.
 */
public class BlurFilter {
    /**
     * The default radius 2 gives a 5 x 5 box.
     */
    private int radius = 2;

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int[] apply(int[] argb, int width, int height) {
        int[] horizontal = new int[width * height];
        for (int y = 0; y < height; y++) {
            blurLine(argb, horizontal, y * width, 1, width);
        }
        int[] result = new int[width * height];
        for (int x = 0; x < width; x++) {
            // Columns start at x and step by width. This pass reads the horizontal result, so the
            // two passes make a square box.
            blurLine(horizontal, result, x, width, height);
        }
        return result;
    }

    /**
     * Blurs one row or column of length pixels that starts at start and steps by stride.
     */
    private void blurLine(int[] in, int[] out, int start, int stride, int length) {
        int size = 2 * radius + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int k = -radius; k <= radius; k++) {
            // Fills the window for pixel 0. Clamping repeats the edge pixel: with radius 2 the sum
            // is p0 + p0 + p0 + p1 + p2.
            int pixel = in[start + clamp(k, length) * stride];
            // Uses >>> so alpha stays 0 to 255; >> would sign-extend and go negative for alpha
            // above 127.
            a += pixel >>> 24;
            r += (pixel >> 16) & 0xFF;
            g += (pixel >> 8) & 0xFF;
            b += pixel & 0xFF;
        }
        for (int i = 0; i < length; i++) {
            // Integer division truncates. Each sum stays within 255 * size, so each channel fits
            // in 8 bits.
            out[start + i * stride] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
            // Slides the window for pixel i + 1: index i - radius leaves and index i + radius + 1
            // enters.
            int leaving = in[start + clamp(i - radius, length) * stride];
            int entering = in[start + clamp(i + radius + 1, length) * stride];
            a += (entering >>> 24) - (leaving >>> 24);
            r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
            g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
            b += (entering & 0xFF) - (leaving & 0xFF);
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
