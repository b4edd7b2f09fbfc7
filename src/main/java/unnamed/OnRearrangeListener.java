package unnamed;

/**
 * Told by DraggableGridView when a tile has been dragged from one place to another.
 */
public interface OnRearrangeListener {
    /**
     * oldIndex is where the dragged tile started; newIndex is where it was dropped.
     */
    void onRearrange(int oldIndex, int newIndex);
}
