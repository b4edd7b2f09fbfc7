/*
 * Builds a brush panel whose swatch row and size bar write straight into the DrawingView it was
 * given. createView must run before markSelected, because it is createView that sets colorLayout.
 * Building the view also resets the brush to the first colour and a width of 6 dp.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zallalix.moviemaker.images.editpack.PhotoEditorActivity;

/**
 * Brush panel of the photo editor: colour swatches and a size bar set the brush of the drawing
 * view; apply hands the drawn strokes to PhotoEditorActivity.setPathList, which keeps them and
 * closes the panel. The context must be that activity.
 */
public class StrokeToolPanel implements SeekBar.OnSeekBarChangeListener {

    static final int[] COLORS = {Color.RED, Color.WHITE, Color.BLACK, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA};

    Context context;
    LayoutInflater inflater;
    DrawingView drawView;
    /**
     * The edited photo's position in AppState.selectedImages.
     */
    int position;
    LinearLayout colorLayout;

    /**
     * getPathArr returns the drawing view's own stroke list rather than a copy, so the activity
     * receives the same list the view goes on adding strokes to.
     */
    View.OnClickListener applyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            ((PhotoEditorActivity) context).setPathList(drawView.getPathArr());
        }
    };

    public StrokeToolPanel(Context context, DrawingView drawView, int position) {
        this.context = context;
        this.drawView = drawView;
        this.position = position;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
    public View createView() {
        View rootView = inflater.inflate(R.layout.panel_stroke_tool, null);
        colorLayout = (LinearLayout) rootView.findViewById(R.id.stroke_colors);
        // Each swatch is a plain coloured View measuring 36 dp on a side, with 6 dp of space to
        // its right.
        int size = AppState.dpToPx(36);
        for (int i = 0; i < COLORS.length; i++) {
            final View swatch = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = AppState.dpToPx(6);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(COLORS[i]);
            // The colour is copied into a final local so the click listener can capture this
            // swatch's own value.
            final int color = COLORS[i];
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    drawView.setPaintColor(color);
                    markSelected(swatch);
                }
            });
            colorLayout.addView(swatch);
        }
        // These two lines make the initial brush colour match the swatch that is shown as
        // selected, namely COLORS[0], which is red.
        drawView.setPaintColor(COLORS[0]);
        markSelected(colorLayout.getChildAt(0));

        // Progress 0..40 is the brush width in dp minus 2.
        SeekBar sizeBar = (SeekBar) rootView.findViewById(R.id.stroke_size);
        sizeBar.setMax(40);
        // The progress is set before the listener is attached, so onProgressChanged does not fire
        // for this value. The next line applies the starting width directly: 4 + 2 = 6 dp.
        sizeBar.setProgress(4);
        sizeBar.setOnSeekBarChangeListener(this);
        drawView.setStrokeWidth(AppState.dpToPx(sizeBar.getProgress() + 2));

        ((Button) rootView.findViewById(R.id.stroke_apply)).setOnClickListener(applyClickListener);
        return rootView;
    }

    // The chosen swatch is shown opaque, the others faded.
    void markSelected(View selected) {
        for (int i = 0; i < colorLayout.getChildCount(); i++) {
            View swatch = colorLayout.getChildAt(i);
            // The swatches are compared by reference, so only the exact View that was passed in is
            // shown at full opacity.
            swatch.setAlpha(swatch == selected ? 1.0F : 0.4F);
        }
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The width follows the bar the whole time the thumb is dragged. For example, progress 0
        // gives 2 dp and progress 40 gives 42 dp.
        drawView.setStrokeWidth(AppState.dpToPx(progress + 2));
    }

    public void onStartTrackingTouch(SeekBar bar) {
    }

    public void onStopTrackingTouch(SeekBar bar) {
    }
}
