/*
 * Moves a view by dragging it, and shifts two companion handle views with it so all three keep
 * their offsets. Each down event records the finger's raw screen point and the three views'
 * starting FrameLayout margins. Each move adds the finger's delta to those starting margins. Every
 * event also goes to a GestureDetector that reports single and double taps to the
 * TextStickerListener. A move has to follow a down, because the start point and the cached layout
 * params only exist after one.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class DragTouchListener
        implements View.OnTouchListener {

    /**
     * Shifted with the dragged view; TextStickerView passes its right (resize) handle here and its
     * left handle as mirrorView.
     */
    private View handleView;
    private View mirrorView;
    TextStickerListener listener;
    GestureDetector gestureDetector;
    /**
     * Raw screen coordinates, so the delta does not change as the dragged view moves under the
     * finger, which it would with coordinates relative to the view.
     */
    StickerPoint touchDownPoint;
    /**
     * Fetched on the first down and reused on later ones; margins are written into these same
     * objects and then set back on the views.
     */
    FrameLayout.LayoutParams viewParams;
    FrameLayout.LayoutParams handleParams;
    FrameLayout.LayoutParams mirrorParams;
    int initialViewLeft;
    int initialHandleLeft;
    int initialMirrorLeft;
    int initialViewTop;
    int initialHandleTop;
    int initialMirrorTop;

    DragTouchListener(Context context, TextStickerListener listener, View handleView, View mirrorView) {
        this.handleView = handleView;
        this.mirrorView = mirrorView;
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new TapGestureListener());
    }

    /**
     * Truncates the raw float coordinates to ints.
     */
    private StickerPoint rawPoint(MotionEvent event) {
        return new StickerPoint((int) event.getRawX(), (int) event.getRawY());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event goes to the detector first, so taps are recognized while this listener also
        // handles the drag.
        this.gestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                StickerPoint point = rawPoint(event);
                // For example, a down at (300,400) and a move to (320,390) give dx 20 and dy -10,
                // so margins of (100,100) become (120,90); both handles shift by the same amounts.
                float dx = point.x - this.touchDownPoint.x;
                float dy = point.y - this.touchDownPoint.y;
                this.viewParams.leftMargin = (int) (this.initialViewLeft + dx);
                this.viewParams.topMargin = (int) (this.initialViewTop + dy);
                view.setLayoutParams(this.viewParams);
                this.handleParams.leftMargin = ((int) (this.initialHandleLeft + dx));
                this.handleParams.topMargin = ((int) (this.initialHandleTop + dy));
                this.handleView.setLayoutParams(this.handleParams);
                this.mirrorParams.leftMargin = ((int) (dx + this.initialMirrorLeft));
                this.mirrorParams.topMargin = ((int) (dy + this.initialMirrorTop));
                this.mirrorView.setLayoutParams(this.mirrorParams);
                break;
            case MotionEvent.ACTION_DOWN:
                // Reports the touched view on every down, before any layout params are read.
                this.listener.onTapListener(view);
                if (this.viewParams == null) {
                    this.viewParams = ((FrameLayout.LayoutParams) view.getLayoutParams());
                }
                if (this.handleParams == null) {
                    this.handleParams = ((FrameLayout.LayoutParams) this.handleView.getLayoutParams());
                }
                if (this.mirrorParams == null) {
                    this.mirrorParams = ((FrameLayout.LayoutParams) this.mirrorView.getLayoutParams());
                }
                // Starting margins are snapshotted here so each move offsets from the drag's
                // start, not from the previous move.
                this.touchDownPoint = rawPoint(event);
                this.initialViewLeft = this.viewParams.leftMargin;
                this.initialViewTop = this.viewParams.topMargin;
                this.initialHandleLeft = this.handleParams.leftMargin;
                this.initialHandleTop = this.handleParams.topMargin;
                this.initialMirrorLeft = this.mirrorParams.leftMargin;
                this.initialMirrorTop = this.mirrorParams.topMargin;
                break;
            // Nothing to reset on up; the next down snapshots new starting values.
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returns false so the view's own onTouchEvent also runs. The text view is clickable, so
        // it still claims the gesture and later moves keep arriving here.
        return false;
    }

    /**
     * onSingleTapConfirmed fires only once the double-tap timeout passes with no second tap, so a
     * double tap reports only onDoubleTap.
     */
    class TapGestureListener
            extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            DragTouchListener.this.listener.onDoubleTap();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            DragTouchListener.this.listener.onSingleTap();
            return true;
        }
    }
}
