package unnamed;

/**
 * One channel's tone curve: control points (inputs[i], outputs[i]) on a 0..1 scale, inputs
 * ascending.
 */
public class ToneCurve {
    public float[] inputs;
    public float[] outputs;

    /**
     * Maps every 0..255 level through the curve, interpolating linearly between control points;
     * levels outside the first and last input keep the end outputs.
     */
    int[] makeTable() {
        int[] table = new int[256];
        int knot = 0;
        for (int level = 0; level < 256; level++) {
            float x = level / 255.0F;
            // Levels only rise, so knot only moves forward and the table takes one pass. Stopping
            // at length - 2 keeps knot + 1 in range.
            while (knot < inputs.length - 2 && x > inputs[knot + 1]) {
                knot++;
            }
            float y;
            if (x <= inputs[0]) {
                y = outputs[0];
            } else if (x >= inputs[inputs.length - 1]) {
                y = outputs[outputs.length - 1];
            } else {
                float span = inputs[knot + 1] - inputs[knot];
                // Two equal inputs would divide by zero. In that case t = 0 takes the left output.
                float t = span == 0.0F ? 0.0F : (x - inputs[knot]) / span;
                y = outputs[knot] + t * (outputs[knot + 1] - outputs[knot]);
            }
            // Output 0.5 gives 128. Outputs outside 0..1 clip to 0 or 255.
            table[level] = Math.max(0, Math.min(255, Math.round(y * 255.0F)));
        }
        return table;
    }
}
