package com.zallalix.moviemaker.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import unnamed.OnRearrangeListener;

/**
 * A grid of square tiles, COLUMNS to a row, in child order. Long-pressing a tile picks it up; it
 * follows the finger while the other tiles make room at the place under the finger, and lifting
 * the finger drops it there. On a drop to another place the listener hears
 * onRearrange(oldIndex, newIndex) while the children are still in the old order, and then
 * the child is moved to newIndex.
 * The grid only handles touches that no tile consumed, so a tile's own touch handling (e.g. hot
 * corners) keeps working. When the rows are taller than the grid, dragging a finger without the
 * long press scrolls them.
 */
public class DraggableGridView extends ViewGroup {

    static final int COLUMNS = 3;

    private OnRearrangeListener onRearrangeListener;
    private int gap;
    private int tileSize;
    // Height of all rows; more than the view's height means the grid scrolls.
    private int contentHeight;
    private boolean scrolling;
    private int touchSlop;
    /**
     * Index of the tile being dragged, -1 when none.
     */
    private int draggedIndex = -1;
    /**
     * Where the dragged tile would land if dropped now.
     */
    private int targetIndex = -1;
    private float downX;
    private float downY;
    // Touch positions are in content coordinates (scroll included), like the tiles' bounds.
    private float lastX;
    private float lastY;
    private float lastViewY;
    // Finger position inside the dragged tile, kept while it moves.
    private float grabX;
    private float grabY;

    /**
     * Posted on ACTION_DOWN with the long-press timeout. Moving past the touch slop, lifting or
     * cancelling removes it first, so it runs only for a held press.
     */
    private final Runnable startDrag = new Runnable() {
        public void run() {
            int index = childIndexAt(downX, downY);
            // A press on a gap between tiles starts no drag.
            if (index < 0) {
                return;
            }
            View child = getChildAt(index);
            draggedIndex = index;
            targetIndex = index;
            grabX = downX - child.getLeft();
            grabY = downY - child.getTop();
            child.setScaleX(1.1F);
            child.setScaleY(1.1F);
            child.setAlpha(0.8F);
            // Keeps an enclosing scroll container from taking over the gesture during the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            requestLayout();
            invalidate();
        }
    };

    public DraggableGridView(Context context) {
        super(context);
        init();
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 4 dp, e.g. 12 px at density 3.
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The dragged tile is drawn last, on top, without changing the child order.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        this.onRearrangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1080 with gap 12 gives (1080 - 48) / 3 = 344.
        tileSize = Math.max(0, (width - gap * (COLUMNS + 1)) / COLUMNS);
        // Rounded up, e.g. 7 children give 3 rows.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int tileSpec = MeasureSpec.makeMeasureSpec(tileSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(tileSpec, tileSpec);
        }
        // For example, 3 rows of 344 with gap 12 give 12 + 3 x 356 = 1080.
        contentHeight = gap + rows * (tileSize + gap);
        // With an AT_MOST limit the view is capped there, and the remaining rows are reached by
        // scrolling.
        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Keeps the scroll within the rows, e.g. after tiles were removed.
        scrollTo(0, Math.max(0, Math.min(getScrollY(), contentHeight - (b - t))));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left;
            int top;
            if (i == draggedIndex) {
                // The dragged tile sits under the finger, keeping the offset at which it was
                // grabbed.
                left = (int) (lastX - grabX);
                top = (int) (lastY - grabY);
            } else {
                int slot = slotOf(i);
                left = gap + (slot % COLUMNS) * (tileSize + gap);
                top = gap + (slot / COLUMNS) * (tileSize + gap);
            }
            child.layout(left, top, left + tileSize, top + tileSize);
        }
    }

    // The place child i is shown at: while dragging, the tiles between the dragged tile and its
    // target move one place towards the dragged tile's old place.
    private int slotOf(int i) {
        if (draggedIndex >= 0) {
            // For example, dragging tile 1 to target 4 shows children 2, 3 and 4 at places 1, 2
            // and 3.
            if (draggedIndex < targetIndex && i > draggedIndex && i <= targetIndex) {
                return i - 1;
            }
            if (targetIndex < draggedIndex && i >= targetIndex && i < draggedIndex) {
                return i + 1;
            }
        }
        return i;
    }

    // The place under (x, y), limited to the existing places.
    private int slotAt(float x, float y) {
        // Columns are clamped to 0..COLUMNS-1 and rows to 0 or more; a point past the last tile
        // gives the last index.
        int column = Math.max(0, Math.min(COLUMNS - 1, (int) ((x - gap) / (tileSize + gap))));
        int row = Math.max(0, (int) ((y - gap) / (tileSize + gap)));
        return Math.min(getChildCount() - 1, row * COLUMNS + column);
    }

    private int childIndexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // For example, with 5 children and tile 1 dragged, the order is 0, 2, 3, 4, 1.
        if (draggedIndex < 0 || draggedIndex >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return draggedIndex;
        }
        return i >= draggedIndex ? i + 1 : i;
    }

    /**
     * Reached only for touches that no tile consumed on ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Adding the scroll gives content coordinates, the same space as the tiles'
                // bounds.
                downY = event.getY() + getScrollY();
                lastX = downX;
                lastY = downY;
                lastViewY = event.getY();
                scrolling = false;
                removeCallbacks(startDrag);
                // A start left over from an earlier press is removed, so only one is ever pending.
                postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrolling) {
                    int maxScroll = Math.max(0, contentHeight - getHeight());
                    // Moving the finger up raises scrollY, which shows lower rows.
                    int scrollY = (int) (getScrollY() + lastViewY - event.getY());
                    scrollTo(0, Math.max(0, Math.min(maxScroll, scrollY)));
                }
                lastViewY = event.getY();
                lastX = event.getX();
                lastY = event.getY() + getScrollY();
                if (draggedIndex >= 0) {
                    targetIndex = slotAt(lastX, lastY);
                    requestLayout();
                } else if (!scrolling && (Math.abs(lastX - downX) > touchSlop || Math.abs(lastY - downY) > touchSlop)) {
                    removeCallbacks(startDrag);
                    scrolling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(startDrag);
                if (draggedIndex >= 0) {
                    drop(targetIndex);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (draggedIndex >= 0) {
                    // A cancelled drag puts the tile back in its old place without telling the
                    // listener.
                    drop(draggedIndex);
                }
                break;
        }
        // True, so the rest of the gesture keeps coming here.
        return true;
    }

    private void drop(int newIndex) {
        int oldIndex = draggedIndex;
        View child = getChildAt(oldIndex);
        child.setScaleX(1.0F);
        child.setScaleY(1.0F);
        child.setAlpha(1.0F);
        draggedIndex = -1;
        targetIndex = -1;
        if (newIndex != oldIndex) {
            // A listener must be set before a drag can end at a new place.
            onRearrangeListener.onRearrange(oldIndex, newIndex);
            // Moves the child in place without removing it from the view tree.
            detachViewFromParent(oldIndex);
            attachViewToParent(child, newIndex, child.getLayoutParams());
        }
        requestLayout();
        invalidate();
    }
}
