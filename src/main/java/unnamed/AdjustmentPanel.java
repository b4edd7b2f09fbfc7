/*
 * Builds a panel with three tools (brightness, contrast, saturation) that share one SeekBar, and
 * turns the bar into a live color adjustment for a PhotoEditorActivity. Each tool button stores
 * which tool is active in selectedTool and loads that tool's range and stored value into the bar.
 * A user drag writes the progress into the active tool's value and sends a ColorMatrix built from
 * all three values to applyColorMatrix. The apply button passes the three raw values to
 * applyAdjustments instead. Construction only caches the context and inflater, so createView must
 * run before any listener fires. The context must be a PhotoEditorActivity because both callbacks
 * cast it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallalix.moviemaker.images.editpack.PhotoEditorActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

public class AdjustmentPanel
        implements SeekBar.OnSeekBarChangeListener {
    ImageButton brightnessButton;
    ImageButton contrastButton;
    /**
     * Switches the shared bar to brightness. setMax runs before setProgress because SeekBar clamps
     * progress to the current max: after saturation (max 512), brightness 80 is set under max 100.
     * For saturation the reverse order matters more: its value 256 would be clamped to 100 if the
     * max were not raised to 512 first. These programmatic setProgress calls reach
     * onProgressChanged with fromUser false, so they never overwrite a stored value.
     */
    View.OnClickListener brightnessClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            AdjustmentPanel.this.resetIndicators();
            // The selected drawable marks the selected button; resetIndicators sets the
            // unselected ones.
            AdjustmentPanel.this.brightnessButton.setBackgroundResource(R.drawable.ic_brightness_selected);
            AdjustmentPanel.this.brightnessIndicator.setVisibility(View.VISIBLE);
            AdjustmentPanel.this.seekBar.setMax(AdjustmentPanel.this.brightnessMax);
            AdjustmentPanel.this.seekBar.setProgress(AdjustmentPanel.this.brightnessValue);
            SeekBar bar = AdjustmentPanel.this.seekBar;
            RelativeLayout bubble = AdjustmentPanel.this.valueBubble;
            float thumbLeft = (float) bar.getThumb().getBounds().left;
            // The bubble is placed at the thumb's left bound plus the pixel amount AppState.dpToPx
            // returns for 16, while onProgressChanged uses 20.
            int offset = AppState.dpToPx(16);
            bubble.setX(thumbLeft + (float) offset);
            AdjustmentPanel.this.valueText.setText("" + AdjustmentPanel.this.brightnessValue);
            // Hidden again at once; it only appears while a drag is in progress in portrait,
            // through onStartTrackingTouch.
            AdjustmentPanel.this.valueBubble.setVisibility(View.GONE);
            AdjustmentPanel.this.animateControlsIn();
            // Set last; onProgressChanged uses this number to decide which value a drag edits.
            AdjustmentPanel.this.selectedTool = 0;
        }
    };
    ImageButton saturationButton;
    View.OnClickListener contrastClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            AdjustmentPanel.this.resetIndicators();
            AdjustmentPanel.this.contrastButton.setBackgroundResource(R.drawable.ic_contrast_selected);
            AdjustmentPanel.this.contrastIndicator.setVisibility(View.VISIBLE);
            AdjustmentPanel.this.seekBar.setMax(AdjustmentPanel.this.contrastMax);
            AdjustmentPanel.this.seekBar.setProgress(AdjustmentPanel.this.contrastValue);
            AdjustmentPanel.this.valueBubble.setX((float) AdjustmentPanel.this.seekBar.getThumb()
                    .getBounds().left);
            AdjustmentPanel.this.valueText.setText("" + AdjustmentPanel.this.contrastValue);
            AdjustmentPanel.this.valueBubble.setVisibility(View.GONE);
            AdjustmentPanel.this.animateControlsIn();
            AdjustmentPanel.this.selectedTool = 1;
        }
    };
    LinearLayout panelLayout;
    View saturationIndicator;
    SeekBar seekBar;
    TextView valueText;
    View brightnessIndicator;
    View contrastIndicator;
    /**
     * Ranges: brightness and contrast run 0..100 and start at 0. Saturation runs 0..512 and starts
     * at 256, which saturationMatrix maps to level 1.0, an unchanged image.
     */
    int brightnessMax = 100;
    int brightnessValue = 0;
    int contrastMax = 100;
    int contrastValue = 0;
    /**
     * Sends the stored values as they are; unlike the live preview, contrast is not divided by 20
     * here.
     */
    View.OnClickListener applyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            ((PhotoEditorActivity) AdjustmentPanel.this.context).applyAdjustments(
                    AdjustmentPanel.this.brightnessValue,
                    AdjustmentPanel.this.contrastValue,
                    AdjustmentPanel.this.saturationValue
            );
        }
    };
    int saturationMax = 512;
    int saturationValue = 256;
    Context context;
    LayoutInflater inflater;
    /**
     * 0 means brightness, 1 contrast, 2 saturation; any other value makes drags update nothing but
     * the preview.
     */
    int selectedTool = 0;
    RelativeLayout valueBubble;
    View.OnClickListener saturationClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            AdjustmentPanel.this.resetIndicators();
            AdjustmentPanel.this.saturationButton.setBackgroundResource(R.drawable.ic_saturation_selected);
            AdjustmentPanel.this.saturationIndicator.setVisibility(View.VISIBLE);
            AdjustmentPanel.this.seekBar.setMax(AdjustmentPanel.this.saturationMax);
            AdjustmentPanel.this.seekBar.setProgress(AdjustmentPanel.this.saturationValue);
            AdjustmentPanel.this.valueBubble.setX((float) AdjustmentPanel.this.seekBar.getThumb()
                    .getBounds().left);
            AdjustmentPanel.this.valueText.setText("" + AdjustmentPanel.this.saturationValue);
            AdjustmentPanel.this.valueBubble.setVisibility(View.GONE);
            AdjustmentPanel.this.animateControlsIn();
            AdjustmentPanel.this.selectedTool = 2;
        }
    };

    /**
     * Only caches the context and inflater; every view field stays null until createView runs.
     */
    public AdjustmentPanel(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns all three buttons to their normal drawables and hides every indicator, so exactly
     * one tool looks selected after the caller marks its own.
     */
    private void resetIndicators() {
        this.brightnessButton.setBackgroundResource(R.drawable.ic_brightness_normal);
        this.contrastButton.setBackgroundResource(R.drawable.ic_contrast_normal);
        this.saturationButton.setBackgroundResource(R.drawable.ic_saturation_normal);
        this.brightnessIndicator.setVisibility(View.GONE);
        this.contrastIndicator.setVisibility(View.GONE);
        this.saturationIndicator.setVisibility(View.GONE);
    }


    @SuppressLint("InflateParams")
    public View createView() {
        View rootView;
        // The landscape layout is used only when the stored aspect ratio string equals
        // "landscape"; every other value falls back to the default layout.
        if (PreferenceManager.getAspectRatio().equals("landscape")) {
            rootView = this.inflater.inflate(R.layout.photo_editor_adjustment_panel_landscape, null);
        } else {
            rootView = this.inflater.inflate(R.layout.photo_editor_adjustment_panel, null);
        }

        this.brightnessButton = (ImageButton) rootView.findViewById(R.id.brightnessButton);
        this.brightnessButton.setOnClickListener(this.brightnessClickListener);
        this.contrastButton = (ImageButton) rootView.findViewById(R.id.contrastButton);
        this.contrastButton.setOnClickListener(this.contrastClickListener);
        this.saturationButton = (ImageButton) rootView.findViewById(R.id.saturationButton);
        this.saturationButton.setOnClickListener(this.saturationClickListener);
        this.brightnessIndicator = rootView.findViewById(R.id.brightnessButtonIndicator);
        this.contrastIndicator = rootView.findViewById(R.id.contrastButtonIndicator);
        this.saturationIndicator = rootView.findViewById(R.id.saturationButtonIndicator);
        this.panelLayout = (LinearLayout) rootView.findViewById(R.id.panelLayout);
        this.seekBar = (SeekBar) rootView.findViewById(R.id.editorSeekBar);
        this.seekBar.setOnSeekBarChangeListener(this);
        // Brightness is the initial tool, which matches the default selectedTool of 0.
        this.seekBar.setProgress(this.brightnessValue);
        this.seekBar.setMax(this.brightnessMax);
        this.valueBubble = (RelativeLayout) rootView.findViewById(R.id.valueBubble);
        this.valueText = (TextView) rootView.findViewById(R.id.valueText);
        // Shows getProgress, which is the value after the bar has clamped it, not the raw field.
        this.valueText.setText("" + this.seekBar.getProgress());
        this.valueBubble.setX((float) this.seekBar.getThumb()
                .getBounds().left);
        this.valueBubble.setVisibility(View.GONE);
        // The same select sequence the brightness button runs, repeated without its fade-in.
        this.resetIndicators();
        this.brightnessButton.setBackgroundResource(R.drawable.ic_brightness_selected);
        this.brightnessIndicator.setVisibility(View.VISIBLE);
        ((ImageButton) rootView.findViewById(R.id.applyButton)).setOnClickListener(this.applyClickListener);
        return rootView;
    }

    /**
     * Stores all three values. Before createView this is all it does, and createView later loads
     * brightnessValue into the bar. After createView it also forces the bar and the indicators
     * back to brightness, so a later drag edits brightness whichever tool was active before.
     */
    public void setValues(int brightness, int contrast, int saturation) {
        this.brightnessValue = brightness;
        this.contrastValue = contrast;
        this.saturationValue = saturation;
        if (this.seekBar != null) {
            this.seekBar.setProgress(this.brightnessValue);
            this.seekBar.setMax(this.brightnessMax);
            this.valueText.setText("" + this.seekBar.getProgress());
            this.valueBubble.setX((float) this.seekBar.getThumb()
                    .getBounds().left);
            // The bar now shows brightness, so brightness is the tool it edits.
            this.resetIndicators();
            this.brightnessButton.setBackgroundResource(R.drawable.ic_brightness_selected);
            this.brightnessIndicator.setVisibility(View.VISIBLE);
            this.selectedTool = 0;
        }

    }

    /**
     * Resets alpha to 0 and fades to 1 over 400 ms. setListener(null) clears any listener left on
     * the view's reused animator.
     */
    void animateControlsIn() {
        this.panelLayout.setAlpha(0.0F);
        this.panelLayout.animate().alpha(1.0F).setDuration(400L).setListener(null);
    }

    /**
     * Adds brightness to the R, G and B channels through the offset column of the 4x5 matrix and
     * leaves alpha as it is. For example, 50 turns a red of 100 into 150; results above 255
     * saturate.
     */
    public ColorMatrix brightnessMatrix(int brightness) {
        float offset = (float) (brightness * 1);
        return new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, offset, 0.0F, 1.0F, 0.0F, 0.0F, offset, 0.0F, 0.0F, 1.0F,
                0.0F, offset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
    }

    /**
     * Scales each color by contrast+1. The translate equals 127.5*(1-scale), so mid-gray 127.5
     * stays fixed. For example, contrast 2 gives scale 3 and translate -255, and 127.5*3-255 =
     * 127.5.
     */
    public ColorMatrix contrastMatrix(int contrast) {
        float scale = contrast + 1.0F;
        float translate = ((contrast + 1.0F) * -0.5F + 0.5F) * 255.0F;
        return new ColorMatrix(
                new float[]{scale, 0.0F, 0.0F, 0.0F, translate, 0.0F, scale, 0.0F, 0.0F, translate, 0.0F, 0.0F, contrast + 1.0F,
                        0.0F, translate, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F}
        );
    }

    /**
     * Divides by 256, so 256 gives level 1.0 (unchanged), 0 gives grayscale and the max of 512
     * gives 2.0.
     */
    public ColorMatrix saturationMatrix(int saturation) {
        float level = (float) saturation / 256.0F;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(level);
        return matrix;
    }

    /**
     * Only reacts to user drags; the setProgress calls in the tool switches and in setValues
     * arrive with fromUser false and are ignored.
     */
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            RelativeLayout bubble = this.valueBubble;
            float thumbLeft = (float) bar.getThumb().getBounds().left;
            int offset = AppState.dpToPx(20);
            bubble.setX(thumbLeft + (float) offset);
            this.valueText.setText("" + progress);
            if (this.selectedTool == 0) {
                this.brightnessValue = progress;
            } else if (this.selectedTool == 1) {
                this.contrastValue = progress;
            } else if (this.selectedTool == 2) {
                this.saturationValue = progress;
            }

            // postConcat places each new matrix after the ones already added, so brightness
            // applies first, then contrast, then saturation. Contrast gets contrastValue/20 in
            // integer division: 0..19 gives 0 (no change) and 100 gives 5 (scale 6). For example,
            // red 100 with brightness 20 becomes 120. Contrast 40 (value 2) then gives 120*3-255 =
            // 105, and saturation 256 leaves it there.
            ColorMatrix matrix = new ColorMatrix();
            matrix.postConcat(this.brightnessMatrix(this.brightnessValue));
            matrix.postConcat(this.contrastMatrix(this.contrastValue / 20));
            matrix.postConcat(this.saturationMatrix(this.saturationValue));
            ((PhotoEditorActivity) this.context).applyColorMatrix(matrix);
        }
    }

    public void onStartTrackingTouch(SeekBar bar) {
        // The bubble is shown only when the layout is not landscape.
        if (!PreferenceManager.getAspectRatio().equals("landscape")) {
            this.valueBubble.setVisibility(View.VISIBLE);
        }
    }

    public void onStopTrackingTouch(SeekBar bar) {
        this.valueBubble.setVisibility(View.GONE);
    }
}
