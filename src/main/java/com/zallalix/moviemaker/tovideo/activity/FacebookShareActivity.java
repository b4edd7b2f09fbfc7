/*
 * Plays a video file whose path arrives in the "videourl" intent extra and lets the user post it
 * with a message to Facebook. onCreate sizes a square player box, wires the views and attaches
 * player callbacks. The play button starts or pauses playback and schedules progressUpdater, which
 * polls the position every 100 ms to drive the seek bar and time label, while seek bar drags write
 * back into the player. shareVideo posts through ShareApi when the access token holds
 * "publish_actions"; with no token it starts a publish login whose success calls shareVideo again.
 * The progress dialog field is shared by all these callbacks.
 */
package com.zallalix.moviemaker.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AppState;

public class FacebookShareActivity
    extends Activity
    implements OnSeekBarChangeListener {

  String videoPath;
  VideoView videoView;
  ImageButton backButton, playButton;
  RelativeLayout videoContainer;
  Button shareButton;
  EditText messageInput;
  CustomTextView currentTimeView, durationView;
  SeekBar seekBar;
  Context context;
  /**
   * Length in milliseconds, set in onPrepared and also used as the seek bar maximum, so seek bar
   * progress is in milliseconds too.
   */
  int videoDuration = 0;
  /**
   * Null until the first share attempt; the share and login callbacks replace or dismiss it.
   */
  ProgressDialog progressDialog = null;
  /**
   * Created when the activity is constructed on the main thread, so progressUpdater runs there and
   * can update views directly.
   */
  Handler handler = new Handler();
  /**
   * Created in onCreate; login results reach it only through onActivityResult.
   */
  CallbackManager callbackManager;

  // Formats milliseconds as mm:ss.
  public static String formatTime(long time) {
    // Minutes come from whole-minute truncation and seconds are the remainder, so 125000 ms gives
    // 2 and 125 - 120 = 5, "02:05". Minutes are not capped at 59: 3725000 ms gives "62:05".
    return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(time), TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));

  }

  OnClickListener backClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      onBackPressed();
    }
  };
  OnClickListener shareClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      shareVideo(messageInput.getText().toString());
    }
  };
  OnClickListener playClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      if (videoView != null) {
        // Pausing removes the pending tick so the label and bar stop where playback stopped.
        if (videoView.isPlaying()) {
          videoView.pause();
          playButton.setImageResource(R.drawable.share_play);
          handler.removeCallbacks(progressUpdater);
        } else {
          videoView.start();
          playButton.setImageResource(R.drawable.share_pause);
          // The first tick runs 100 ms after start; each tick then schedules the next.
          handler.postDelayed(progressUpdater, 100);
        }
      }
    }
  };

  Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      // A tick reschedules itself only while playing, so after a pause, completion or error the
      // loop ends on its own.
      if ((videoView != null) && videoView.isPlaying()) {
        int currentPos = videoView.getCurrentPosition();
        // This programmatic update also reaches onProgressChanged, but with fromUser false, so it
        // does not seek.
        seekBar.setProgress(currentPos);
        try {
          currentTimeView.setText("" + formatTime(currentPos));
        } catch (ParseException e) {
          e.printStackTrace();
        }
        handler.postDelayed(progressUpdater, 100);
      }
    }
  };

  private void initViews() {
    backButton = (ImageButton) findViewById(R.id.backButton);
    backButton.setOnClickListener(backClickListener);
    shareButton = (Button) findViewById(R.id.share_button);
    shareButton.setOnClickListener(shareClickListener);
    videoContainer = (RelativeLayout) findViewById(R.id.share_video_iners_container);
    videoView = (VideoView) findViewById(R.id.videoView);
    playButton = (ImageButton) findViewById(R.id.iv_play_video);
    playButton.setOnClickListener(playClickListener);
    seekBar = (SeekBar) findViewById(R.id.fb_seek);
    seekBar.setOnSeekBarChangeListener(this);
    currentTimeView = (CustomTextView) findViewById(R.id.tv_curr_trim);
    durationView = (CustomTextView) findViewById(R.id.tv_time_trim);
    messageInput = (EditText) findViewById(R.id.post_msg);
    messageInput.setText("VideoMaker...");


  }


  private void shareVideo(String message) {
    // videoPath is treated as an absolute filesystem path and turned into a file URI for the SDK.
    Uri videoUri = Uri.parse("file://" + videoPath);
    ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoUri).build();

    List<ShareVideo> videos = new ArrayList<ShareVideo>();
    videos.add(video);

    ShareVideoContent content = new ShareVideoContent.Builder()
        .setMessage(message)
        .setVideo(video)
        .build();
    // Three outcomes: no token starts a login, a token with publish permission posts, and a token
    // without it shows a toast.
    if (AccessToken.getCurrentAccessToken() != null) {
      // A new dialog is shown unless one is showing already; the share callbacks dismiss it, so a
      // later share (after a cancel or an error) shows it again.
      if (progressDialog == null || !progressDialog.isShowing()) {
        progressDialog = new ProgressDialog(context, R.style.progressDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Posting video on Facebook...");
        progressDialog.show();
      }
      // A token without "publish_actions" does not trigger a new login; the just-shown dialog is
      // dismissed at once.
      if (hasPublishPermission()) {
        ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
          @Override
          public void onCancel() {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            Toast.makeText(context, "Authorization reason post be Cancelled.", Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onSuccess(Sharer.Result result) {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            Toast.makeText(context, "You can now watch your video on Facebook Wall.", Toast.LENGTH_SHORT).show();
            // Closes the activity only after a successful post; cancel and error leave the user
            // here to retry.
            finish();
          }

          @Override
          public void onError(FacebookException error) {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            Toast.makeText(context, "Authorization error...", Toast.LENGTH_SHORT).show();
          }
        });
      } else {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        Toast.makeText(context, "Permission not Granted it", Toast.LENGTH_SHORT).show();
      }
    } else {

      // The result comes back through onActivityResult and callbackManager to the callback
      // registered on the next line.
      LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
      LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {
          Toast.makeText(context, "Authorization reason login be Cancelled.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
          // A fresh dialog is built here even if an earlier one exists, and shareVideo then sees it
          // showing and does not build another.
          progressDialog = new ProgressDialog(context, R.style.progressDialogStyle);
          progressDialog.setCancelable(false);
          progressDialog.setMessage("Posting video on Facebook...");
          progressDialog.show();
          // Now that the token is set, this call takes the posting branch instead of logging in
          // again.
          shareVideo(messageInput.getText().toString());
        }

        @Override
        public void onError(FacebookException error) {
          Toast.makeText(context, "Authorization error in login.", Toast.LENGTH_SHORT).show();
        }

      });
    }
  }

  private void setupVideoPlayer() {
    videoView.setVideoPath(videoPath);
    videoView.setOnPreparedListener(new OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // Parks the player at 100 ms while the bar and label are reset to zero.
        videoView.seekTo(100);
        playButton.setImageResource(R.drawable.share_play);
        seekBar.setProgress(0);
        currentTimeView.setText("00:00");
        videoDuration = mp.getDuration();
        // Using the duration as the maximum keeps bar units equal to player milliseconds.
        seekBar.setMax(videoDuration);
        try {
          durationView.setText("" + formatTime(videoDuration));
        } catch (Exception e) {
        }
      }
    });
    videoView.setOnErrorListener(new OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int arg1, int arg2) {
        Toast.makeText(context, "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
        try {
          handler.removeCallbacks(progressUpdater);
        } catch (Exception e) {
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
      }
    });
    videoView.setOnCompletionListener(new OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer arg0) {
        // The same reset as onPrepared, so a finished video can be replayed from the start.
        videoView.seekTo(100);
        playButton.setImageResource(R.drawable.share_play);
        seekBar.setProgress(0);
        currentTimeView.setText("00:00");
        // Stops any tick still queued when playback ends.
        handler.removeCallbacks(progressUpdater);
      }
    });
  }

  private boolean hasPublishPermission() {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // A null token means no permission, so this is false before any login.
    return accessToken != null && accessToken.getPermissions().contains("publish_actions");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Without this forwarding the login callback registered in shareVideo would never run.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_publish_on_fb);
    // Kept so anonymous callbacks can build toasts and dialogs against this activity.
    context = FacebookShareActivity.this;
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    videoPath = getIntent().getStringExtra("videourl");

    // The SDK is initialised before the CallbackManager is created and before any share or login
    // call.
    FacebookSdk.sdkInitialize(getApplicationContext());
    callbackManager = CallbackManager.Factory.create();

    initViews();
    // The container becomes a square whose side is the screen width less AppState.dpToPx(32), with
    // AppState.dpToPx(16) above it.
    int w = AppState.getScreenWidth() - AppState.dpToPx(32);
    android.widget.LinearLayout.LayoutParams linParms = new android.widget.LinearLayout.LayoutParams(w, w);
    linParms.setMargins(0, AppState.dpToPx(16), 0, 0);
    videoContainer.setLayoutParams(linParms);
    // Aligning to all four parent edges makes the video view fill the square container.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    videoView.setLayoutParams(params);


    setupVideoPlayer();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the keep-screen-on flag added in onCreate.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only drags by the user seek the player; updates from progressUpdater arrive with fromUser
    // false and are ignored here.
    if (fromUser == true) {
      videoView.seekTo(progress);
      try {
        currentTimeView.setText("" + formatTime(progress));
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
