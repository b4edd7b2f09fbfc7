/*
 * Robolectric tests drive the song picker from start to finish. Songs are copies of the bundled
 * tone asset written to external storage: device songs are indexed in the media store, and online
 * songs are served by a local HttpServer whose address is written into Constants.DOMAIN_URL. Each
 * test opens AudioSelectActivity, either from the intent VideoMakerActivity asks a result for or
 * directly with a "mindex" extra. It then reads row texts, taps rows and checks the result code
 * and the "audiopath" and "audioname" extras. Background work is awaited by idling the main
 * looper, either at once or in waitFor's polling loop.
 */
package com.zallalix.moviemaker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import com.video.maker.VideoMakerActivity;
import com.zallalix.moviemaker.tovideo.activity.AudioSelectActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import unnamed.Constants;
import unnamed.ContentServer;
import unnamed.OnlineMusicFragment;

/**
 * Picking music for a movie (issue 10): VideoMakerActivity's music panel opens AudioSelectActivity, which lists the
 * device's songs (with the toolbar search) or the app's and the server's songs, and hands the chosen one back.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSelectTest {

    private HttpServer server;

    @After
    public void stopServer() {
        // A zero delay makes HttpServer close without waiting for exchanges still in progress.
        if (server != null) server.stop(0);
    }

    @Test
    public void deviceSongIsSearchedPickedAndReachesTheMovie() throws Exception {
        // Registered before any addAudio call, because those inserts go to the media store's
        // external audio URI.
        MediaStoreProvider.register();
        addAudio(copyTone("Music/Sunrise.mp3"), "Sunrise");
        addAudio(copyTone("Music/Night Drive.mp3"), "Night Drive");
        // Indexed as audio but never listed: the expected rows below hold only the two .mp3 songs.
        addAudio(copyTone("Music/notes.txt"), "Notes");
        // The video can carry only MP3 music.
        addAudio(copyTone("Music/Live.m4a"), "Live");
        // setup() takes the maker through create, start and resume, so its music panel views exist
        // and can be clicked.
        VideoMakerActivity maker = Robolectric.buildActivity(VideoMakerActivity.class).setup().get();

        maker.findViewById(R.id.audioControlNext).performClick();
        // Robolectric only records the started activity, so the recorded intent is replayed into a
        // picker built by hand; the same intent is later paired with the result.
        Intent pick = shadowOf(maker).getNextStartedActivityForResult().intent;
        AudioSelectActivity select = Robolectric.buildActivity(AudioSelectActivity.class, pick).setup().get();
        RecyclerView list = select.findViewById(R.id.rvThumbnails);
        // Sunrise was inserted first but lists second, so rows come sorted by title rather than by
        // insertion.
        assertEquals(asList("Night Drive", "Sunrise"), texts(list, R.id.mus_title));

        Toolbar toolbar = select.findViewById(2131755247);
        // Expanding the search item creates its SearchView, so the query field below can be found.
        toolbar.getMenu().performIdentifierAction(2131755685, 0);
        SearchView search = (SearchView) toolbar.getMenu().findItem(2131755685).getActionView();
        EditText query = search.findViewById(R.id.search_src_text);
        // The lowercase query still keeps "Sunrise", so the filter ignores case.
        query.setText("sun");
        assertEquals(asList("Sunrise"), texts(list, R.id.mus_title));
        // An empty query brings back every listed song in the same sorted order.
        query.setText("");
        assertEquals(asList("Night Drive", "Sunrise"), texts(list, R.id.mus_title));

        // With the filter cleared, child 1 is Sunrise, per the order checked just above.
        list.getChildAt(1).findViewById(R.id.linear_click_area).performClick();
        ShadowActivity result = shadowOf(select);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Hands the picker's result back to the maker as if the system delivered it; idling then
        // lets the maker apply it before the title is read.
        shadowOf(maker).receiveResult(pick, result.getResultCode(), result.getResultIntent());
        idle();
        // The path is the absolute file path stored in the media store's DATA column, not a
        // content URI.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music/Sunrise.mp3").getPath(),
                result.getResultIntent().getStringExtra("audiopath"));
        assertEquals("Sunrise", ((TextView) maker.findViewById(R.id.audioTitleText)).getText().toString());
    }

    @Test
    public void onlineSongIsDownloadedThenPicked() throws Exception {
        // All three served names hold the same tone bytes; the returned folder lets a song be
        // removed from the server mid-test.
        File content = serve("tone.mp3", "online.mp3", "gone.mp3");
        File appMusic = new File(Environment.getExternalStorageDirectory(), "MovieMaker/music");
        // tone.mp3 is both local and served, yet only three rows appear, so a downloaded song is
        // listed once, from the app folder, ahead of the server-only ones.
        copyTone("MovieMaker/music/tone.mp3");
        AudioSelectActivity select = open(0);
        RecyclerView list = select.findViewById(R.id.rvThumbnails);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(asList("tone.mp3", "gone.mp3", "online.mp3"), texts(list, R.id.audio_name));
        // The delete_audio view is hidden on the local song and shown on server-only rows, where
        // clicking it starts a download.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete_audio).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.delete_audio).getVisibility());

        // Tapping a song that is not downloaded yet does not finish the picker.
        list.getChildAt(2).findViewById(R.id.item_layout).performClick();
        assertFalse(select.isFinishing());
        // A listed song that the server no longer has.
        new File(content, "Songs/gone.mp3").delete();
        // Child 1 is gone.mp3, which the server can no longer send, so the download ends in the
        // error toast.
        list.getChildAt(1).findViewById(R.id.delete_audio).performClick();
        waitFor(() -> "File Download Error".equals(ShadowToast.getTextOfLatestToast()));
        list.getChildAt(2).findViewById(R.id.delete_audio).performClick();
        // Download completion is detected by the saved file reaching the tone's full length;
        // waitFor polls for up to 10 seconds.
        waitFor(() -> new File(appMusic, "online.mp3").length() == tone().length);

        list.getChildAt(2).findViewById(R.id.item_layout).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(new File(appMusic, "online.mp3").getPath(), shadowOf(select).getResultIntent().getStringExtra("audiopath"));
        // The name extra drops the ".mp3" extension of the file name.
        assertEquals("online", shadowOf(select).getResultIntent().getStringExtra("audioname"));
    }

    @Test
    public void songNameLeadingOutOfTheMusicFolderIsNotDownloaded() throws Exception {
        // The server answers Songs/../escape.mp3 with the file beside Songs/.
        copyTone("content/escape.mp3");
        // Started with no songs; serve() still sets DOMAIN_URL, so the fragment downloads from
        // this server.
        serve();
        copyTone("MovieMaker/music/tone.mp3");
        AudioSelectActivity select = open(0);
        ((OnlineMusicFragment) select.getSupportFragmentManager().getFragments().get(0)).downloadSong("../escape.mp3");
        waitFor(() -> "File Download Error".equals(ShadowToast.getTextOfLatestToast()));
        // Had the "../" been kept, the file would land one level above MovieMaker/music, which is
        // where this checks.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MovieMaker/escape.mp3").exists());
    }

    @Test
    public void offlineShowsOnlyTheAppSongs() throws Exception {
        copyTone("MovieMaker/music/tone.mp3");
        // Without an active network the picker shows the toast and lists only the songs already in
        // the app folder.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RecyclerView list = open(0).findViewById(R.id.rvThumbnails);
        assertEquals("Please connect to Internet...", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("tone.mp3"), texts(list, R.id.audio_name));
    }

    @Test
    public void backingOutCancels() {
        MediaStoreProvider.register();
        AudioSelectActivity select = open(1);
        // Clicking this view finishes the picker without setting a result, so the result code
        // stays canceled.
        select.findViewById(2131755248).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }

    /**
     * Builds the picker without going through the maker, choosing its list through the "mindex"
     * extra.
     */
    private static AudioSelectActivity open(int mindex) {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AudioSelectActivity.class).putExtra("mindex", mindex);
        return Robolectric.buildActivity(AudioSelectActivity.class, pick).setup().get();
    }

    /** Starts the content server on a folder whose Songs/ holds the tone under each name. */
    private File serve(String... songs) throws Exception {
        for (String song : songs) copyTone("content/Songs/" + song);
        File content = new File(Environment.getExternalStorageDirectory(), "content");
        // Port 0 lets the system pick a free port; the actual port is read back from the server
        // address.
        server = ContentServer.start(content, new InetSocketAddress("127.0.0.1", 0));
        // DOMAIN_URL is static, so each test that serves overwrites it with its own server's port.
        Constants.DOMAIN_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return content;
    }

    private static byte[] tone() {
        // Reads the asset fresh on each call; callers compare downloaded file lengths against its
        // size.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("music/tone.mp3")) {
            return in.readAllBytes();
        } catch (Exception e) {
            // Wraps any read failure so the helper needs no checked exception.
            throw new AssertionError(e);
        }
    }

    private static File copyTone(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are created first; an existing file of the same path is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(tone());
        }
        return file;
    }

    private static void addAudio(File file, String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        // title_key is filled by hand as the lowercased title, next to the standard columns.
        values.put("title_key", title.toLowerCase());
        values.put(MediaStore.Audio.Media.ARTIST, "Artist");
        values.put(MediaStore.Audio.Media.ALBUM, "Album");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static List<String> texts(RecyclerView list, int id) {
        // Idling first lets pending adapter updates lay out the rows; only attached children are
        // read, in screen order.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the 10-second limit; each round idles the looper so main-thread
        // callbacks of background work can run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more after the loop, so a timeout fails here rather than passing silently.
        assertTrue(condition.getAsBoolean());
    }
}
