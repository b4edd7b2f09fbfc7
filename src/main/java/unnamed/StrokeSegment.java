package unnamed;

import android.graphics.Path;

/**
 * One finger-drawn stroke of DrawingView: its path with the colour and width it was drawn with.
 */
public class StrokeSegment {
    /**
     * Each stroke keeps its own colour and width, so later brush changes do not touch it.
     */
    public Path path;
    public int color;
    public float width;

    public StrokeSegment(Path path, int color, float width) {
        this.path = path;
        this.color = color;
        this.width = width;
    }
}
