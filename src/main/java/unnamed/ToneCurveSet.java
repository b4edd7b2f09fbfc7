package unnamed;

/**
 * Applies three tone curves to an image: the first to red, the second to green, the third to
 * blue. Alpha is kept.
 */
public class ToneCurveSet {
    private ToneCurve[] curves;

    public void setCurves(ToneCurve[] curves) {
        this.curves = curves;
    }

    public int[] apply(int[] argb, int width, int height) {
        // Needs at least three curves. The tables are rebuilt on every call.
        return applyTables(argb, width, height, curves[0].makeTable(), curves[1].makeTable(), curves[2].makeTable());
    }

    /** Maps each colour channel through its 256-entry table. Alpha is kept. */
    static int[] applyTables(int[] argb, int width, int height, int[] red, int[] green, int[] blue) {
        // Sized from width * height, so argb must hold at least that many pixels. The input array
        // is not written.
        int[] result = new int[width * height];
        for (int i = 0; i < result.length; i++) {
            int pixel = argb[i];
            // For pixel 0x80FF0000, alpha stays 0x80 and red becomes red[255].
            result[i] = (pixel & 0xFF000000)
                    | (red[(pixel >> 16) & 0xFF] << 16)
                    | (green[(pixel >> 8) & 0xFF] << 8)
                    | blue[pixel & 0xFF];
        }
        return result;
    }
}
