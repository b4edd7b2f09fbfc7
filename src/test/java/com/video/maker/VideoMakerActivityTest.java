/*
 * Tests VideoMakerActivity end to end under Robolectric. setUp writes three single-colour JPEG
 * frames and copies the bundled theme and music assets into external storage. It then serves a
 * small theme folder from an HttpServer on a free local port and points Constants.DOMAIN_URL at
 * that server. Each test starts the activity, drives it through clicks and activity results, and
 * checks the saved MP4 by reading it back with jcodec. tearDown stops the server and restores the
 * URL, so static state does not leak into the next test.
 */
package com.video.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import com.zallalix.moviemaker.MediaStoreProvider;
import com.zallalix.moviemaker.R;
import com.zallalix.moviemaker.tovideo.activity.AudioSelectActivity;
import com.zallalix.moviemaker.tovideo.activity.VideoViewActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppState;
import unnamed.Constants;
import unnamed.ContentServer;
import unnamed.FrameInfo;
import unnamed.Option;
import unnamed.ThemePanel;

/**
 * Making a video from the frames SelectImageActivity leaves in MovieMaker/QyzxcTmp: themes from the
 * Themes folder and the content server stand-in on this machine, music, slide times, and the saved MP4
 * read back with jcodec.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMakerActivityTest {
    /**
     * These are opaque red, green and blue. One JPEG is written per colour as 0.jpg to 2.jpg,
     * which is why the tests expect 3 slides and 3 video frames.
     */
    static final int[] COLOURS = {0xffff0000, 0xff00ff00, 0xff0000ff};

    File app;
    HttpServer server;
    /**
     * The URL is captured when JUnit creates the instance, before setUp replaces it, so tearDown
     * can put the original value back.
     */
    String domainUrl = Constants.DOMAIN_URL;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.register();
        app = new File(Environment.getExternalStorageDirectory(), "MovieMaker");
        File tmp = new File(app, "QyzxcTmp");
        tmp.mkdirs();
        // AppState lives in static fields that survive from one test to the next, so the list is
        // cleared here and then given one FrameInfo for each frame file.
        AppState.selectedImages.clear();
        for (int i = 0; i < COLOURS.length; i++) {
            Bitmap frame = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
            new Canvas(frame).drawColor(COLOURS[i]);
            try (OutputStream out = new FileOutputStream(new File(tmp, i + ".jpg"))) {
                frame.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
            AppState.selectedImages.add(new FrameInfo());
        }
        // As MainActivity copies them on start.
        copyAssets("themes", new File(app, "Themes"));
        copyAssets("music", new File(app, "music"));
        // The theme selection is static as well, so each test starts with no theme picked.
        AppState.selectedThemePath = null;
        AppState.selectedThemeTitle = null;

        // The theme server's folder: a square and a portrait theme, drawn as the stored one.
        File themes = new File(Environment.getExternalStorageDirectory(), "content/Themes");
        themes.mkdirs();
        // All three server files are copies of the stored beach image, so they draw the same
        // orange border. Only the square snow theme has both a thumbnail and a full image; the
        // portrait one has a thumbnail only.
        for (String name : List.of("n_thumb_snow_2.png", "n_snow_2.png", "p_thumb_snow_3.png")) {
            Files.copy(new File(app, "Themes/n_beach_1.png").toPath(), new File(themes, name).toPath());
        }
        // Port 0 lets the operating system choose a free port, and the next line reads that port
        // back to build the URL.
        server = ContentServer.start(themes.getParentFile(), new InetSocketAddress("127.0.0.1", 0));
        Constants.DOMAIN_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        Constants.DOMAIN_URL = domainUrl;
    }

    void copyAssets(String from, File to) throws Exception {
        to.mkdirs();
        for (String name : RuntimeEnvironment.getApplication().getAssets().list(from)) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(from + "/" + name)) {
                Files.copy(in, new File(to, name).toPath());
            }
        }
    }

    /** Runs the main looper while background threads (Volley, AsyncTask) work, until result gives non-null. */
    static <T> T waitFor(Supplier<T> result) throws Exception {
        // The deadline is 60 s of real time. Each pass sleeps 10 ms so background threads can make
        // progress, then advances the main looper by 100 ms so their posted callbacks run.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            T value = result.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("timed out");
    }

    /** Starts the screen as SelectImageActivity does and waits for the server's theme list. */
    VideoMakerActivity start(int instaMode) throws Exception {
        // The static adapter is cleared so that waitFor sees the adapter this start builds and not
        // one left over from an earlier call.
        ThemePanel.themeAdapter = null;
        // The tests pass 0 and 2 here. With 2, the theme list switches to square themes even when
        // the preference is portrait.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMakerActivity.class).putExtra("instaidx", instaMode);
        VideoMakerActivity activity = Robolectric.buildActivity(VideoMakerActivity.class, intent).setup().get();
        waitFor(() -> ThemePanel.themeAdapter);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static List<String> themeFiles() {
        List<String> names = new ArrayList<String>();
        for (Option option : ThemePanel.themes) {
            // Only the file name is kept. For example, ".../Themes/n_thumb_beach_1.png" becomes
            // "n_thumb_beach_1.png".
            names.add(option.thumbnailUri.substring(option.thumbnailUri.lastIndexOf('/') + 1));
        }
        return names;
    }

    static void tapTheme(VideoMakerActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.listThemes);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageThumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickMusic(VideoMakerActivity activity, String path) {
        activity.findViewById(R.id.audioControlNext).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("mindex", -1));
        // The test delivers the picker's result directly, as if the user had chosen the file in
        // AudioSelectActivity.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("audiopath", path).putExtra("audioname", new File(path).getName()));
    }

    /** Taps Save and returns the MP4 VideoViewActivity is opened with. */
    static File save(VideoMakerActivity activity) throws Exception {
        activity.findViewById(R.id.btnSaveVideo).performClick();
        // Saving happens in the background, so the started activity is null until encoding
        // finishes.
        Intent view = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(VideoViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("vmaker", view.getStringExtra("fromactivity"));
        assertTrue(activity.isFinishing());
        return new File(view.getStringExtra("videourl"));
    }

    /** Number of pixels of the theme's orange border in the pager as drawn on screen. */
    static int themePixels(VideoMakerActivity activity) {
        View pager = activity.findViewById(R.id.pagerSlides);
        Bitmap shot = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
        pager.draw(new Canvas(shot));
        int count = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                int c = shot.getPixel(x, y);
                // This counts orange pixels: red above 200, green from 121 to 219 and blue below
                // 80. For example, (255,165,0) counts, but the red photo (255,0,0) fails the green
                // check, so with no theme the count is 0.
                count += (c >> 16 & 0xff) > 200 && (c >> 8 & 0xff) > 120 && (c >> 8 & 0xff) < 220 && (c & 0xff) < 80 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void makesVideoWithThemeMusicFromOffsetAndSlideTime() throws Exception {
        VideoMakerActivity activity = start(0);
        assertEquals(3, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pagerSlides)).getAdapter().getCount());
        // The stored beach theme comes first, then the server's square snow theme. The portrait
        // p_thumb_snow_3 is left out because the ratio is square.
        assertEquals(List.of("n_thumb_beach_1.png", "n_thumb_snow_2.png"), themeFiles());

        assertEquals(0, themePixels(activity));
        tapTheme(activity, 0);
        // The selected path is the full image, not the thumbnail the user tapped.
        assertEquals("file://" + app + "/Themes/n_beach_1.png", AppState.selectedThemePath);
        assertTrue(themePixels(activity) > 100);
        // A tap while a theme is picked clears it, from the preview too; the next tap picks it again.
        tapTheme(activity, 0);
        assertEquals(null, AppState.selectedThemePath);
        assertEquals(0, themePixels(activity));
        tapTheme(activity, 0);
        assertTrue(themePixels(activity) > 100);

        pickMusic(activity, app + "/music/tone.mp3");
        SeekBar offset = activity.findViewById(R.id.audioSeekBar);
        // tone.mp3 holds 80 MPEG-2 frames of 576 samples at 22.05 kHz: 2.09 s.
        assertEquals(2090, offset.getMax(), 10);
        // Progress is measured in milliseconds, so the music starts 1 s in.
        offset.setProgress(1000);

        activity.findViewById(R.id.btnDurationCustom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A lone decimal point is no slide time: the dialog stays open.
        ((EditText) dialog.findViewById(R.id.maxDuration)).setText(".");
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.maxDuration)).setText("3");
        dialog.findViewById(R.id.btnOK).performClick();

        File mp4 = save(activity);
        assertEquals(app, mp4.getParentFile());
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4));
        DemuxerTrackMeta video = demuxer.getVideoTracks().get(0).getMeta();
        assertEquals(3, video.getTotalFrames());
        // 3 slides × 3 s = 9 s.
        assertEquals(9.0, video.getTotalDuration(), 0.01);
        DemuxerTrackMeta audio = demuxer.getAudioTracks().get(0).getMeta();
        // The music from its second 1 to its end.
        assertEquals(1.09, audio.getTotalDuration(), 0.03);

        // The first frame is the red photo with the theme's orange border drawn over it.
        Picture first = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getNativeFrame();
        int width = first.getPlaneWidth(0);
        byte[] luma = first.getPlaneData(0);
        // (48, 32) is the centre of a 96 × 64 frame, which is the dark red photo. (1, 1) lies in
        // the bright border. The test treats values below −20 as dark and values above 20 as
        // bright.
        assertTrue(luma[width * 32 + 48] < -20);
        assertTrue(luma[width + 1] > 20);

        // Registered in the media store as the home screen's video list queries it.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + " like ?", new String[] {"%/MovieMaker/%"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(mp4.getName(), row.getString(row.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
        }
    }

    @Test
    public void fixedTotalWithMusicClearedIsSilent() throws Exception {
        VideoMakerActivity activity = start(0);
        // Only MP3 music can be muxed: another file is refused.
        File m4a = new File(app, "music/song.m4a");
        // The file holds the same MP3 bytes under an .m4a name, so it is refused because of its
        // name, not its content.
        Files.copy(new File(app, "music/tone.mp3").toPath(), m4a.toPath());
        pickMusic(activity, m4a.getPath());
        assertEquals("Only MP3 music can be added.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutAudioInfo).getVisibility());

        pickMusic(activity, app + "/music/tone.mp3");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutAudioInfo).getVisibility());
        // Removing the music means the video is saved without an audio track, which the check
        // below expects as exactly one track.
        activity.findViewById(R.id.closeAudioBtn).performClick();
        // Fixed total: 15 s spread over the 3 slides.
        activity.findViewById(R.id.radio_fixed_total).performClick();

        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(save(activity)));
        assertEquals(1, demuxer.getTracks().size());
        // The 15 s total over 3 slides comes to 5 s per slide.
        assertEquals(15.0, demuxer.getVideoTracks().get(0).getMeta().getTotalDuration(), 0.01);
    }

    /** A category whose name begins another's ("fire", "firefly") lists only its own themes. */
    @Test
    public void categoryListsOnlyItsOwnThemes() throws Exception {
        // Both categories get a copy of the beach thumbnail. "fire" is a prefix of "firefly",
        // which is the case this test covers.
        for (String name : List.of("n_thumb_fire_1.png", "n_thumb_firefly_1.png")) {
            Files.copy(new File(app, "Themes/n_thumb_beach_1.png").toPath(), new File(app, "Themes/" + name).toPath());
        }
        VideoMakerActivity activity = start(0);
        ViewGroup row = activity.findViewById(R.id.layoutThemes);
        for (int i = 0; i < row.getChildCount(); i++) {
            View category = row.getChildAt(i);
            if ("fire".equals(((TextView) category.findViewById(R.id.textThemeName)).getText().toString())) {
                category.findViewById(R.id.layoutThemeItem).performClick();
            }
        }
        // Only the "fire" category was clicked, so its list must contain just n_thumb_fire_1 and
        // not the firefly theme.
        assertEquals(1, ThemePanel.themeAdapter.getItemCount());
    }

    @Test
    public void themesFollowTheRatioAndInstagramForcesSquare() throws Exception {
        // The preference is set before start so the theme list is built for portrait.
        PreferenceManager.setAspectRatio("portrait");
        start(0);
        assertEquals(List.of("p_thumb_beach_1.png", "p_thumb_snow_3.png"), themeFiles());

        VideoMakerActivity activity = start(2);
        assertEquals(List.of("n_thumb_beach_1.png", "n_thumb_snow_2.png"), themeFiles());

        // A server theme is downloaded (thumbnail, then full image) on the first tap and picked on the next.
        tapTheme(activity, 1);
        // The check returns true once the download has finished, and null keeps waitFor polling.
        waitFor(() -> ThemePanel.themes.get(1).needsDownload ? null : true);
        assertTrue(new File(app, "Themes/n_snow_2.png").exists());
        tapTheme(activity, 1);
        assertEquals("file://" + app + "/Themes/n_snow_2.png", AppState.selectedThemePath);

        // Online but with the server gone, the panel still offers the stored themes.
        server.stop(0);
        start(2);
        assertEquals(2, ThemePanel.themeAdapter.getItemCount());

        // Offline, the panel lists only the stored themes, the downloaded one among them.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start(2);
        // The comparison uses a Set because the offline listing order is not what is being
        // checked.
        assertEquals(Set.of("n_thumb_beach_1.png", "n_thumb_snow_2.png"), Set.copyOf(themeFiles()));
    }
}
