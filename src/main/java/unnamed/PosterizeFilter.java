package unnamed;

/**
 * Posterize: each colour channel is reduced to "strength" evenly spaced levels (5 gives 0, 64,
 * 128, 191 and 255). Alpha is kept.
 */
public class PosterizeFilter {
    private float strength = 2.0F;

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public int[] apply(int[] argb, int width, int height) {
        // Values below 2 become 2 and fractions are cut, so 3.9 gives 3 levels.
        int levels = Math.max(2, (int) strength);
        int[] table = new int[256];
        for (int level = 0; level < 256; level++) {
            // With 5 levels, input 100 gives step 2 (from 1.57), which maps to 128 (from 127.5).
            int step = Math.round(level * (levels - 1) / 255.0F);
            table[level] = Math.round(step * 255.0F / (levels - 1));
        }
        return ToneCurveSet.applyTables(argb, width, height, table, table, table);
    }
}
