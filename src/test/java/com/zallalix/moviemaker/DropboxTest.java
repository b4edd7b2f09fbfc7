/*
 * Exercises the Dropbox picker against a local folder tree named by the system property
 * moviemaker.dropbox.dir, so browsing and downloading read from a temporary folder. setUp builds a
 * root holding a "Trips" folder with three JPEGs and a text file, makes AsyncTasks run inline, and
 * clears the static AppState selection lists; tearDown removes the property. The tests link the
 * account, walk folders by tapping tiles, pick images and press Done. They then check the files
 * copied into external storage "temp", AppState.dropboxImages, and the pick order numbers taken
 * from PreferenceManager's selection counter.
 */
package com.zallalix.moviemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zallalix.moviemaker.FacebookTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.dropbox.client2.android.AuthActivity;
import com.zallalix.moviemaker.tovideo.activity.SelectImageActivity;
import com.zallalix.moviemaker.tovideo.activity.TabMainActivity;
import com.zallalix.moviemaker.tovideo.dropbox.DropBoxMainActivity;
import com.zallalix.moviemaker.tovideo.imagealbumselection.MainActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import unnamed.AppState;
import unnamed.DownloadEntry;
import unnamed.FrameInfo;
import unnamed.MediaDbHelper;

/** Dropbox: link the account, browse its folders, pick images, download them and go on with them. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    /**
     * A fresh folder tree for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File trips;
    /**
     * Where downloaded images are expected to land.
     */
    private final File temp = new File(Environment.getExternalStorageDirectory(), "temp");

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run synchronously on the calling thread, so idle() alone is enough to finish
        // folder loads and downloads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File box = tmp.newFolder("AnnBox");
        trips = new File(box, "Trips");
        trips.mkdirs();
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(trips, name))) {
                // Widths of 24 plus the first letter's char code give each file different bytes:
                // 'a' (97) gives 121 px and 'c' (99) gives 123 px. The byte comparison after
                // download would therefore catch a swapped file.
                Bitmap.createBitmap(24 + name.charAt(0), 16, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        // A non-image file at the root, which the listing must leave out.
        Files.writeString(new File(box, "notes.txt").toPath(), "not an image");
        // Points the screens at this tree; tearDown clears it so it does not leak into other
        // tests.
        System.setProperty("moviemaker.dropbox.dir", box.getPath());
        AppState.selectedPaths.clear();
        AppState.selectedPhotos.clear();
        AppState.dropboxImages.clear();
        AppState.selectedImages.clear();
        AppState.galleryAlbums.clear();
        // The selection count is static as well, so it is reset alongside the lists.
        AppState.selectedCount = 0;
    }

    @After
    public void tearDown() {
        System.clearProperty("moviemaker.dropbox.dir");
    }

    private static RecyclerView grid(Activity a) {
        // Lays the grid out at 1080x4000 so every tile is bound; findViewHolderForAdapterPosition
        // returns null for positions that are not bound.
        RecyclerView list = a.findViewById(R.id.dropbox_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static void tap(Activity a, int position) {
        // The same select view opens a folder tile and toggles the pick on an image tile.
        grid(a).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.entry_select).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen linked to the account, in "/Trips/". */
    private static DropBoxMainActivity openTrips() {
        // A linked account with a token, so the screen skips the auth step.
        PreferenceManager.setDropboxLoggedIn(true);
        PreferenceManager.setDropboxToken("token");
        DropBoxMainActivity dropbox = Robolectric.buildActivity(DropBoxMainActivity.class).setup().get();
        idle();
        // At the root the only entry is the Trips folder, so tapping position 0 opens it.
        tap(dropbox, 0);
        return dropbox;
    }

    @Test
    public void linkBrowsePickAndDownloadInPickOrder() throws Exception {
        // Not linked, so setup starts the Dropbox AuthActivity.
        PreferenceManager.setDropboxLoggedIn(false);
        ActivityController<DropBoxMainActivity> controller =
                Robolectric.buildActivity(DropBoxMainActivity.class, new Intent().putExtra("instaidx", 0)).setup();
        DropBoxMainActivity dropbox = controller.get();
        Intent link = shadowOf(dropbox).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), link.getComponent().getClassName());
        // The screen is paused while AuthActivity runs and resumed afterwards; the logged-in check
        // below relies on the resume picking up the link.
        controller.pause();
        Robolectric.buildActivity(AuthActivity.class, link).setup();
        controller.resume();
        idle();
        assertTrue(PreferenceManager.isDropboxLoggedIn());

        // The root holds the folder only (no text file); its tile is named.
        assertEquals("/", text(dropbox, R.id.dropbox_text_path));
        // The text file is filtered out of the root listing, leaving the folder alone.
        assertEquals(1, grid(dropbox).getAdapter().getItemCount());
        assertEquals("Trips", ((TextView) grid(dropbox).getChildAt(0).findViewById(R.id.entry_title)).getText().toString());
        tap(dropbox, 0);
        assertEquals("/Trips/", text(dropbox, R.id.dropbox_text_path));
        assertEquals(3, grid(dropbox).getAdapter().getItemCount());

        // Picks c.jpg (position 2) first, then a.jpg.
        tap(dropbox, 2);
        tap(dropbox, 0);
        assertEquals("Photos (2)", text(dropbox, R.id.dropbox_text_title));
        dropbox.findViewById(R.id.dropbox_btn_done).performClick();
        idle();

        assertTrue(dropbox.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dropbox).getResultCode());
        // The result carries the number of picks, 2.
        assertEquals(2, shadowOf(dropbox).getResultIntent().getIntExtra("count", -1));
        List<String> downloaded = new ArrayList<>();
        for (DownloadEntry entry : AppState.dropboxImages) downloaded.add(entry.filePath);
        List<String> expected = Arrays.asList(new File(temp, "c.jpg").getPath(), new File(temp, "a.jpg").getPath());
        // Downloads follow pick order, c then a, not name order.
        assertEquals(expected, downloaded);
        // Pick numbers rise along the list.
        assertTrue(AppState.dropboxImages.get(0).order < AppState.dropboxImages.get(1).order);
        for (String name : new String[] {"c.jpg", "a.jpg"}) {
            // Each download is byte-for-byte the source file.
            assertArrayEquals(Files.readAllBytes(new File(trips, name).toPath()), Files.readAllBytes(new File(temp, name).toPath()));
        }

        // Back on the source screen, Create takes the downloads on to the slide screen.
        MediaStoreProvider.register();
        // The tab screen is opened with the same instaidx extra the picker got.
        Intent create = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class)
                .putExtra("reveal_start_location", new int[] {100, 400}).putExtra("instaidx", 0);
        TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class, create).setup().get();
        idle();
        // Create moves the downloads into selectedImages, in the same order.
        tab.findViewById(R.id.internalimage_btn_extra).performClick();
        idle();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        List<String> frames = new ArrayList<>();
        for (FrameInfo frame : AppState.selectedImages) frames.add(frame.path);
        assertEquals(expected, frames);
        // Read back as the story editor reopens them, they are still local files.
        AppState.selectedImages.clear();
        // loadSavedData refills selectedImages, and each frame must be flagged as a local file.
        new MediaDbHelper(tab).loadSavedData();
        assertEquals(2, AppState.selectedImages.size());
        for (FrameInfo frame : AppState.selectedImages) assertTrue(frame.localFile);
    }

    @Test
    public void upGoesToTheParentAndStaysAtTheRoot() {
        DropBoxMainActivity dropbox = openTrips();
        dropbox.findViewById(R.id.dropbox_btn_up).performClick();
        idle();
        assertEquals("/", text(dropbox, R.id.dropbox_text_path));
        // A second Up at the root stays at "/" and still lists only the one folder.
        dropbox.findViewById(R.id.dropbox_btn_up).performClick();
        idle();
        assertEquals("/", text(dropbox, R.id.dropbox_text_path));
        assertEquals(1, grid(dropbox).getAdapter().getItemCount());
    }

    /** An image unpicked before Done leaves the others their own pick numbers. */
    @Test
    public void unpickKeepsTheOthersPickNumbers() {
        DropBoxMainActivity dropbox = openTrips();
        // Counter value before any pick. Picking a, then b, unpicking a and picking c leaves b and
        // c. As the asserts expect, b keeps first + 1 and c gets first + 2: unpicking a does not
        // renumber b or rewind the counter.
        int first = PreferenceManager.getSelectionCounter();
        tap(dropbox, 0);
        tap(dropbox, 1);
        tap(dropbox, 0);
        tap(dropbox, 2);
        assertEquals("Photos (2)", text(dropbox, R.id.dropbox_text_title));
        dropbox.findViewById(R.id.dropbox_btn_done).performClick();
        idle();
        assertEquals(2, AppState.dropboxImages.size());
        assertEquals(new File(temp, "b.jpg").getPath(), AppState.dropboxImages.get(0).filePath);
        assertEquals(first + 1, AppState.dropboxImages.get(0).order);
        assertEquals(first + 2, AppState.dropboxImages.get(1).order);
    }

    /** After a video, the home screen starts the next one: its Dropbox picks get their own numbers. */
    @Test
    public void nextVideosPicksGetTheirOwnNumbers() {
        DropBoxMainActivity dropbox = openTrips();
        tap(dropbox, 0);
        dropbox.findViewById(R.id.dropbox_btn_done).performClick();
        idle();
        // Building the home screen between two videos runs whatever it does to the selection
        // counter.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        dropbox = openTrips();
        // The counter is read after the home screen ran and the picker reopened, and the new
        // video's first pick must carry exactly that value.
        int next = PreferenceManager.getSelectionCounter();
        tap(dropbox, 1);
        dropbox.findViewById(R.id.dropbox_btn_done).performClick();
        idle();
        assertEquals(new File(temp, "b.jpg").getPath(), AppState.dropboxImages.get(0).filePath);
        assertEquals(next, AppState.dropboxImages.get(0).order);
    }
}
