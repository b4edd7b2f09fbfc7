/*
 * Tests VideoViewActivity against a small file in the MovieMaker folder on external storage. The
 * activity is opened with the file path and an extra naming the caller. Robolectric's video view,
 * media player, dialog and toast shadows stand in for playback and the screens it shows. Tests
 * also cover sharing, deleting through the fake media store, and the chain of back dialogs. The
 * back dialogs depend on three counters in PreferenceManager, so each test resets them first.
 * Looper idling is needed wherever the activity posts delayed work, such as the progress loop and
 * the return home after a delete.
 */
package com.zallalix.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import com.zallalix.moviemaker.tovideo.activity.VideoViewActivity;
import com.zallalix.moviemaker.tovideo.imagealbumselection.MainActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** VideoViewActivity: play, pause, seek, share and delete a saved video, and the dialogs on the way back. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    /**
     * The video file under test, written afresh before each test.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "MovieMaker");
        dir.mkdirs();
        video = new File(dir, "Video_1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // A few bytes are written so the file exists on disk for playback, sharing and
            // deletion.
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The back-press and rating counters decide which back dialog appears, so every test
        // starts them at zero.
        PreferenceManager.setBackPressCount(0);
        PreferenceManager.setRateYesCount(0);
        PreferenceManager.setRateLaterCount(0);
    }

    private VideoViewActivity open(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class);
        intent.putExtra("videourl", video.getAbsolutePath());
        // The caller name decides what back does: "main" in the player tests, "vmaker" when coming
        // back from the maker.
        intent.putExtra("fromactivity", from);
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    /** The player reports it is ready, as MediaPlayer does once the file is opened. */
    private static void prepared(ShadowVideoView player, String path, int durationMs) throws Exception {
        // Registers a duration for this path with the shadow media player, so the player prepared
        // below reports it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        // The video view's own prepared listener receives the prepared player, as it would once
        // the real file opened.
        player.getOnPreparedListener().onPrepared(mp);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playPauseAndSeek() throws Exception {
        VideoViewActivity activity = open("main");
        VideoView videoView = activity.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(videoView);
        assertEquals(video.getAbsolutePath(), player.getVideoPath());
        prepared(player, video.getAbsolutePath(), 125000);
        SeekBar seek = activity.findViewById(R.id.seekbar_video);
        View playPause = activity.findViewById(R.id.playpause_button);
        // 125000 ms is 2 minutes and 5 seconds; the seek bar's maximum is the length in
        // milliseconds.
        assertEquals("02:05", text(activity, R.id.text_duration));
        assertEquals(125000, seek.getMax());
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        playPause.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, playPause.getVisibility());
        // The progress loop follows the player: it stands at the one-second frame shown on prepare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // 150 ms of looper time lets the progress loop run at least once.
        assertEquals(1000, seek.getProgress());
        assertEquals("00:01", text(activity, R.id.text_current_timer));

        // A user step on the seek bar (1/20 of the length) moves the player and the time.
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A seek bar key step is max / 20 = 6250, so 1000 + 6250 = 7250; the time shows whole
        // seconds, 00:07.
        assertEquals(7250, seek.getProgress());
        assertEquals(7250, videoView.getCurrentPosition());
        assertEquals("00:07", text(activity, R.id.text_current_timer));

        // A tap on the player area pauses playback and brings back the play button.
        activity.findViewById(R.id.rlayout_player).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, playPause.getVisibility());
    }

    @Test
    public void shareHandsTheFileToTheChooser() {
        VideoViewActivity activity = open("main");
        activity.findViewById(R.id.btn_share).performClick();
        // The share goes through startActivityForResult, so its result can be delivered below.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a file URI of the video itself, not a content URI.
        assertEquals(Uri.fromFile(video), stream);
        assertTrue(new File(stream.getPath()).isFile());

        // An OK result from the chooser is what triggers the success toast.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("Share Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheFileAndItsMediaEntry() {
        // The resolver only reaches the tables once the fake media store is registered.
        MediaStoreProvider.register();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        // A video row whose DATA is the file's path, so the delete can find the entry as well as
        // the file.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        VideoViewActivity activity = open("main");
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The delete runs on the main looper after the dialog button, so the looper is idled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // The return home is posted with a delay, so two seconds of looper time pass first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // home starts a new task in place of this one, so back there leaves the app
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(activity.isFinishing());
    }

    /** Delete then Cancel (or back) keeps the video and reopens the player that the question suspended. */
    @Test
    public void cancelledDeleteKeepsVideoAndPlayer() {
        VideoViewActivity activity = open("main");
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        activity.findViewById(R.id.btn_delete).performClick();
        // 8 dp of the 320 px wide screen
        assertEquals(8f / 320, ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().horizontalMargin, 1e-6f);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Cancel button brings the player back to RESUME.
        assertEquals(ShadowVideoView.RESUME, player.getCurrentVideoState());

        activity.findViewById(R.id.btn_delete).performClick();
        // Cancelling the dialog, as back would, has the same effect as the Cancel button.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.RESUME, player.getCurrentVideoState());
        assertTrue(video.exists());
    }

    /** From the maker, back first asks for a rating (NOT NOW goes home), the next back offers to create more. */
    @Test
    public void backFromMakerAsksRatingThenCreateMore() {
        VideoViewActivity activity = open("vmaker");
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Rate our App?", ((TextView) rate.findViewById(R.id.text_veiw_exit)).getText().toString());
        // NOT NOW counts a later rating and goes home at once.
        rate.findViewById(R.id.btn_app_no).performClick();
        assertEquals(1, PreferenceManager.getRateLaterCount());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        Dialog more = ShadowDialog.getLatestDialog();
        // The second back shows a different dialog, the create-more one, not the rating one.
        assertTrue(more != rate);
        more.findViewById(R.id.btn_app_yes).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The createmore extra of 1 tells home to start a new project.
        assertEquals(1, home.getIntExtra("createmore", 0));
    }

    /** Past the rating limits the prompt becomes "share the app", and past the higher ones back just closes. */
    @Test
    public void ratingCountsTurnThePromptIntoShareThenNothing() {
        // With three yes answers already recorded, the first back offers to share the app instead
        // of rating it.
        PreferenceManager.setRateYesCount(3);
        VideoViewActivity activity = open("vmaker");
        activity.onBackPressed();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("Share App to Friend ?", ((TextView) share.findViewById(R.id.text_veiw_exit)).getText().toString());
        share.findViewById(R.id.btn_app_yes).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
        // Answering yes counts one more, from 3 to 4.
        assertEquals(4, PreferenceManager.getRateYesCount());

        PreferenceManager.setRateYesCount(5);
        // With both counters at 5, back shows nothing and just finishes.
        PreferenceManager.setBackPressCount(5);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A video the player cannot open says so, and back from the maker then shows no dialog chain. */
    @Test
    public void unplayableVideoStopsTheBackDialogs() {
        VideoViewActivity activity = open("vmaker");
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        // The error listener returns true, so the error counts as handled and the toast is the
        // only feedback.
        assertTrue(player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertEquals("Video Player Supporting issue.", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        // No dialog was ever shown and no activity started, so back after an error ends the chain.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
