/*
 * A transparent overlay whose only state is a copied rectangle and one stroke paint. Callers give
 * the bounds in this view's own coordinates, and each new bounds triggers a redraw.
 */
package com.zallalix.moviemaker.images.editpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guide lines over the editor canvas: the grid bounds are split into thirds by two vertical and
 * two horizontal lines. Nothing is drawn until setGridBounds has been called.
 */
public class IGridLines extends View {

    private RectF gridBounds;
    private Paint linePaint;

    public IGridLines(Context context) {
        super(context);
        init();
    }

    public IGridLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IGridLines(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linePaint = new Paint();
        // White at alpha 128 of 255, so the lines are about half see-through over the editor
        // content.
        linePaint.setColor(Color.argb(128, 255, 255, 255));
        linePaint.setStrokeWidth(2.0F);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setGridBounds(RectF bounds) {
        // Copied so later changes to the caller's RectF do not move the lines; invalidate
        // schedules onDraw.
        gridBounds = new RectF(bounds);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gridBounds == null) {
            return;
        }
        float thirdWidth = gridBounds.width() / 3.0F;
        float thirdHeight = gridBounds.height() / 3.0F;
        // i = 1 and 2 give only the two inner lines each way, never the edges; e.g. left 0, width
        // 300 gives x = 100 and 200.
        for (int i = 1; i < 3; i++) {
            float x = gridBounds.left + thirdWidth * i;
            canvas.drawLine(x, gridBounds.top, x, gridBounds.bottom, linePaint);
            float y = gridBounds.top + thirdHeight * i;
            canvas.drawLine(gridBounds.left, y, gridBounds.right, y, linePaint);
        }
    }
}
