/*
 * Turns a drag on a corner handle into scaling and rotation of a frame view about its center, and
 * moves the handle and a mirror handle onto the rotated corners. A down event snapshots the
 * frame's size, margins and rotation, the handle's params and the frame's center. Each later move
 * compares the finger's vector from that center with the vector at the down. The ratio of their
 * lengths scales the frame around its fixed center, and the angle between them is added to the
 * starting rotation. Moves only work after a down, because every snapshot is taken there.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class ResizeRotateTouchListener
        implements View.OnTouchListener {

    private View frameView;
    private View mirrorView;
    /**
     * Taken at down from the frame's laid-out bounds and kept for the whole gesture; the margins
     * are adjusted symmetrically on each move, so the center stays where it was.
     */
    private StickerPoint centerPoint;
    private FrameLayout.LayoutParams frameParams;
    private FrameLayout.LayoutParams handleParams;
    private FrameLayout.LayoutParams mirrorParams;
    StickerPoint touchDownPoint;
    double lastAngle;
    int initialWidth;
    int initialHeight;
    int initialLeftMargin;
    int initialTopMargin;
    int initialRotation;
    int initialHandleLeft;
    int initialHandleTop;
    int initialHandleWidth;
    int initialHandleHeight;
    /**
     * -1 marks that no position has been recorded; a down replaces it with the real raw position.
     */
    float lastRawX = -1.0F;
    float lastRawY = -1.0F;

    public ResizeRotateTouchListener(View frameView, View mirrorView) {
        this.frameView = frameView;
        this.mirrorView = mirrorView;
    }

    /**
     * Truncates to two decimals: sqrt(2) = 1.41421 becomes 141 after *100, then 1.41.
     */
    private float distance(StickerPoint first, StickerPoint second) {
        return (float) ((int) (100.0D * Math.sqrt((first.x - second.x) * (first.x - second.x)
                + (first.y - second.y) * (first.y - second.y)))) / 100.0F;
    }

    /**
     * event.getX/getY are relative to the handle view, so adding the handle's margins gives a
     * point in the parent layout's coordinates, the same space as the center.
     */
    private StickerPoint touchPoint(FrameLayout.LayoutParams params, MotionEvent event) {
        return new StickerPoint(params.leftMargin + (int) event.getX(), params.topMargin + (int) event.getY());
    }

    // Rotates point around center by the given angle in degrees.
    private StickerPoint rotatePoint(StickerPoint center, StickerPoint point, float degrees) {
        float radius = this.distance(center, point);
        double radians = degrees * 3.14159265359D / 180.0D;
        float rotatedX =
                (float) ((int) (center.x + radius * Math.cos(Math.acos((point.x - center.x) / radius) + radians)));
        double centerY = center.y;
        float rotatedY =
                (float) ((int) (Math.sin(radians + Math.acos((point.x - center.x) / radius)) * radius + centerY));
        return new StickerPoint(rotatedX, rotatedY);
    }

    /**
     * Uses the frame's laid-out left/top and width/height, which ignore its rotation; halves use
     * integer division.
     */
    private void computeCenter() {
        this.centerPoint = new StickerPoint(this.frameView.getLeft() + this.frameView.getWidth()
                / 2, this.frameView.getTop() + this.frameView.getHeight()
                / 2);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // Ignore moves smaller than 5 pixels.
                if (this.lastRawX != -1.0F && !(Math.abs(rawX - this.lastRawX) >= 5.0F) && !(Math
                        .abs(rawY - this.lastRawY) >= 5.0F)) {
                    break;
                }

                this.lastRawX = rawX;
                this.lastRawY = rawY;
                StickerPoint center = this.centerPoint;
                StickerPoint start = this.touchDownPoint;
                StickerPoint current = this.touchPoint(this.handleParams, event);
                float startDistance = this.distance(center, start);
                float currentDistance = this.distance(center, current);
                // For example, a down 100 px from the center and a move to 150 px give scale 1.5,
                // so a 200-wide frame becomes 300. Its left margin then drops by (300-200)/2 = 50,
                // keeping the center in place.
                float scale = currentDistance / startDistance;
                int newWidth = (int) (this.initialWidth * scale);
                int newHeight = (int) (scale * this.initialHeight);
                this.frameParams.leftMargin = this.initialLeftMargin - (newWidth - this.initialWidth) / 2;
                this.frameParams.topMargin = this.initialTopMargin - (newHeight - this.initialHeight) / 2;
                this.frameParams.width = newWidth;
                this.frameParams.height = newHeight;
                this.frameView.setLayoutParams(this.frameParams);
                // The dot product over the product of lengths gives the unsigned angle, 0..180
                // degrees, between the down vector and the current vector.
                double angle = Math.acos(((start.x - center.x) * (current.x - center.x) + (start.y - center.y) * (current.y - center.y))
                        / (startDistance * currentDistance)) * 180.0D / 3.14159265359D;
                // acos yields NaN when its argument leaves [-1,1]; distances truncated to two
                // decimals can push the ratio just past 1. The angle then snaps to 180 if the
                // previous angle was in 90..270, and to 0 otherwise.
                if (Double.isNaN(angle)) {
                    if (!(this.lastAngle < 90.0D) && !(this.lastAngle > 270.0D)) {
                        angle = 180.0D;
                    } else {
                        angle = 0.0D;
                    }
                } else if ((current.y - center.y) * (start.x - center.x) < (start.y - center.y) * (current.x - center.x)) {
                    angle = 360.0D - angle;
                }

                this.lastAngle = angle;
                // Adds the rotation recorded at down and wraps the sum; for example, 330 + 45 =
                // 375 becomes 15.
                float rotation = (float) (angle + this.initialRotation) % 360.0F;
                this.frameView.setRotation(rotation);
                // The frame's unrotated bottom-right corner is turned by the same rotation. The
                // handle is then centered on it using half the handle's size at down, in integer
                // division.
                StickerPoint corner = new StickerPoint(this.frameView.getLeft() + this.frameView.getWidth(),
                        this.frameView.getTop() + this.frameView.getHeight());
                corner = this.rotatePoint(center, corner, rotation);
                this.handleParams.leftMargin = (int) (corner.x - (float) (this.initialHandleWidth / 2));
                this.handleParams.topMargin = (int) (corner.y - (float) (this.initialHandleHeight / 2));
                view.setLayoutParams(this.handleParams);
                // The top-left corner goes through the same steps for the mirror handle, which
                // reuses this handle's size.
                corner = new StickerPoint(this.frameView.getLeft(), this.frameView.getTop());
                corner = this.rotatePoint(center, corner, rotation);
                this.mirrorParams.leftMargin = (int) (corner.x - (float) (this.initialHandleWidth / 2));
                this.mirrorParams.topMargin = (int) (corner.y - (float) (this.initialHandleHeight / 2));
                this.mirrorView.setLayoutParams(this.mirrorParams);
                break;
            case MotionEvent.ACTION_DOWN:
                // Re-read on every down, so a layout params object replaced between gestures is
                // picked up.
                this.handleParams = ((FrameLayout.LayoutParams) view.getLayoutParams());
                this.mirrorParams = ((FrameLayout.LayoutParams) this.mirrorView.getLayoutParams());
                this.frameParams = ((FrameLayout.LayoutParams) this.frameView.getLayoutParams());
                this.touchDownPoint = this.touchPoint(this.handleParams, event);
                this.initialWidth = this.frameParams.width;
                this.initialHeight = this.frameParams.height;
                this.initialLeftMargin = this.frameParams.leftMargin;
                this.initialTopMargin = this.frameParams.topMargin;
                // The rotation is truncated to whole degrees, so a fractional starting angle loses
                // its fraction.
                this.initialRotation = (int) this.frameView.getRotation();
                this.initialHandleLeft = this.handleParams.leftMargin;
                this.initialHandleTop = this.handleParams.topMargin;
                this.initialHandleWidth = this.handleParams.width;
                this.initialHandleHeight = this.handleParams.height;
                this.lastRawX = event.getRawX();
                this.lastRawY = event.getRawY();
                this.computeCenter();
        }

        // Returns false; the handle is clickable, so its own onTouchEvent claims the gesture and
        // the moves still arrive.
        return false;
    }
}
