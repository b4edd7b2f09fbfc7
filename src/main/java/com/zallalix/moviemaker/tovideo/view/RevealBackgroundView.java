/*
 * Draws a filled background that can reveal itself as a growing circle and then stays fully
 * filled. startFromLocation runs an animator that feeds the radius to onDraw and moves the state
 * to filling and then finished. setToFinishedFrame jumps straight to the end, and changeState
 * reports each real change to the listener.
 */
package com.zallalix.moviemaker.tovideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * A background that fills itself with a circle growing from a start point until it covers the
 * whole view. The listener hears each state: 0 = not started, 1 = filling, 2 = finished.
 */
public class RevealBackgroundView extends View {

    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    /**
     * Duration of the reveal in milliseconds.
     */
    private static final int FILL_TIME = 400;

    private int state = STATE_NOT_STARTED;
    /**
     * Each constructor creates this in init, so onDraw never meets null; until setFillPaintColor
     * is called it paints Paint's default black.
     */
    private Paint fillPaint;
    private int currentRadius;
    private int startLocationX;
    private int startLocationY;
    private ValueAnimator revealAnimator;
    private OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context) {
        super(context);
        init();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
    }

    /**
     * Starts the reveal from location {x, y}, given in this view's coordinates. The circle grows
     * until its radius reaches width + height, which covers the view from any point inside it.
     */
    public void startFromLocation(int[] location) {
        changeState(STATE_FILL_STARTED);
        startLocationX = location[0];
        startLocationY = location[1];
        // Needs a laid-out view, because with a width and height of 0 the radius stays 0 until the
        // animation finishes. Example: for a 1080x1920 view the radius ends at 3000, past the
        // diagonal of about 2203 px.
        revealAnimator = ValueAnimator.ofInt(0, getWidth() + getHeight()).setDuration(FILL_TIME);
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentRadius = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        revealAnimator.start();
    }

    public void setToFinishedFrame() {
        changeState(STATE_FINISHED);
        // A state change alone does not redraw, so invalidate makes onDraw paint the full
        // rectangle.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once finished, a full rectangle is drawn, so the view stays covered even after it is
        // resized.
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else {
            // Before any start the radius is 0, so nothing visible is drawn.
            canvas.drawCircle(startLocationX, startLocationY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        // Repeated states are dropped, so calling setToFinishedFrame after the animation has ended
        // tells the listener nothing.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(state);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }
}
