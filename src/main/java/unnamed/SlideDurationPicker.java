/*
 * Builds a slide-duration panel and pushes each choice to the hosting VideoMakerActivity through
 * setTimings. The four preset buttons set 2, 4, 6 or 8 seconds per slide, and the custom button
 * opens a dialog for any positive value; each choice sets totalDuration to the per-slide time
 * times clipCount. For the square aspect ratio, a radio group also offers a fixed 15-second total
 * split over the clips, which disables the buttons. applyDuration highlights the matching button
 * and applyToActivity sends mode 0 or 1, so createView must run first, and the context must be a
 * VideoMakerActivity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.video.maker.VideoMakerActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

public class SlideDurationPicker {

    Context context;
    LayoutInflater inflater;
    /**
     * Seconds per slide and for the whole video. Both are floats, so a fixed total can split
     * unevenly: 15 s over 4 clips gives 3.75 s each.
     */
    float slideDuration;
    float totalDuration;
    /**
     * A snapshot of AppState.selectedImages.size() taken in the constructor; later changes to that
     * list are not seen.
     */
    int clipCount;

    RadioButton radioPerSlide, radioFixedTotal;
    CustomTextView btnTwoSec, btnFourSec, btnSixSec, btnEightSec, btnCustom;

    View.OnClickListener customClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCustomDurationDialog();
        }
    };

    /**
     * Example: with 5 clips, 8 s per slide gives a 40 s total.
     */
    View.OnClickListener eightSecClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            slideDuration = 8;
            totalDuration = slideDuration * clipCount;
            applyDuration(slideDuration, totalDuration);
            applyToActivity();
        }
    };

    View.OnClickListener fourSecClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            slideDuration = 4;
            totalDuration = slideDuration * clipCount;
            applyDuration(slideDuration, totalDuration);
            applyToActivity();
        }
    };

    View.OnClickListener sixSecClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            slideDuration = 6;
            totalDuration = slideDuration * clipCount;
            applyDuration(slideDuration, totalDuration);
            applyToActivity();
        }
    };

    View.OnClickListener twoSecClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            slideDuration = 2;
            totalDuration = slideDuration * clipCount;
            applyDuration(slideDuration, totalDuration);
            applyToActivity();
        }
    };

    public SlideDurationPicker(Context ctx) {
        context = ctx;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        clipCount = AppState.selectedImages.size();
    }

    private void showCustomDurationDialog() {
        final Dialog dialog = new Dialog(context, R.style.AppDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_custom_duration);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window w = dialog.getWindow();
        params.copyFrom(w.getAttributes());
        // Screens reported 720 or wider by AppState.getScreenWidth get a dialog 320 dp wide;
        // narrower ones use the full width.
        if (AppState.getScreenWidth() >= 720) {
            params.width = AppState.dpToPx(320);
        } else {
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        w.setAttributes(params);

        final EditText fixTotalDuration = (EditText) dialog.findViewById(R.id.maxDuration);
        CustomTextView doneBtn = (CustomTextView) dialog.findViewById(R.id.btnOK);
        CustomTextView cancelBtn = (CustomTextView) dialog.findViewById(R.id.btnCancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String maxValue;
                // Only the empty check trims the text; Float.parseFloat itself ignores leading and
                // trailing whitespace.
                if (fixTotalDuration.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Please Enter Slide Time.", Toast.LENGTH_SHORT).show();
                    fixTotalDuration.setFocusable(true);
                    fixTotalDuration.setSelected(true);
                } else {
                    maxValue = fixTotalDuration.getText().toString();
                    float duration;
                    try {
                        // Accepts decimals: 2.5 gives slideDuration 2.5 and, with 4 clips, a 10 s
                        // total. applyDuration then marks the custom button and labels it 2, since
                        // the label truncates.
                        duration = Float.parseFloat(maxValue);
                    } catch (NumberFormatException e) {
                        duration = 0;
                    }
                    // Only positive values are accepted. Zero, a negative value or a malformed
                    // number such as a lone "." keeps the dialog open.
                    if (duration <= 0) {
                        Toast.makeText(context, "Minimum value Exceed.", Toast.LENGTH_SHORT).show();
                        fixTotalDuration.setFocusable(true);
                        fixTotalDuration.setSelected(true);
                    } else {
                        // An entry equal to a preset, such as 4, highlights that preset rather
                        // than the custom button.
                        slideDuration = duration;
                        totalDuration = slideDuration * clipCount;
                        applyDuration(slideDuration, totalDuration);
                        applyToActivity();
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.show();

    }

    @SuppressLint("InflateParams")
    public View createView() {
        // With a null parent, the root's layout attributes from the XML are dropped, and the
        // caller must attach the view itself.
        View v = inflater.inflate(R.layout.panel_slide_duration, null);
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        radioPerSlide = (RadioButton) v.findViewById(R.id.radio_per_slide);
        radioFixedTotal = (RadioButton) v.findViewById(R.id.radio_fixed_total);

        // The group is hidden for other ratios, but its buttons still decide the mode that
        // applyToActivity sends.
        if (PreferenceManager.getAspectRatio().equals("square")) {
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setVisibility(View.GONE);
        }

        btnTwoSec = (CustomTextView) v.findViewById(R.id.btnDurationTwoSec);
        btnTwoSec.setOnClickListener(twoSecClickListener);

        btnFourSec = (CustomTextView) v.findViewById(R.id.btnDurationFourSec);
        btnFourSec.setOnClickListener(fourSecClickListener);

        btnSixSec = (CustomTextView) v.findViewById(R.id.btnDurationSixSec);
        btnSixSec.setOnClickListener(sixSecClickListener);

        btnEightSec = (CustomTextView) v.findViewById(R.id.btnDurationEightSec);
        btnEightSec.setOnClickListener(eightSecClickListener);

        btnCustom = (CustomTextView) v.findViewById(R.id.btnDurationCustom);
        btnCustom.setOnClickListener(customClickListener);

        // Fires on taps and on selectMode's setChecked calls, whenever the checked button changes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (R.id.radio_fixed_total == checkedId) {
                    setButtonsEnabled(false);
                    // Splits 15 s over the clips: 6 clips give 2.5 s each, which applyDuration
                    // shows on the custom button as 2.
                    slideDuration = 15F / clipCount;
                    totalDuration = 15F;
                    applyDuration(slideDuration, totalDuration);
                    applyToActivity();
                } else if (R.id.radio_per_slide == checkedId) {
                    setButtonsEnabled(true);
                    // Returns to 2 s per slide, so the 2 s preset is highlighted again.
                    slideDuration = 2F;
                    totalDuration = slideDuration * clipCount;
                    applyDuration(slideDuration, totalDuration);
                    applyToActivity();
                }
            }
        });

        return v;
    }

    /**
     * Compares floats exactly, so only 2, 4, 6 and 8 select a preset; any other value, such as
     * 3.75, goes to the custom button with its integer part as the label. totalDuration is taken
     * from newTotal, which every caller here has already assigned.
     */
    public void applyDuration(float newValue, float newTotal) {
        if (newValue == 2) {
            resetButtonStyles();
            btnTwoSec.setTextColor(context.getResources().getColor(R.color.main_purple));
            btnTwoSec.setBackgroundResource(R.drawable.duration_btn_selected);
        } else if (newValue == 4) {
            resetButtonStyles();
            btnFourSec.setTextColor(context.getResources().getColor(R.color.main_purple));
            btnFourSec.setBackgroundResource(R.drawable.duration_btn_selected);
        } else if (newValue == 6) {
            resetButtonStyles();
            btnSixSec.setTextColor(context.getResources().getColor(R.color.main_purple));
            btnSixSec.setBackgroundResource(R.drawable.duration_btn_selected);
        } else if (newValue == 8) {
            resetButtonStyles();
            btnEightSec.setTextColor(context.getResources().getColor(R.color.main_purple));
            btnEightSec.setBackgroundResource(R.drawable.duration_btn_selected);
        } else {
            resetButtonStyles();
            btnCustom.setTextColor(context.getResources().getColor(R.color.main_purple));
            btnCustom.setBackgroundResource(R.drawable.duration_btn_selected);
            btnCustom.setText("" + (int) newValue);
        }
        totalDuration = newTotal;
    }

    /**
     * Mode 0 checks per-slide and any other value checks fixed total. setChecked fires the radio
     * listener only when it changes the checked button, which then resets the durations and calls
     * applyToActivity; otherwise only the buttons' enabled state changes.
     */
    public void selectMode(int mode) {
        if (mode == 0) {
            radioPerSlide.setChecked(true);
            setButtonsEnabled(true);
        } else {
            radioFixedTotal.setChecked(true);
            setButtonsEnabled(false);
        }
    }

    void setButtonsEnabled(boolean enable) {
        btnTwoSec.setEnabled(enable);
        btnFourSec.setEnabled(enable);
        btnSixSec.setEnabled(enable);
        btnEightSec.setEnabled(enable);
        btnCustom.setEnabled(enable);
    }

    /**
     * Returns every button to the unselected look and the custom label to ?; applyDuration calls
     * it before highlighting one button.
     */
    void resetButtonStyles() {
        btnTwoSec.setTextColor(Color.parseColor("#333333"));
        btnFourSec.setTextColor(Color.parseColor("#333333"));
        btnSixSec.setTextColor(Color.parseColor("#333333"));
        btnEightSec.setTextColor(Color.parseColor("#333333"));
        btnCustom.setTextColor(Color.parseColor("#333333"));
        btnTwoSec.setBackgroundResource(R.drawable.duration_btn_normal);
        btnFourSec.setBackgroundResource(R.drawable.duration_btn_normal);
        btnSixSec.setBackgroundResource(R.drawable.duration_btn_normal);
        btnEightSec.setBackgroundResource(R.drawable.duration_btn_normal);
        btnCustom.setBackgroundResource(R.drawable.duration_btn_normal);
        btnCustom.setText("?");
    }

    /**
     * Sends mode 0 only when radioPerSlide is checked; every other state, including no checked
     * radio, sends mode 1. The cast throws unless the context is a VideoMakerActivity.
     */
    public void applyToActivity() {
        if (radioPerSlide.isChecked()) {
            ((VideoMakerActivity) context).setTimings(slideDuration, totalDuration, 0);
        } else {
            ((VideoMakerActivity) context).setTimings(slideDuration, totalDuration, 1);
        }
    }
}
