/*
 * Runs the Facebook screens against a folder named by moviemaker.facebook.dir. answer() writes one
 * JSON file per Graph path into that folder, and posted videos show up as files under me/videos.
 * setUp makes AsyncTasks run inline, signs out, clears the static lists and answers the "me"
 * profile. The static helpers (idle, open, grid, tap, text, framePaths, tapSheetEntry) are shared
 * with other test classes such as DropboxTest. The tests cover picking from albums, reusing cached
 * albums, error and permission paths, building a movie from a date range, and sharing a video.
 */
package com.zallalix.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.zallalix.moviemaker.tovideo.activity.FacebookShareActivity;
import com.zallalix.moviemaker.tovideo.activity.SelectImageActivity;
import com.zallalix.moviemaker.tovideo.facebook.AlbumPhotosListActivity;
import com.zallalix.moviemaker.tovideo.facebook.FbAlbumListActivity;
import com.zallalix.moviemaker.tovideo.facebook.FbMainActivity;
import com.zallalix.moviemaker.tovideo.ideas.FbMovieMakerActivity;
import com.zallalix.moviemaker.tovideo.imagealbumselection.MainActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppState;
import unnamed.FrameInfo;

/** Facebook: sign in and pick photos from albums, a movie from the account's photos, sharing a video. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Literal resource ids for the album row, name and count views; they must equal the ids of the
     * build under test, or findViewById returns null.
     */
    private static final int ALBUM_ROW = 2131755554, ALBUM_NAME = 2131755556, ALBUM_COUNT = 2131755558;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds one JSON answer per Graph path.
     */
    private File graph;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        graph = tmp.newFolder("graph");
        System.setProperty("moviemaker.facebook.dir", graph.getPath());
        // Signed out at the start, so each flow runs its own sign-in.
        AccessToken.setCurrentAccessToken(null);
        AppState.fbAlbums.clear();
        AppState.pendingItems.clear();
        AppState.selectedImages.clear();
        AppState.selectedCount = 0;
        // Every flow reads this profile; one test later deletes me.json to see sign-in fail.
        answer("me", "{\"id\": \"1\", \"name\": \"Ann\"}");
    }

    @After
    public void tearDown() {
        System.clearProperty("moviemaker.facebook.dir");
        // One test sets the permissions property, so it is cleared here too.
        System.clearProperty("moviemaker.facebook.permissions");
    }

    /** The stand-in Graph server's answer for a path. */
    private void answer(String path, String json) throws Exception {
        // The path "me/albums" becomes graph/me/albums.json, and nested paths get their parent
        // folders created.
        File file = new File(graph, path + ".json");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), json);
    }

    private static String photos(String... ids) {
        List<String> data = new ArrayList<>();
        for (String id : ids) {
            data.add("{\"id\": \"" + id + "\", \"source\": \"file:///fb/" + id + ".jpg\", \"picture\": \"file:///fb/" + id + "_s.jpg\"}");
        }
        return "{\"data\": [" + String.join(",", data) + "]}";
    }

    static void idle() {
        // With AsyncTasks run inline, draining the main looper is enough to finish queued work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds the activity through to resumed, then drains the looper so its first loads
        // finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the entry at a position of the share sheet on show. */
    static void tapSheetEntry(int position) {
        GridView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        // Passes a null view; the position and the adapter's item id are enough for the sheet's
        // click listener.
        sheet.performItemClick(null, position, sheet.getAdapter().getItemId(position));
        idle();
    }

    static RecyclerView grid(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // Same forced 1080x4000 layout as in DropboxTest, so findViewHolderForAdapterPosition
        // finds every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static void tap(Activity a, int list, int position, int id) {
        grid(a, list).findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> framePaths() {
        List<String> paths = new ArrayList<>();
        for (FrameInfo frame : AppState.selectedImages) paths.add(frame.path);
        return paths;
    }

    private void twoAlbums() throws Exception {
        // Two albums of three photos each.
        answer("me/albums", "{\"data\": [{\"id\": \"a1\", \"name\": \"Trip\"}, {\"id\": \"a2\", \"name\": \"Home\"}]}");
        answer("a1/photos", photos("p1", "p2", "p3"));
        answer("a2/photos", photos("q1", "q2", "q3"));
    }

    @Test
    public void signInAndPickPhotosFromTwoAlbums() throws Exception {
        twoAlbums();
        // Signed out, so this screen signs in, stores the profile name and then starts the album
        // list.
        FbMainActivity main = open(FbMainActivity.class, new Intent().putExtra("instaidx", 0));
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(FbAlbumListActivity.class.getName(), listIntent.getComponent().getClassName());
        assertEquals("Ann", com.zallalix.moviemaker.tovideo.utils.PreferenceManager.getFacebookName());

        FbAlbumListActivity list = open(FbAlbumListActivity.class, listIntent);
        RecyclerView albums = grid(list, R.id.recycler_view);
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("Trip", text(albums.getChildAt(0), ALBUM_NAME));
        assertEquals("Home", text(albums.getChildAt(1), ALBUM_NAME));

        // "Home": q3 then q1, back to the list, whose row now counts 2.
        tap(list, R.id.recycler_view, 1, ALBUM_ROW);
        AlbumPhotosListActivity home = open(AlbumPhotosListActivity.class, shadowOf(list).getNextStartedActivity());
        tap(home, R.id.recycler_view, 2, R.id.checkArea);
        tap(home, R.id.recycler_view, 0, R.id.checkArea);
        assertEquals("Photos (2)", ((TextView) home.findViewById(R.id.title)).getText().toString());
        home.onBackPressed();
        // Robolectric does not route results between separately built activities, so the list's
        // result is delivered by hand; the Home row's count then reads "2".
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("2", text(grid(list, R.id.recycler_view).getChildAt(1), ALBUM_COUNT));

        // "Trip": p2, then Done.
        tap(list, R.id.recycler_view, 0, ALBUM_ROW);
        AlbumPhotosListActivity trip = open(AlbumPhotosListActivity.class, shadowOf(list).getNextStartedActivity());
        tap(trip, R.id.recycler_view, 1, R.id.checkArea);
        // The title counts picks across albums: 2 from Home plus 1 from Trip gives 3.
        assertEquals("Photos (3)", ((TextView) trip.findViewById(R.id.title)).getText().toString());
        trip.findViewById(R.id.done_button).performClick();
        idle();

        Intent next = shadowOf(trip).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        // Frames keep pick order across both albums and use the photos' source URLs.
        assertEquals(Arrays.asList("file:///fb/q3.jpg", "file:///fb/q1.jpg", "file:///fb/p2.jpg"), framePaths());
    }

    /** The second visit opens the cached albums at once; coming back from them returns to the caller. */
    @Test
    public void secondVisitReturnsFromTheAlbumList() throws Exception {
        twoAlbums();
        // The first visit signs in and caches the albums in AppState.fbAlbums.
        open(FbMainActivity.class, new Intent());
        ActivityController<FbMainActivity> again = Robolectric.buildActivity(FbMainActivity.class, new Intent()).setup();
        FbMainActivity main = again.get();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(FbAlbumListActivity.class.getName(), list.getComponent().getClassName());
        // Giving the first album a count of 2 lets the result below show the caller receiving 2.
        AppState.fbAlbums.get(0).count = 2;
        shadowOf(main).receiveResult(list, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(2, shadowOf(main).getResultIntent().getIntExtra("count", -1));
    }

    /** Failed answers and a missing permission leave no screen stuck behind its spinner. */
    @Test
    public void albumErrorAnswerClosesAndMissingPermissionIsShown() throws Exception {
        // An error answer for the albums makes the screen finish without opening the list.
        answer("me/albums", "{\"error\": {\"message\": \"expired\", \"code\": 190}}");
        FbMainActivity main = open(FbMainActivity.class, new Intent());
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        AccessToken.setCurrentAccessToken(null);
        // Grants only these permissions on the next sign-in, which leaves the photo permission
        // out.
        System.setProperty("moviemaker.facebook.permissions", "public_profile,email");
        main = open(FbMainActivity.class, new Intent());
        assertEquals("Photo permission not granted", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
        // The "all" movie screen needs the same permission: it toasts and its dialog is not left
        // showing.
        Intent all = new Intent().putExtra("type", "all").putExtra("sdate", "0").putExtra("edate", "0");
        open(FbMovieMakerActivity.class, all);
        assertEquals("permission not authorized", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // No answer for the profile.
        AccessToken.setCurrentAccessToken(null);
        // Without a profile answer, sign-in cannot finish and the screen closes.
        new File(graph, "me.json").delete();
        assertTrue(open(FbMainActivity.class, new Intent()).isFinishing());
    }

    /** The photos of the date range are all picked; one unpicked stays out of the movie. */
    @Test
    public void movieFromThePhotosOfADateRange() throws Exception {
        // Four uploaded photos, one of them dated outside the sdate..edate range given below.
        answer("me/photos/uploaded", "{\"data\": ["
                + "{\"id\": \"u1\", \"source\": \"file:///fb/u1.jpg\", \"picture\": \"file:///fb/u1_s.jpg\", \"created_time\": \"2015-03-01T10:00:00+0000\"},"
                + "{\"id\": \"u2\", \"source\": \"file:///fb/u2.jpg\", \"picture\": \"file:///fb/u2_s.jpg\", \"created_time\": \"2015-04-02T10:00:00+0000\"},"
                + "{\"id\": \"u3\", \"source\": \"file:///fb/u3.jpg\", \"picture\": \"file:///fb/u3_s.jpg\", \"created_time\": \"2015-03-20T10:00:00+0000\"},"
                + "{\"id\": \"u4\", \"source\": \"file:///fb/u4.jpg\", \"picture\": \"file:///fb/u4_s.jpg\", \"created_time\": \"2015-03-31T10:00:00+0000\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FbMovieMakerActivity.class)
                .putExtra("type", "month").putExtra("sdate", "1425168000000").putExtra("edate", "1427846399999");
        FbMovieMakerActivity maker = open(FbMovieMakerActivity.class, intent);
        RecyclerView photos = grid(maker, R.id.recycler);
        // Only the three photos inside the range are listed, in answer order: u1, u3, u4.
        assertEquals(3, photos.getAdapter().getItemCount());

        // All three start picked; tapping position 1 unpicks u3.
        tap(maker, R.id.recycler, 1, R.id.select_button);
        maker.findViewById(R.id.doneBtn).performClick();
        Intent next = shadowOf(maker).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        // The movie gets the remaining two, as picture URLs.
        assertEquals(Arrays.asList("file:///fb/u1_s.jpg", "file:///fb/u4_s.jpg"), framePaths());
    }

    @Test
    public void movieWithNoPhotosInTheRangeSaysSo() throws Exception {
        answer("me/photos/uploaded", "{\"data\": [{\"id\": \"u1\", \"source\": \"file:///fb/u1.jpg\","
                + " \"picture\": \"file:///fb/u1_s.jpg\", \"created_time\": \"2015-03-01T10:00:00+0000\"}]}");
        // A range from 0 to 1000 holds none of the photos.
        Intent intent = new Intent().putExtra("type", "month").putExtra("sdate", "0").putExtra("edate", "1000");
        FbMovieMakerActivity maker = open(FbMovieMakerActivity.class, intent);
        assertEquals("No images", ShadowToast.getTextOfLatestToast());
        // Done with nothing picked toasts and starts no screen.
        maker.findViewById(R.id.doneBtn).performClick();
        assertEquals("Select At Least One Image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(maker).getNextStartedActivity());
    }

    @Test
    public void shareFromTheHomeListCopiesTheVideoWithItsMessage() throws Exception {
        HomeScreenTest.reset();
        File video = new File(HomeScreenTest.appDir, "movie.mp4");
        // Saves a video into the home list before the home screen starts.
        HomeScreenTest.saveVideo(video, 0xFFFFFF, 1000L);
        MainActivity main = HomeScreenTest.start();
        ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.button2).performClick();
        // The first sheet entry is the Facebook share, which receives the video path in
        // "videourl".
        tapSheetEntry(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getPath(), intent.getStringExtra("videourl"));
        FacebookShareActivity share = open(FacebookShareActivity.class, intent);
        ((TextView) share.findViewById(R.id.post_msg)).setText("Our trip");
        share.findViewById(R.id.share_button).performClick();
        // The posted bytes must equal the video's, and the message is stored beside it as a .txt
        // file.
        idle();   // not signed in: the share signs in first, then posts
        File posted = new File(graph, "me/videos/movie.mp4");
        assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()), Files.readAllBytes(posted.toPath())));
        assertEquals("Our trip", Files.readString(new File(graph, "me/videos/movie.mp4.txt").toPath()));
        assertEquals("You can now watch your video on Facebook Wall.", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        // Signed in now: the share posts at once.
        posted.delete();
        // The token from the first share's sign-in is still current, so no sign-in runs this time.
        share = open(FacebookShareActivity.class, intent);
        share.findViewById(R.id.share_button).performClick();
        idle();
        assertTrue(posted.isFile());

        // Signed in without the publish permission: nothing is posted.
        posted.delete();
        // A token holding only public_profile lacks the publish permission.
        AccessToken.setCurrentAccessToken(new AccessToken(Arrays.asList("public_profile")));
        share = open(FacebookShareActivity.class, new Intent().putExtra("videourl", video.getPath()));
        share.findViewById(R.id.share_button).performClick();
        idle();
        assertEquals("Permission not Granted it", ShadowToast.getTextOfLatestToast());
        assertTrue(!posted.exists());

        // A post that fails (its video is gone) can be tried again, behind the posting dialog again.
        AccessToken.setCurrentAccessToken(new AccessToken(Arrays.asList("publish_actions")));
        // The ".gone" path names no file, so the post fails.
        share = open(FacebookShareActivity.class, new Intent().putExtra("videourl", video.getPath() + ".gone"));
        share.findViewById(R.id.share_button).performClick();
        idle();
        assertEquals("Authorization error...", ShadowToast.getTextOfLatestToast());
        // A second press after the failure shows the posting dialog again, so the failure did not
        // leave the button stuck.
        share.findViewById(R.id.share_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
