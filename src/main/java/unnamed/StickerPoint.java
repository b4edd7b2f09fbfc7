package unnamed;

/**
 * A plain 2-D point used by the text sticker and its touch listeners.
 */
public class StickerPoint {
    /**
     * Fields are public and mutable, so a point can be moved in place.
     */
    public float x;
    public float y;

    public StickerPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
