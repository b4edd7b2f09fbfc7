/*
 * Robolectric tests follow photo picking from the photo sources screen, through album screens, to
 * the editor. Photos are real JPEGs written under DCIM and indexed in the media store. Each screen
 * is built from the intent the previous screen recorded, and picks are read from the static
 * AppState lists and the imgdata.sqlite table. setUp clears that shared static state and runs
 * AsyncTasks inline, so the loading and collecting a tap starts finish before the next assertion.
 * Taps find a list by its adapter type and click a view inside a row; the public static helpers
 * can be called from other test classes.
 */
package com.zallalix.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zallalix.moviemaker.tovideo.activity.AlbumListActivity;
import com.zallalix.moviemaker.tovideo.activity.DisplayAlbumActivity;
import com.zallalix.moviemaker.tovideo.activity.SelectImageActivity;
import com.zallalix.moviemaker.tovideo.activity.TabMainActivity;
import com.zallalix.moviemaker.tovideo.dropbox.DropBoxMainActivity;
import com.zallalix.moviemaker.tovideo.facebook.FbMainActivity;
import com.zallalix.moviemaker.tovideo.imagealbumselection.MainActivity;
import com.zallalix.moviemaker.tovideo.instagram.InstaMainActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppState;
import unnamed.FrameInfo;
import unnamed.GroupPhotoAdapter;
import unnamed.MediaPreview;
import unnamed.PhotoListAdapter;
import unnamed.PhotoSourceAdapter;
import unnamed.SocialSourceAdapter;
import unnamed.VideoSongListFragment;

/** Choosing photos: gallery albums in TabMainActivity / AlbumListActivity, picks in DisplayAlbumActivity, Done. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePhotosTest {

    /**
     * Raw view ids: TITLE shows the "Photos (n)" running count, DONE sends picks on, and TAB_ALL
     * switches an album to its "ALL" tab.
     */
    public static final int TITLE = 2131755271, DONE = 2131755272, TAB_ALL = 2131755243;

    @Before
    public void setUp() {
        // The screens load and collect in AsyncTasks: run them in order, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered before any photo() call, because photo() indexes each file through it.
        MediaStoreProvider.register();
        // AppState holds static lists and a counter, so they are cleared for each test to begin
        // with no albums and no picks.
        AppState.galleryAlbums.clear();
        AppState.selectedImages.clear();
        AppState.selectedCount = 0;
        // Square is the default here; the portrait test sets its own ratio, which filters what an
        // album's first tab shows.
        PreferenceManager.setAspectRatio("square");
    }

    /** A small JPEG under DCIM/album, indexed by the media store. */
    public static Uri photo(String album, String name, int w, int h) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An RGB_565 bitmap of the given size is compressed to JPEG at quality 80; the width
            // and height passed on let the ratio tabs sort it.
            Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return MediaStoreProvider.addImage(RuntimeEnvironment.getApplication(), file, w, h);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The on-screen list whose adapter is of the given type. */
    private static RecyclerView list(View v, Class<?> adapter) {
        // Depth-first search over the view tree; the first RecyclerView whose adapter is of the
        // type wins, and null means none was found.
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) v).getChildAt(i), adapter);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void tap(Activity a, Class<?> adapter, int position, int id) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the position must
        // be on screen; idling then runs any work the click posted.
        list(a.getWindow().getDecorView(), adapter).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(id).performClick();
        idle();
    }

    /** Taps Create on the home screen and opens the photo sources screen it starts. */
    public static TabMainActivity create(Activity home) {
        home.findViewById(R.id.create).performClick();
        TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return tab;
    }

    private static TabMainActivity openCreate() {
        // Builds the sources screen without the home screen, passing the reveal_start_location and
        // instaidx extras directly.
        Intent create = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class)
                .putExtra("reveal_start_location", new int[] {100, 400}).putExtra("instaidx", 0);
        TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class, create).setup().get();
        idle();
        return tab;
    }

    /** Taps an album row and opens the album screen it starts. */
    public static DisplayAlbumActivity openAlbum(Activity from, int row) {
        // Tapping image_frame in the album list's row records a DisplayAlbumActivity start, which
        // is then built from that intent.
        tap(from, PhotoSourceAdapter.class, row, R.id.image_frame);
        DisplayAlbumActivity album = Robolectric.buildActivity(DisplayAlbumActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return album;
    }

    private static String title(Activity album) {
        return ((TextView) album.findViewById(TITLE)).getText().toString();
    }

    private static List<String> framePaths() {
        List<String> paths = new ArrayList<>();
        for (FrameInfo frame : AppState.selectedImages) paths.add(frame.path);
        return paths;
    }

    /** The stored frames from row id `fromRank` on, in their saved order. */
    public static List<String> storedPaths(Context context, int fromRank) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("imgdata.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        // Rows with indexid at or above fromRank come back ordered by imgpos, which holds the
        // order frames were saved in.
        try (Cursor c = db.rawQuery("SELECT imguri FROM imagedetail WHERE indexid >= ? ORDER BY imgpos",
                new String[] {"" + fromRank})) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        db.close();
        return rows;
    }

    @Test
    public void picksFromBothTabsAndTwoAlbumsReachTheEditorInPickOrder() throws Exception {
        Uri a1 = photo("Camera", "a1.jpg", 64, 64);
        photo("Camera", "a2.jpg", 64, 64);
        Uri a3 = photo("Camera", "a3.jpg", 64, 64);
        Uri b1 = photo("Trips", "b1.jpg", 64, 64);
        photo("Trips", "b2.jpg", 64, 64);
        TabMainActivity tab = openCreate();
        RecyclerView albums = list(tab.getWindow().getDecorView(), PhotoSourceAdapter.class);
        // Two folders, Camera and Trips, give two album rows.
        assertEquals(2, albums.getAdapter().getItemCount());

        // Album "Camera" (newest first: a3, a2, a1): a1 in the first tab, then a3 in "ALL".
        DisplayAlbumActivity album = openAlbum(tab, 0);
        assertEquals("Photos (0)", title(album));
        // Position 2 is a1, since the first tab lists newest first.
        tap(album, PhotoListAdapter.class, 2, R.id.overlay_image);
        assertEquals("Photos (1)", title(album));
        album.findViewById(TAB_ALL).performClick();
        idle();
        // In the ALL tab, position 0 is a3, the newest photo.
        tap(album, GroupPhotoAdapter.class, 0, R.id.overlay_image);
        assertEquals("Photos (2)", title(album));
        album.onBackPressed();
        // After going back, the Camera row keeps a count of two picks.
        assertEquals(2, AppState.galleryAlbums.get(0).count);

        // Album "Trips" (b2, b1): the count so far shows, then b1 and Done.
        album = openAlbum(tab, 1);
        // The title starts from the total picks across albums, not from this album's own count.
        assertEquals("Photos (2)", title(album));
        // Position 1 in Trips (b2, b1) is b1.
        tap(album, PhotoListAdapter.class, 1, R.id.overlay_image);
        assertEquals("Photos (3)", title(album));
        album.findViewById(DONE).performClick();
        idle();

        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        List<String> picked = Arrays.asList(a1.toString(), a3.toString(), b1.toString());
        assertEquals(picked, framePaths());
        // The list in memory and the saved table both keep the order of the taps, a1, a3, b1, not
        // the album or date order.
        assertEquals(picked, storedPaths(album, 0));
    }

    @Test
    public void createScreensDoneTurnsThePicksIntoFrames() throws Exception {
        photo("Camera", "a1.jpg", 64, 64);
        Uri a2 = photo("Camera", "a2.jpg", 64, 64);
        TabMainActivity tab = openCreate();
        DisplayAlbumActivity album = openAlbum(tab, 0);
        // Position 0 is a2, the newer of the two photos.
        tap(album, PhotoListAdapter.class, 0, R.id.overlay_image);
        album.onBackPressed();
        // The sources screen's own Done button sends the picks on, just like the album screen's
        // DONE.
        tab.findViewById(R.id.internalimage_btn_extra).performClick();
        idle();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(a2.toString()), framePaths());
        // Sending the picks on also empties the static album list.
        assertEquals(0, AppState.galleryAlbums.size());
    }

    @Test
    public void picksLeftBehindOnTheWayHomeAreGoneInTheNextVideo() throws Exception {
        photo("Camera", "a1.jpg", 64, 64);
        Uri a2 = photo("Camera", "a2.jpg", 64, 64);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        TabMainActivity tab = create(home.get());
        DisplayAlbumActivity album = openAlbum(tab, 0);
        // Position 1 is a1.
        tap(album, PhotoListAdapter.class, 1, R.id.overlay_image);
        album.onBackPressed();
        tab.onBackPressed();
        // Pausing and resuming the home screen drops the picks made on the abandoned visit.
        home.pause().resume();

        // Create again: nothing is picked; a2 alone reaches the editor.
        album = openAlbum(create(home.get()), 0);
        // The new album screen starts at zero, so the a1 pick did not carry over.
        assertEquals("Photos (0)", title(album));
        tap(album, PhotoListAdapter.class, 0, R.id.overlay_image);
        album.findViewById(DONE).performClick();
        idle();
        assertEquals(SelectImageActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(a2.toString()), framePaths());
    }

    @Test
    public void doneWithNothingPickedShowsTheMessageAndStaysPut() throws Exception {
        photo("Camera", "a1.jpg", 64, 64);
        TabMainActivity tab = openCreate();
        tab.findViewById(R.id.internalimage_btn_extra).performClick();
        idle();
        assertEquals("Select At Least One Image", ShadowToast.getTextOfLatestToast());
        // With nothing picked, no activity is started.
        assertNull(shadowOf(tab).getNextStartedActivity());

        // Picking a photo and tapping it again leaves nothing picked.
        DisplayAlbumActivity album = openAlbum(tab, 0);
        tap(album, PhotoListAdapter.class, 0, R.id.overlay_image);
        // A second tap on the same tile removes the pick, so the count returns to zero.
        tap(album, PhotoListAdapter.class, 0, R.id.overlay_image);
        assertEquals("Photos (0)", title(album));
        ShadowToast.reset();
        album.findViewById(DONE).performClick();
        idle();
        assertEquals("Select At Least One Image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(album).getNextStartedActivity());
        // Done with no picks leaves the frame list empty.
        assertEquals(0, AppState.selectedImages.size());
    }

    @Test
    public void otherSourcesStartTheirScreensOnlyOnline() throws Exception {
        photo("Camera", "a1.jpg", 64, 64);
        TabMainActivity tab = openCreate();
        Class<?>[] screens = {FbMainActivity.class, InstaMainActivity.class, DropBoxMainActivity.class};
        for (int row = 0; row < 3; row++) {
            tap(tab, SocialSourceAdapter.class, row, R.id.image_frame);
            ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
            assertEquals(screens[row].getName(), started.intent.getComponent().getClassName());
            // Rows 0, 1 and 2 start their screens for a result with request codes 12, 13 and 14.
            assertEquals(12 + row, started.requestCode);
        }

        ConnectivityManager cm = (ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, row 0 shows the toast instead of starting its screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(tab, SocialSourceAdapter.class, 0, R.id.image_frame);
        assertEquals("Your Internet Connection Not Working...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab).getNextStartedActivityForResult());
    }

    @Test
    public void portraitTabPicksTheTappedPhotoOfTheAlbum() throws Exception {
        PreferenceManager.setAspectRatio("portrait");
        Uri p1 = photo("Camera", "p1.jpg", 30, 60);
        // l1 is wider than tall, so the portrait tab leaves it out.
        photo("Camera", "l1.jpg", 60, 30);
        photo("Camera", "p2.jpg", 30, 60);
        DisplayAlbumActivity album = openAlbum(openCreate(), 0);
        assertEquals("ONLY PORTRAIT", ((TextView) album.findViewById(2131755242)).getText().toString());

        // The first tab holds p2 and p1 only; its second tile is p1, the album's third photo.
        RecyclerView portrait = list(album.getWindow().getDecorView(), PhotoListAdapter.class);
        // Only p2 and p1 remain, newest first, so the tile at position 1 is p1.
        assertEquals(2, portrait.getAdapter().getItemCount());
        tap(album, PhotoListAdapter.class, 1, R.id.overlay_image);
        album.findViewById(DONE).performClick();
        idle();
        assertEquals(Arrays.asList(p1.toString()), framePaths());
    }

    /** The process ended while an album was open: the album list is gone, and the album sends to AlbumListActivity. */
    @Test
    public void albumWithoutItsListLeadsToTheAlbumListWhoseDoneReachesTheEditor() throws Exception {
        photo("Camera", "a1.jpg", 64, 64);
        Uri b1 = photo("Trips", "b1.jpg", 64, 64);
        Intent row = new Intent(RuntimeEnvironment.getApplication(), DisplayAlbumActivity.class)
                .putExtra("bucketid", 1).putExtra("instaidx", 0);
        DisplayAlbumActivity lost = Robolectric.buildActivity(DisplayAlbumActivity.class, row).setup().get();
        idle();
        Intent toList = shadowOf(lost).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), toList.getComponent().getClassName());
        // Without its album list, the album screen starts AlbumListActivity and finishes itself.
        assertTrue(lost.isFinishing());

        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, toList).setup().get();
        idle();
        tap(albums, PhotoSourceAdapter.class, 1, R.id.image_frame);
        ShadowActivity.IntentForResult started = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals(DisplayAlbumActivity.class.getName(), started.intent.getComponent().getClassName());
        // Row 1 of the rebuilt list (Trips) opens the album screen with bucket id 1 and request
        // code 11.
        assertEquals(1, started.intent.getIntExtra("bucketid", -1));
        assertEquals(11, started.requestCode);
        DisplayAlbumActivity album = Robolectric.buildActivity(DisplayAlbumActivity.class, started.intent).setup().get();
        idle();
        tap(album, PhotoListAdapter.class, 0, R.id.overlay_image);
        album.onBackPressed();
        // The album list's DONE sends on the pick made in the album screen it opened.
        albums.findViewById(DONE).performClick();
        idle();
        assertEquals(SelectImageActivity.class.getName(),
                shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(b1.toString()), framePaths());
    }

    /** Two folders of one name ("Camera"), and a first one whose file is gone: each album shows its own folder's photos. */
    @Test
    public void twoFoldersOfOneNameShowTheirOwnPhotos() throws Exception {
        photo("Aaa", "gone.jpg", 64, 64);
        // The file is deleted but its media store entry stays, so the list must handle a photo
        // whose file is gone.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Aaa/gone.jpg").delete();
        Uri a1 = photo("Camera", "a1.jpg", 64, 64);
        // Old/Camera gives a second folder named Camera, next to DCIM/Camera.
        Uri b1 = photo("Old/Camera", "b1.jpg", 64, 64);
        Uri a2 = photo("Camera", "a2.jpg", 64, 64);
        TabMainActivity tab = openCreate();
        List<List<String>> shown = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            DisplayAlbumActivity album = openAlbum(tab, row);
            List<String> photos = new ArrayList<>();
            // VideoSongListFragment.items holds the photos of the album screen that is open.
            for (MediaPreview p : VideoSongListFragment.items) photos.add(p.uri.toString());
            shown.add(photos);
            album.onBackPressed();
        }
        // contains is used because the test does not fix which row comes first; only the
        // DCIM/Camera photos belong together, newest first.
        assertTrue(shown.contains(Arrays.asList(a2.toString(), a1.toString())));
        assertTrue(shown.contains(Arrays.asList(b1.toString())));
    }

    /** The system rebuilds the screens (e.g. after a settings change) once a new album came: each row opens its album, and earlier picks stay. */
    @Test
    public void rebuiltScreensOpenTheAlbumOfEachRow() throws Exception {
        Uri a1 = photo("Camera", "a1.jpg", 64, 64);
        ActivityController<TabMainActivity> tab = Robolectric.buildActivity(TabMainActivity.class).setup();
        idle();
        DisplayAlbumActivity camera = openAlbum(tab.get(), 0);
        tap(camera, PhotoListAdapter.class, 0, R.id.overlay_image);
        camera.onBackPressed();
        // Beach is indexed after the sources screen loaded, so only the recreated screen can list
        // it.
        Uri b1 = photo("Beach", "b1.jpg", 64, 64);
        tab.recreate();
        idle();
        // Row 0 now opens the album holding b1, as the pick below shows.
        tap(tab.get(), PhotoSourceAdapter.class, 0, R.id.image_frame);
        ActivityController<DisplayAlbumActivity> album = Robolectric.buildActivity(DisplayAlbumActivity.class,
                shadowOf(tab.get()).getNextStartedActivity()).setup();
        idle();
        // The album screen is rebuilt too before its ALL tab is used.
        album.recreate();
        idle();
        album.get().findViewById(TAB_ALL).performClick();
        idle();
        tap(album.get(), GroupPhotoAdapter.class, 0, R.id.overlay_image);
        album.get().findViewById(DONE).performClick();
        idle();
        // The a1 pick made before either rebuild is still first.
        assertEquals(Arrays.asList(a1.toString(), b1.toString()), framePaths());

        ActivityController<AlbumListActivity> albums = Robolectric.buildActivity(AlbumListActivity.class).setup();
        idle();
        Uri c1 = photo("Alps", "c1.jpg", 64, 64);
        // Alps is added after the album list loaded; after the rebuild its row 0 opens Alps.
        albums.recreate();
        idle();
        DisplayAlbumActivity alps = openAlbum(albums.get(), 0);
        tap(alps, PhotoListAdapter.class, 0, R.id.overlay_image);
        alps.onBackPressed();
        albums.get().findViewById(DONE).performClick();
        idle();
        // Picks build up across both screens in tap order.
        assertEquals(Arrays.asList(a1.toString(), b1.toString(), c1.toString()), framePaths());
    }

    /** Coming back to a screen while its albums load lists each album once; leaving it then is no crash. */
    @Test
    public void screensResumedOrLeftWhileTheAlbumsLoad() throws Exception {
        photo("Camera", "a1.jpg", 64, 64);
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are collected instead of run, so both screens can be paused and resumed while
        // their loads are still queued.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<TabMainActivity> tab = Robolectric.buildActivity(TabMainActivity.class).setup();
        ActivityController<AlbumListActivity> albums = Robolectric.buildActivity(AlbumListActivity.class).setup();
        tab.pause().resume();
        albums.pause().resume();
        // The size is read on every pass, so tasks queued by a running load also run.
        for (int i = 0; i < loads.size(); i++) loads.get(i).run();
        idle();
        // Each screen lists the single album once, even though it resumed before its load ran.
        assertEquals(1, list(tab.get().getWindow().getDecorView(), PhotoSourceAdapter.class).getAdapter().getItemCount());
        assertEquals(1, list(albums.get().getWindow().getDecorView(), PhotoSourceAdapter.class).getAdapter().getItemCount());

        loads.clear();
        // This screen is destroyed with its loads still queued; running them afterwards must not
        // throw.
        Robolectric.buildActivity(TabMainActivity.class).setup().pause().stop().destroy();
        for (int i = 0; i < loads.size(); i++) loads.get(i).run();
        idle();
    }
}
