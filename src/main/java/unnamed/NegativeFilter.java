package unnamed;

/**
 * Negative: each colour channel is inverted (255 - value). Alpha is kept.
 */
public class NegativeFilter {

    public int[] apply(int[] argb, int width, int height) {
        int[] result = new int[width * height];
        for (int i = 0; i < result.length; i++) {
            // XOR flips only the 24 colour bits and leaves the alpha byte as it is.
            result[i] = argb[i] ^ 0x00FFFFFF;
        }
        return result;
    }
}
