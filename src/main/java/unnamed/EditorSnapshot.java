package unnamed;

import android.graphics.Matrix;

import java.util.ArrayList;

/**
 * The edits of one photo, one per frame in AppState.editStates.
 */
public class EditorSnapshot {
    /**
     * Image placement on the canvas; null until the photo has been placed.
     */
    public Matrix matrix;
    /**
     * Finger-drawn strokes; null when none were applied.
     */
    public ArrayList<StrokeSegment> strokes;
    /**
     * Brightness offset, 0..100 (0 = unchanged).
     */
    public int brightness;
    /**
     * Contrast, 0..100, applied in steps of 20.
     */
    public int contrast;
    /**
     * Saturation on a 256 scale (256 = unchanged).
     */
    public int saturation = 256;
    /**
     * Text stickers; null when none were committed.
     */
    public ArrayList<TextOverlay> textItems;
}
