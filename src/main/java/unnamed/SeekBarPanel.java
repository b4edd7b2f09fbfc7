/*
 * Builds and drives an audio panel with two states: a control row whose buttons ask the host
 * activity to pick audio, and an info row with a title, a seek bar and a time label. createView
 * must run first, since every other method uses the views it stores. showInfo switches to the info
 * row and sets the seek range. Each progress change moves the time label under the thumb and
 * passes the offset to the host. The close button clears the audio and returns to the control row.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.video.maker.VideoMakerActivity;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;
import com.zallalix.moviemaker.tovideo.view.MySeekBar;

import java.util.concurrent.TimeUnit;

public class SeekBarPanel implements SeekBar.OnSeekBarChangeListener {
    Context context;
    LayoutInflater inflater;

    LinearLayout controlLayout;
    LinearLayout infoLayout;

    CustomTextView titleText;
    CustomTextView timeText;
    MySeekBar seekBar;

    RelativeLayout.LayoutParams timeParams;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the panel, so
     * timeUpdater runs on that thread.
     */
    Handler handler = new Handler();

    public SeekBarPanel(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Passes 0 to the host's pickAudio, while nextListener passes 1; the context must be a
     * VideoMakerActivity or the cast throws.
     */
    View.OnClickListener prevListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((VideoMakerActivity) context).pickAudio(0);
        }
    };

    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((VideoMakerActivity) context).pickAudio(1);
        }
    };

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides both rows first, so after the next line only the control row is visible.
            hideControls();
            controlLayout.setVisibility(View.VISIBLE);

            ((VideoMakerActivity) context).clearAudio();
        }
    };

    /**
     * Splits milliseconds into whole minutes and leftover seconds: 125000 ms gives 2 minutes and
     * 125 - 120 = 5 seconds, so "02:05". Minutes are not wrapped into hours, so 3700000 ms prints
     * "61:40".
     */
    public static String formatDuration(long milliseconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(milliseconds)
                        )
        );
    }

    @SuppressLint("InflateParams")
    public View createView() {
        View panelView = inflater.inflate(R.layout.panel_seekbar, null);

        controlLayout = (LinearLayout) panelView.findViewById(R.id.layoutAudioControl);

        infoLayout = (LinearLayout) panelView.findViewById(R.id.layoutAudioInfo);

        ((ImageButton) panelView.findViewById(R.id.audioControlNext)).setOnClickListener(nextListener);

        ((ImageButton) panelView.findViewById(R.id.audioControlPrev)).setOnClickListener(prevListener);

        titleText = (CustomTextView) panelView.findViewById(R.id.audioTitleText);

        timeText = (CustomTextView) panelView.findViewById(R.id.audioTimeText);

        timeParams = (RelativeLayout.LayoutParams)timeText.getLayoutParams();

        ((ImageButton) panelView.findViewById(R.id.closeAudioBtn)).setOnClickListener(closeListener);

        seekBar = (MySeekBar) panelView.findViewById(R.id.audioSeekBar);
        // The panel itself listens, so every progress change, from the user or from code, goes to
        // onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);

        hideControls();

        controlLayout.setVisibility(View.VISIBLE);

        return panelView;
    }

    public void showInfo(String path, String title, int offset , int max) {
        hideControls();

        infoLayout.setVisibility(View.VISIBLE);

        titleText.setText("" + title);

        // Max is set before progress so the offset is not clamped against the previous range.
        seekBar.setMax(max);
        seekBar.setProgress(offset);

        // Repositions and refreshes the time label 100 ms later for the offset just set.
        handler.postDelayed(timeUpdater, 100);
    }

    void hideControls() {
        controlLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        timeParams.addRule(RelativeLayout.BELOW, seekBar.getId());
        // Centres the label under the thumb: a thumb centre at x 300 and a label 80 px wide give a
        // left margin of 300 - 40 = 260.
        timeParams.setMargins(seekBar.getThumb().getBounds().centerX() - timeText.getWidth() / 2, 0, 0, 0);
        timeText.setLayoutParams(timeParams);

        // Shows the progress as minutes and seconds, then hands the same value to the host as the
        // audio offset.
        timeText.setText(""+ formatDuration(progress));

        ((VideoMakerActivity)context).setAudioOffset(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            timeParams.addRule(RelativeLayout.BELOW, seekBar.getId());
            timeParams.setMargins(seekBar.getThumb().getBounds().centerX() - timeText.getWidth()/2, 0, 0, 0);
            timeText.setLayoutParams(timeParams);

            timeText.setText("" + formatDuration(seekBar.getProgress()));

            // Runs once per post; removing its own callbacks also drops any other pending post of
            // it, so repeated showInfo calls don't stack updates.
            handler.removeCallbacks(timeUpdater);
        }
    };
}
