/*
 * Drives the drafts screen under Robolectric against real folders under external storage. draft()
 * writes frame JPEGs the way a saved draft is laid out, the screen is built, and its RecyclerView
 * is measured and laid out by hand so rows exist. The tests then tap rows and check the started
 * intents, the files left on disk and the static AppState. setUp clears that static state before
 * each test because it carries over between tests. idleUntil waits for background loading by
 * mixing real sleeps with advancing the paused main looper.
 */
package com.zallalix.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zallalix.moviemaker.tovideo.activity.DraftActivity;
import com.zallalix.moviemaker.tovideo.activity.SelectImageActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppState;
import unnamed.FrameInfo;

/** Drafts: the list of saved drafts, reopening one into the slide screen, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    /**
     * Folder the drafts screen scans. Each child folder is a candidate draft, and the tests also
     * create "tmp" and "Themes" here to check which folders are skipped.
     */
    private final File app = new File(Environment.getExternalStorageDirectory(), "MovieMaker");

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        // As the home screen leaves it: nothing selected, and the frame size worked out.
        AppState.selectedImages.clear();
        // editStates is cleared along with the selection so a reopened draft starts with no edit
        // state left over from an earlier test.
        AppState.editStates.clear();
        // 320 is also the width list() lays the RecyclerView out at.
        PreferenceManager.setSquareSize(320);
        PreferenceManager.setAspectRatio("square");
    }

    /** A draft as the slide screen saves it: frame_00001.jpg.. and the cover frame_00000.jpg (written last to first). */
    private File draft(String name, int frames) throws Exception {
        // mkdirs is allowed to find the folder already there, so calling draft twice with one name
        // just rewrites its frames.
        File dir = new File(app, name);
        dir.mkdirs();
        // Counts down from frames to 0, so frames + 1 files are written. For frames = 3 that is
        // frame_00003, 00002 and 00001, then the cover frame_00000 last. The descending order
        // means the screen cannot lean on creation order to sort frames, and the reopen test then
        // expects ascending order.
        for (int i = frames; i >= 0; i--) {
            // The pixels do not matter, only that each file is a decodable JPEG; the broken-draft
            // test uses an empty file instead.
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("frame_%05d.jpg", i)))) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return dir;
    }

    /**
     * At most 200 rounds of 25 ms real sleep plus 100 ms of looper time, so about 5 s of wall
     * time. On timeout it returns quietly, and the assert that follows reports the failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static RecyclerView list(DraftActivity activity) {
        // Forces a 320x2000 layout so the adapter binds its rows and getChildAt returns them; call
        // it again after the data changes, as the delete test does.
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only attached children are read, in on-screen order, so every draft must fit in the 2000
        // px height to be counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.video_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void reopenDraftShowsItsFramesInOrder() throws Exception {
        // Three frames plus the cover.
        draft("Story", 3);
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = list(drafts);
        assertEquals(Arrays.asList("Story"), titles(list));
        android.widget.ImageView thumb = list.getChildAt(0).findViewById(R.id.imageView1);
        // The thumbnail is filled in asynchronously, so the wait must come before the drawable is
        // checked.
        idleUntil(() -> thumb.getDrawable() != null);
        assertTrue(thumb.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // Tapping the thumbnail reopens the draft: the drafts screen finishes and hands the folder
        // name on to the slide screen.
        thumb.performClick();
        idleUntil(() -> shadowOf(drafts).peekNextStartedActivity() != null);
        Intent next = shadowOf(drafts).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Story", next.getStringExtra("foldername"));
        assertTrue(drafts.isFinishing());
        // The draft folder is gone after reopening; its frames now live under app/tmp, as the
        // paths below show.
        assertFalse(new File(app, "Story").exists());
        List<String> paths = new ArrayList<>();
        for (FrameInfo f : AppState.selectedImages) {
            paths.add(f.path);
            assertTrue(new File(f.path).isFile());
        }
        String tmp = new File(app, "tmp").getPath() + "/";
        // The cover frame_00000 is not among the selected frames, and frames 1 to 3 come back in
        // ascending order even though they were written last to first.
        assertEquals(Arrays.asList(tmp + "frame_00001.jpg", tmp + "frame_00002.jpg", tmp + "frame_00003.jpg"), paths);

        SelectImageActivity slides = Robolectric.buildActivity(SelectImageActivity.class, next).setup().get();
        ViewGroup grid = slides.findViewById(R.id.draggableView);
        // The grid fills asynchronously; each cell's tag is its position, 0 to 2.
        idleUntil(() -> grid.getChildCount() == 3);
        assertEquals("Photos (3)", ((TextView) slides.findViewById(R.id.count_label)).getText().toString());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, grid.getChildAt(i).getTag());
        }
    }

    @Test
    public void deleteDraftRemovesItsFolderAndRow() throws Exception {
        draft("First", 2);
        draft("Second", 2);
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = list(drafts);
        // The row is found by title because this test does not fix the order of the two drafts.
        int row = titles(list).indexOf("Second");
        // button1 opens a confirmation dialog; nothing is deleted until its positive button is
        // pressed.
        list.getChildAt(row).findViewById(R.id.button1).performClick();
        // On this narrow screen the dialog spans the width less an 8 dp margin, a fraction of the width.
        assertEquals(AppState.dpToPx(8), ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().horizontalMargin * AppState.getScreenWidth(), 0.5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the deletion, the toast and the list update all finish before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(app, "Second").exists());
        // Deleting one draft leaves the other draft's frames in place.
        assertTrue(new File(app, "First/frame_00001.jpg").exists());
        assertEquals("Story Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // The list is laid out again so the removed row is no longer among its children.
        assertEquals(Arrays.asList("First"), titles(list(drafts)));
    }

    /** Only folders with a first frame are drafts; others are removed, and the app's own folders are left alone. */
    @Test
    public void listSkipsOwnFoldersAndRemovesBrokenDrafts() throws Exception {
        draft("Good", 1);
        // "Broken" has only an empty cover file and no frame_00001.jpg.
        File broken = new File(app, "Broken");
        broken.mkdirs();
        new File(broken, "frame_00000.jpg").createNewFile();
        // "Themes" and "tmp" are empty folders with names the screen must not treat as drafts.
        File themes = new File(app, "Themes");
        themes.mkdirs();
        new File(app, "tmp").mkdirs();
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        assertEquals(Arrays.asList("Good"), titles(list(drafts)));
        // Building the list deletes the broken folder as a side effect.
        assertFalse(broken.exists());
        assertTrue(themes.isDirectory());
        assertTrue(new File(app, "tmp").isDirectory());
    }
}
