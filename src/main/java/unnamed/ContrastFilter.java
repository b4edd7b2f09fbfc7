package unnamed;

/**
 * Contrast: each colour channel is scaled by the strength around mid gray (128), so 1.0 leaves
 * the image unchanged and 1.5 gives 50% more contrast. Alpha is kept.
 */
public class ContrastFilter {
    private float strength = 1.0F;

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public int[] apply(int[] argb, int width, int height) {
        int[] table = new int[256];
        for (int level = 0; level < 256; level++) {
            // With strength 1.5, level 200 gives 236. Level 10 gives -49, which is clamped to 0
            // below.
            int value = Math.round((level - 128) * strength + 128);
            table[level] = Math.max(0, Math.min(255, value));
        }
        return ToneCurveSet.applyTables(argb, width, height, table, table, table);
    }
}
