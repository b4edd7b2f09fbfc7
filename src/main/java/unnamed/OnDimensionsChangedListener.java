package unnamed;

/**
 * Told by DraggableGridView when a tile has been dragged from one place to another.
 */
public interface OnDimensionsChangedListener {
    void onDimensionsChanged(int oldIndex, int newIndex);
}
