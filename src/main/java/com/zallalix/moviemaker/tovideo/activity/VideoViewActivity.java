/*
 * Plays one finished video whose file path comes from the launching intent, with a play/pause
 * button, a seek bar, time labels, and share and delete actions. The VideoView listeners, the
 * click listeners and the progressUpdater runnable share the playback state. progressUpdater
 * reposts itself on the handler every 100 ms while the video plays, and it is removed when
 * playback pauses, completes, fails or the screen is left. onCreate must bind the views before
 * initVideoPlayer, because the player callbacks write into them. Leaving goes either straight to
 * MainActivity with a cleared task or, for a "vmaker" caller, through rate, share-app and
 * create-more dialogs whose choices are counted in PreferenceManager.
 */
package com.zallalix.moviemaker.tovideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.imagealbumselection.MainActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.AdCloseListener;
import unnamed.AdRequest;
import unnamed.InterstitialAdManager;
import unnamed.AppState;

public class VideoViewActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Splits a millisecond count into whole minutes and leftover seconds, each padded to two
     * digits. For example, 125400 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05".
     * Minutes are not wrapped into hours, so 3725000 ms gives "62:05".
     */
    public static String formatTime(long millis) {
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))});
    }

    Context activityContext;
    Context baseContext;
    ImageButton backButton;
    ImageButton deleteButton;
    /**
     * Video length in milliseconds, set in onPrepared. It is also the seek bar maximum, so seek
     * bar progress is measured in milliseconds.
     */
    int duration = 0;
    CustomTextView durationView;
    /**
     * Replaced in onCreate by the "fromactivity" extra. The value "vmaker" sends back presses to
     * the dialog flow instead of straight to MainActivity.
     */
    String fromActivity = "";
    Handler handler = new Handler();
    /**
     * Screens whose height in pixels is at most this value use the fixed 120 dpi in dpToPx.
     */
    int heightThreshold = 400;
    CustomTextView currentTimeView;
    SeekBar seekBar;
    ImageButton playPauseButton;
    RelativeLayout playerLayout;
    /**
     * onPause sets this only when the video was playing, so onResume restarts playback only then
     * and a video the user paused stays paused.
     */
    boolean resumePending = false;
    ImageButton shareButton;
    int screenHeight;
    int screenWidth;
    ProgressDialog progressDialog = null;
    String videoPath;
    VideoView videoView;
    Toolbar toolbar;
    /**
     * The error listener clears this and onPrepared sets it again. onBackPressed skips the dialog
     * flow while it is false.
     */
    boolean playable = true;

    private Context hostContext;
    private LinearLayout bottomLayout;
    private LayoutInflater inflater;
    private ViewGroup.LayoutParams bottomLayoutParams;
    private DisplayMetrics displayMetrics;
    /**
     * Loaded once in onCreate. It is shown only from the create-more dialog's YES button, and only
     * when loading has finished.
     */
    private InterstitialAdManager adManager;

    private void initAds() {
        adManager = new InterstitialAdManager(this);
        adManager.setAdUnitId(getString(R.string.admob_interstitial_add));
        final AdRequest adRequest = new AdRequest.Builder().build();
        adManager.loadAd(adRequest);
    }

    /**
     * Makes the player container a square whose side is the screen width reported by AppState. The
     * VideoView is then stretched to fill it by aligning it to all four parent edges.
     */
    private void adjustPlayerLayout() {
        playerLayout.setLayoutParams(new LinearLayout.LayoutParams(AppState.getScreenWidth(), AppState.getScreenWidth()));
        RelativeLayout.LayoutParams fullSize = new RelativeLayout.LayoutParams(AppState.getScreenWidth(), AppState.getScreenWidth());
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoView.setLayoutParams(imageParams);
    }

    private void initVideoPlayer(){
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starting, seeking to one second and pausing leaves a frame from that point on
                // screen as a still preview before the user presses play.
                videoView.start();
                videoView.seekTo(1000);
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play_btn);
                seekBar.setProgress(0);
                currentTimeView.setText("00:00");
                // Using the duration as the seek bar maximum puts progress, getCurrentPosition and
                // seekTo on the same millisecond scale.
                duration = mp.getDuration();
                seekBar.setMax(duration);
                try {
                    // Any exception from formatting is swallowed, and the duration label keeps its
                    // previous text.
                    durationView.setText(formatTime(duration));
                } catch (Exception e1) {
                }
                playable = true;
            }
        });
        videoView.setOnErrorListener(new  MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Clearing playable keeps a back press from opening the rating flow for a video
                // that failed. Returning true marks the error as handled, so the completion
                // listener is not called for it.
                playable = false;
                Toast.makeText(activityContext, "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
                try {
                    handler.removeCallbacks(progressUpdater);
                } catch (Exception e1) {
                }
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player returns to the same one-second preview frame used after
                // preparing. The progress loop is stopped and the controls are reset to their
                // starting state.
                videoView.start();
                videoView.seekTo(1000);
                videoView.pause();
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.play_btn);
                seekBar.setProgress(0);
                currentTimeView.setText("00:00");
                handler.removeCallbacks(progressUpdater);
            }
        });

    }

    /**
     * The player area and the play/pause button share playPauseClickListener, so tapping anywhere
     * on the video toggles playback. The activity itself is attached only as the seek bar
     * listener.
     */
    private void bindViews(){
        backButton = (ImageButton) findViewById(R.id.btn_back_to_main);
        backButton.setOnClickListener(backClickListener);
        shareButton = (ImageButton) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(shareClickListener);

        deleteButton = (ImageButton) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(deleteClickListener);

        playerLayout = (RelativeLayout) findViewById(R.id.rlayout_player);
        playerLayout.setOnClickListener(playPauseClickListener);
        videoView = (VideoView) findViewById(R.id.videoView);
        playPauseButton = (ImageButton) findViewById(R.id.playpause_button);
        playPauseButton.setOnClickListener(playPauseClickListener);
        seekBar = (SeekBar) findViewById(R.id.seekbar_video);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeView = (CustomTextView) findViewById(R.id.text_current_timer);
        durationView = (CustomTextView) findViewById(R.id.text_duration);

    }

    android.view.View.OnClickListener backClickListener = new android.view.View.OnClickListener() {
        public void onClick(View v) {
            // Routing the toolbar button through onBackPressed gives it the same pause, cleanup
            // and navigation as the system back key.
            onBackPressed();
        }
    };

    /**
     * Pauses and suspends the player before asking, so the file is not held by playback while it
     * is deleted. Cancelling resumes it, which reopens the video.
     */
    android.view.View.OnClickListener deleteClickListener = new android.view.View.OnClickListener() {
        public void onClick(View v) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                handler.removeCallbacks(progressUpdater);
                videoView.suspend();
            }
            // The path is captured before the dialog opens, so the confirm handler deletes the
            // file that was playing when the button was tapped.
            final File file = new File(videoPath);
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewActivity.this, R.style.dialog_style);
            builder.setMessage("Are you sure to delete this video?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // If the file is already gone, confirming still dismisses the dialog and
                    // schedules the return to MainActivity.
                    if (file.exists()) {
                        try {
                            // A file that cannot be deleted stays, and so does this screen.
                            if (!file.delete()) {
                                Toast.makeText(activityContext, "Video could not be deleted.", Toast.LENGTH_SHORT).show();
                                videoView.resume();
                                return;
                            }
                            // After a successful delete, the MediaStore row whose _data column
                            // holds this path is also removed, so media listings stop showing it.
                            // Exceptions from either step are swallowed.
                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{videoPath});
                        } catch (Exception e) {
                        }
                    }
                    dialog.dismiss();
                    // MainActivity is opened two seconds after confirming, through
                    // returnToMainRunnable.
                    handler.postDelayed(returnToMainRunnable, 2000);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    videoView.resume();
                    dialog.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    videoView.resume();
                }
            });
            final Dialog alert = builder.create();
            alert.show();
            // The size is applied after show(), once the dialog window exists.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alert.getWindow().getAttributes());
            // On screens at least 720 px wide the dialog is fixed at 320 dp. Narrower screens get
            // full width with a side margin. horizontalMargin is a fraction of the screen width,
            // so if AppState.dpToPx(8) were 16 on a 480 px screen, the margin would be 16/480,
            // about 0.033.
            if (AppState.getScreenWidth() >= 720) {
                lp.width = AppState.dpToPx(320);
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.horizontalMargin = (float) AppState.dpToPx(8) / AppState.getScreenWidth();
            }
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            alert.getWindow().setAttributes(lp);
        }
    };

    android.view.View.OnClickListener playPauseClickListener = new android.view.View.OnClickListener() {
        public void onClick(View v) {
            // The button is hidden while playing, so a visible button always means paused.
            // Starting schedules progressUpdater after 100 ms, and pausing removes it so the loop
            // stops.
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setVisibility(View.VISIBLE);
                    playPauseButton.setImageResource(R.drawable.play_btn);
                    handler.removeCallbacks(progressUpdater);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.pause_btn);
                    playPauseButton.setVisibility(View.GONE);
                    handler.postDelayed(progressUpdater, 100);
                }
            }
        }
    };

    android.view.View.OnClickListener shareClickListener = new android.view.View.OnClickListener() {
        public void onClick(View v) {
            // Playback is paused but not suspended, unlike on delete.
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
            Intent shareIntent = new Intent("android.intent.action.SEND");
            Uri uri = Uri.parse("file://" + videoPath);
            shareIntent.setType("video/*");
            shareIntent.putExtra("android.intent.extra.STREAM", uri);
            // Request code 98 lets onActivityResult report whether the chooser returned RESULT_OK.
            startActivityForResult(Intent.createChooser(shareIntent, "Share Video"), 98);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-screen-on flag is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPath = getIntent().getStringExtra("videourl");
        baseContext = this;
        fromActivity = getIntent().getStringExtra("fromactivity");
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.videoview_activity);
        initAds();
        activityContext = this;
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        bindViews();
        adjustPlayerLayout();
        initVideoPlayer();
        // Display metrics must be read before setBottomLayoutHeight, because dpToPx reads
        // displayMetrics and the height uses screenHeight.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        setBottomLayoutHeight();
    }

    Runnable returnToMainRunnable = new Runnable() {
        public void run() {
            // Removing its own pending posts first means that if it was posted more than once, for
            // example by confirming twice, MainActivity is started only once.
            handler.removeCallbacks(returnToMainRunnable);
            Intent intent = new Intent(VideoViewActivity.this, MainActivity.class);
            // Together these flags clear the whole task, so MainActivity becomes its only
            // activity. finish then closes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    };

    Runnable progressUpdater = new Runnable() {
        public void run() {
            // The loop ends by itself once the video stops playing, because this check fails and
            // nothing is reposted.
            if (videoView != null && videoView.isPlaying()) {
                int current = videoView.getCurrentPosition();
                // Progress set from code reaches onProgressChanged with fromUser false, so it does
                // not seek the player back.
                seekBar.setProgress(current);
                try {
                    currentTimeView.setText(formatTime(current));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.postDelayed(progressUpdater, 100);
            }
        }
    };

    // Small screens use a fixed 120 dpi instead of the reported xdpi.
    public int dpToPx(int dp) {
        float xdpi = displayMetrics.xdpi;
        // px = dpi / 160 * dp. For example, xdpi 320 and 50 dp give 100 px, while a screen at most
        // 400 px tall uses 120 and gives round(0.75 * 50) = round(37.5) = 38 px.
        int px = Math.round((displayMetrics.heightPixels <= heightThreshold ? 120.0f : xdpi) / 160.0f * dp);
        Log.d("lkgjsldkjgdsfg  ", String.valueOf(displayMetrics.xdpi));
        Log.d("DENSITY_DEFAULT  ", "160");
        return px;
    }

    void setBottomLayoutHeight() {
        bottomLayout = (LinearLayout) findViewById(R.id.ll_btmPlayer);
        bottomLayoutParams = bottomLayout.getLayoutParams();
        int buttonSize = dpToPx(50);
        hostContext = this;
        // For example, with screenHeight 1920 and buttonSize 100, the height is 100 + 640 + 50 +
        // 15 = 805 px.
        bottomLayoutParams.height = (buttonSize + (screenHeight / 3)) + (buttonSize / 2) + 15;
        inflater = (LayoutInflater) getSystemService("layout_inflater");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 99 comes from the store page opened by the rate and share-app dialogs. Any
        // result, including cancel, leads to MainActivity with a cleared task.
        if (requestCode == 99) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (requestCode == 98) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this.activityContext, "Share Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("Share", "Unsccessfully ");
            }
        }
    }

    // Every fifth call asks for a rating, otherwise continues to the next screen.
    private void showRateDialog() {
        // The count is read before it is incremented, so a stored count of 0, 5, 10 and so on
        // takes the rating branch and the next four calls do not.
        int backPressCount = PreferenceManager.getBackPressCount();
        int remainder = backPressCount % 5;
        PreferenceManager.setBackPressCount(backPressCount + 1);
        if (remainder == 0) {
            // After more than two YES taps or more than three NOT NOW taps, the share-app dialog
            // replaces the rate dialog.
            if (PreferenceManager.getRateYesCount() > 2) {
                showShareAppDialog();
            } else if (PreferenceManager.getRateLaterCount() > 3) {
                showShareAppDialog();
            } else {
                Dialog rateAppDialog = new Dialog(activityContext);
                rateAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rateAppDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
                rateAppDialog.setContentView(R.layout.exit_app_dialog);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = rateAppDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                if (AppState.getScreenWidth() >= 720) {
                    lp.width = AppState.dpToPx(320);
                } else {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                window.setAttributes(lp);
                CustomTextView exitText = (CustomTextView) rateAppDialog.findViewById(R.id.text_veiw_exit);
                exitText.setText("Rate our App?");
                final CustomTextView exitDialogCancelButton = (CustomTextView) rateAppDialog.findViewById(R.id.btn_app_no);
                exitDialogCancelButton.setText("NOT NOW");
                final CustomTextView exitDialogOkButton = (CustomTextView) rateAppDialog.findViewById(R.id.btn_app_yes);
                exitDialogOkButton.setText("YES");
                exitDialogCancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // Each refusal is counted, which eventually switches this branch to the
                        // share-app dialog.
                        PreferenceManager.setRateLaterCount(PreferenceManager.getRateLaterCount() + 1);
                        rateAppDialog.dismiss();
                        Intent intent = new Intent(VideoViewActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                exitDialogOkButton.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        PreferenceManager.setRateYesCount(PreferenceManager.getRateYesCount() + 1);
                        // Request 99 makes the return from the store page go to MainActivity
                        // through onActivityResult.
                        startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + VideoViewActivity.this.getPackageName())), 99);
                        rateAppDialog.dismiss();
                    }
                });
                rateAppDialog.show();
            }
        } else if (fromActivity.equals("vmaker")) {
            showCreateMoreDialog();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Asks whether to make another video, using the same width rule as the other dialogs: 320 dp
     * on screens at least 720 px wide, otherwise full width.
     */
    private void showCreateMoreDialog() {
        Dialog create_more_dialog = new Dialog(activityContext);
        create_more_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        create_more_dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
        create_more_dialog.setContentView(R.layout.create_more_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = create_more_dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        if (AppState.getScreenWidth() >= 720) {
            lp.width = AppState.dpToPx(320);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        CustomTextView create_textview = (CustomTextView) create_more_dialog.findViewById(R.id.text_veiw_exit);
        final CustomTextView exitDialogCancelButton = (CustomTextView) create_more_dialog.findViewById(R.id.btn_app_no);
        exitDialogCancelButton.setText("NOT NOW");
        final CustomTextView exitDialogOkButton = (CustomTextView) create_more_dialog.findViewById(R.id.btn_app_yes);
        exitDialogOkButton.setText("YES");
        exitDialogCancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                create_more_dialog.dismiss();
                Intent intent = new Intent(VideoViewActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        exitDialogOkButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                create_more_dialog.dismiss();
                // If the interstitial has loaded, MainActivity is started from its close callback.
                // Otherwise it is started right away. Both paths pass createmore = 1.
                if (adManager.isLoaded()) {
                    adManager.setAdListener(new AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(VideoViewActivity.this, MainActivity.class);
                            intent.putExtra("createmore", 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                    adManager.show();
                } else {
                    Intent intent = new Intent(VideoViewActivity.this, MainActivity.class);
                    intent.putExtra("createmore", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
        create_more_dialog.show();
    }

    /**
     * These checks use the same preference counters as the rate dialog, so taps here count toward
     * those thresholds too. Past more than four YES taps or more than six NOT NOW taps, the
     * activity just finishes without starting MainActivity.
     */
    private void showShareAppDialog() {
        if (PreferenceManager.getRateYesCount() > 4) {
            finish();
        } else if (PreferenceManager.getRateLaterCount() > 6) {
            finish();
        } else {
            Dialog rateAppDialog = new Dialog(activityContext);
            rateAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateAppDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
            rateAppDialog.setContentView(R.layout.exit_app_dialog);
            // Not cancelable, so back or an outside tap cannot close it. The user must choose one
            // of the two buttons.
            rateAppDialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = rateAppDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            if (AppState.getScreenWidth() >= 720) {
                lp.width = AppState.dpToPx(320);
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(lp);
            ((CustomTextView) rateAppDialog.findViewById(R.id.text_veiw_exit)).setText("Share App to Friend ?");
            // The "yes" button opens the store page.
            CustomTextView exitDialogOkButton = (CustomTextView) rateAppDialog.findViewById(R.id.btn_app_yes);
            ((CustomTextView) rateAppDialog.findViewById(R.id.btn_app_no)).setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // NOT NOW here increments the same later counter as the rate dialog.
                    PreferenceManager.setRateLaterCount(PreferenceManager.getRateLaterCount() + 1);
                    rateAppDialog.dismiss();
                    Intent intent = new Intent(VideoViewActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
            exitDialogOkButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    PreferenceManager.setRateYesCount(PreferenceManager.getRateYesCount() + 1);
                    startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + VideoViewActivity.this.getPackageName())), 99);
                    rateAppDialog.dismiss();
                }
            });
            rateAppDialog.show();
        }
    }

    public void onBackPressed() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            // The seek bar is reset only when the video was playing at the moment of the back
            // press.
            seekBar.setProgress(0);
        }
        try {
            handler.removeCallbacks(progressUpdater);
        } catch (Exception e) {
        }
        // Other callers suspend the player and return to MainActivity with a cleared task. A
        // "vmaker" caller enters the dialog flow only if the video played, so after a playback
        // error a back press leaves this screen open.
        if (!fromActivity.equals("vmaker")) {
            if (videoView != null) {
                videoView.suspend();
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (playable) {
            showRateDialog();
        }
    }

    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    public void onClick(View v) {
        // Shows the play button again when called for the player area while the video is playing.
        if (v == playerLayout && videoView.isPlaying()) {
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the player. The label is updated here because the progress
        // loop may be stopped while paused.
        if (fromUser) {
            videoView.seekTo(progress);
            try {
                currentTimeView.setText(formatTime(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    protected void onPause() {
        super.onPause();
        // Records that a playing video was interrupted by the pause. A video the user had paused
        // leaves resumePending false.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            resumePending = true;
            handler.removeCallbacks(progressUpdater);
            playPauseButton.setImageResource(R.drawable.play_btn);
        }
    }

    protected void onResume() {
        super.onResume();
        // Mirrors the play branch of playPauseClickListener: hide the button and restart the 100
        // ms progress loop, but only after an interruption recorded by onPause.
        if (videoView != null && resumePending) {
            resumePending = false;
            videoView.start();
            playPauseButton.setImageResource(R.drawable.pause_btn);
            playPauseButton.setVisibility(View.GONE);
            handler.postDelayed(progressUpdater, 100);
        }
    }

}
