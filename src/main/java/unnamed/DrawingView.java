package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Finger-drawing overlay of the photo editor, sized width x height. It shows its list of strokes;
 * in view state 1 a finger draws new strokes with the current colour and width, in state 0 it
 * only shows them and lets touches through to the views below. The strokes are its own list, so
 * the editor can throw away unapplied strokes by setting its stored list again.
 */
public class DrawingView extends View {

    /**
     * Each stroke keeps its own colour and width, so setPaintColor and setStrokeWidth only affect
     * strokes started afterwards.
     */
    private final ArrayList<StrokeSegment> strokes = new ArrayList<StrokeSegment>();
    private final Paint paint = new Paint();
    private int viewState = 0;
    private int paintColor = Color.RED;
    private float strokeWidth = 8.0F;
    private Path currentPath;
    private float lastX;
    private float lastY;

    /**
     * mode is the drawing mode; callers use 0, freehand strokes, the only one there is.
     */
    public DrawingView(Context context, int mode, int width, int height) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Shows the given strokes in place of the current ones (null shows none).
     */
    public void setPathArr(ArrayList<StrokeSegment> list) {
        // Pass a list other than the one from getPathArr. That list is this one, and it is cleared
        // before the copy, so the view would end up empty.
        strokes.clear();
        if (list != null) {
            strokes.addAll(list);
        }
        invalidate();
    }

    public ArrayList<StrokeSegment> getPathArr() {
        // This is the live list, not a copy. Callers see later strokes, and clearCanvas empties it
        // for them too.
        return strokes;
    }

    public void clearCanvas() {
        strokes.clear();
        currentPath = null;
        invalidate();
    }

    /**
     * 1 = drawing with the finger, 0 = display only.
     */
    public void setViewState(int state) {
        viewState = state;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StrokeSegment stroke : strokes) {
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action while drawing keeps the MOVE and UP events of the
        // gesture coming to this view.
        if (viewState != 1) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // A tap alone leaves a dot.
                currentPath.lineTo(x + 0.1F, y);
                // The stroke is listed on DOWN, so it shows while being drawn. Later moves extend
                // this same Path.
                strokes.add(new StrokeSegment(currentPath, paintColor, strokeWidth));
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    // The last point is the control point and the midpoint is the end point, which
                    // smooths corners. For example, last (0,0) and now (10,4) ends the curve at
                    // (5,2).
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A MOVE or UP without a preceding DOWN finds no current path and is ignored.
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    currentPath = null;
                }
                break;
        }
        invalidate();
        return true;
    }
}
