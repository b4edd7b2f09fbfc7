/*
 * Drives SelectImageActivity end to end under Robolectric with native graphics. The @Before step
 * writes three solid red, green and blue JPEGs, registers them with the media provider and the
 * frame database, and fills AppState.selectedImages as the album's pick step would. Each test
 * opens the editor with open(), which waits until the grid has one tile per selected frame. It
 * then acts through synthetic touches (drag, corner) and dialog clicks, and checks AppState, the
 * grid tags and the JPEG frames written to external storage. AppState, PreferenceManager and
 * FailingWrites.left are static and outlive a single test, so pickPhotos resets them before each
 * test.
 */
package com.zallalix.moviemaker.tovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.video.maker.VideoMakerActivity;
import com.zallalix.moviemaker.ChoosePhotosTest;
import com.zallalix.moviemaker.MediaStoreProvider;
import com.zallalix.moviemaker.R;
import com.zallalix.moviemaker.images.editpack.PhotoEditorActivity;
import com.zallalix.moviemaker.images.editpack.TEditTextActivity;
import com.zallalix.moviemaker.tovideo.imagealbumselection.MainActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import unnamed.AppState;
import unnamed.FrameInfo;
import unnamed.LayoutCalculator;
import unnamed.MediaDbHelper;
import unnamed.PhotoListAdapter;
import unnamed.TextStickerView;

/** The story editor: arrange, caption, save a draft and render the frames for the video maker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectImageActivityTest {

    /**
     * Plain RGB bits with no alpha, the same form colour() returns, so black reads as 0 and white
     * as RED | GREEN | BLUE.
     */
    static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;
    File storage;
    /**
     * Content URI strings of the three photos in pick order (index 0 red, 1 green, 2 blue);
     * assertOrder maps a stored path back to its colour through this index.
     */
    String[] uris = new String[3];

    /** Three gallery photos picked (numbered by the album screen's counter), stored as TabMainActivity's CollectImagesTask stores them. */
    @Before
    public void pickPhotos() throws Exception {
        // Static lists survive from earlier tests in the same process; without clearing, their
        // frames would be added to this selection.
        AppState.selectedImages.clear();
        AppState.editStates.clear();
        // With -1 the shadow never throws: the counter only throws when it reads exactly 0, and
        // from -1 it only goes further below zero.
        FailingWrites.left = -1;
        MediaStoreProvider.register();
        // What the launcher computes on its first start.
        LayoutCalculator.calculateLayout(AppState.dpToPx(56));
        // The photos go under DCIM/Camera in the emulated external storage, the folder the album
        // screens list.
        storage = Environment.getExternalStorageDirectory();
        File dir = new File(storage, "DCIM/Camera");
        dir.mkdirs();
        MediaDbHelper db = new MediaDbHelper(RuntimeEnvironment.getApplication());
        int[] colours = {RED, GREEN, BLUE};
        for (int i = 0; i < 3; i++) {
            File photo = new File(dir, "p" + i + ".jpg");
            Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            // ORing in 0xFF000000 makes the fill opaque; eraseColor paints all 40 x 40 pixels one
            // colour.
            bmp.eraseColor(0xFF000000 | colours[i]);
            try (OutputStream out = new FileOutputStream(photo)) {
                // JPEG at quality 90 is lossy, so later checks compare channels against thresholds
                // rather than exact values.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The provider's row id becomes the frame's position and its URI the frame's path.
            Uri uri = MediaStoreProvider.addImage(RuntimeEnvironment.getApplication(), photo, 40, 40);
            FrameInfo info = new FrameInfo();
            // Read the counter, then store it plus one, so each frame gets its own frameId.
            info.frameId = PreferenceManager.getFrameCounter();
            PreferenceManager.setFrameCounter(info.frameId + 1);
            info.position = (int) ContentUris.parseId(uri);
            info.path = uris[i] = uri.toString();
            info.index = -1;
            // Pick numbers come from a counter kept in preferences; the add-more test relies on a
            // later story continuing from these numbers.
            info.number = PreferenceManager.getSelectionCounter();
            PreferenceManager.setSelectionCounter(info.number + 1);
            // Saving the frame in the database lets the editor rebuild the selection when AppState
            // is empty.
            db.insertFrame(info);
            AppState.selectedImages.add(info);
        }
        db.close();
    }

    @Test
    public void arrangeCaptionSaveDraftAndMakeVideo() throws Exception {
        // The first open shows the intro layer; "got it" hides it and stores intro state 2, so the
        // later open has no intro layer at all.
        SelectImageActivity select = open(0);
        View intro = select.findViewById(R.id.intro_layer);
        assertEquals(View.VISIBLE, intro.getVisibility());
        select.findViewById(R.id.btn_gotit).performClick();
        assertEquals(View.GONE, intro.getVisibility());
        assertEquals(2, PreferenceManager.getIntroState());

        // Long press the red photo and drop it on the green one.
        drag(0, 1);
        // Dropping red on green moves red into second place and shifts green to the front.
        assertOrder(GREEN, RED, BLUE);

        // The edit corner of the (now first) green photo opens the photo editor; add a text there.
        corner(0, true);
        // The editor is started for a result, and its "position" extra is the tile's current
        // index, 0 after the reorder.
        IntentForResult toEditor = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(0, toEditor.intent.getIntExtra("position", -1));
        // Robolectric does not launch started activities, so the editor is built from the captured
        // intent by hand.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, toEditor.intent).setup().get();
        // Gives the image loader's threads time to deliver the photo to the editor.
        settle(10);
        editor.findViewById(R.id.btn_text).performClick();
        // The text view added by btn_text sits as the first child of the first child of the
        // TextStickerView.
        View text = ((ViewGroup) ((ViewGroup) find(editor.getWindow().getDecorView(), TextStickerView.class)).getChildAt(0)).getChildAt(0);
        touch(text, MotionEvent.ACTION_DOWN, 10, 10);
        touch(text, MotionEvent.ACTION_UP, 10, 10);
        // A tap on the text, then 600 ms of looper time, so delayed tap handling can start
        // TEditTextActivity.
        idle(600);
        IntentForResult toText = shadowOf(editor).getNextStartedActivityForResult();
        Activity typing = Robolectric.buildActivity(TEditTextActivity.class, toText.intent).setup().get();
        ((EditText) typing.findViewById(R.id.tedit_input)).setText("Hello");
        typing.findViewById(R.id.tedit_done).performClick();
        // The typing screen's result is handed back to the editor by hand, as Robolectric does not
        // route results.
        shadowOf(editor).receiveResult(toText.intent, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
        editor.findViewById(R.id.btn_save).performClick();
        editor.findViewById(R.id.btn_save).performClick();
        // The editor's result reaches the story editor, which re-renders its tiles; settle lets
        // that finish.
        shadowOf(select).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settle(20);
        // Discards intents started so far, so started() below sees only the start that follows the
        // draft save.
        drain(select);

        // Save as a draft: an empty name and a name in use are refused.
        select.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertMargin(dialog);
        EditText name = dialog.findViewById(R.id.editbox);
        name.setText("");
        dialog.findViewById(R.id.edit_save).performClick();
        assertEquals("Please Enter Story Name.", ShadowToast.getTextOfLatestToast());
        // An existing folder of that name under MovieMaker counts as a name already in use.
        new File(storage, "MovieMaker/Old").mkdirs();
        name.setText("Old");
        dialog.findViewById(R.id.edit_save).performClick();
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
        // A refused name leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
        name.setText("Trip");
        dialog.findViewById(R.id.edit_save).performClick();
        // started() waits for the render chain; MainActivity is opened only after the draft frames
        // are written.
        assertEquals(MainActivity.class.getName(), started(select).getComponent().getClassName());
        File draft = new File(storage, "MovieMaker/Trip");
        // Draft frames are frame_00001 to frame_00003 in the new order; assertSlides also checks
        // that no frame_00004 exists.
        assertSlides(draft, "frame_0000%d.jpg", 1, GREEN, RED, BLUE);
        // frame_00000 also holds the first slide, the green photo.
        assertEquals(GREEN, colour(new File(draft, "frame_00000.jpg")));

        // Make the video: the three frames in the new order, the text on the green one.
        SelectImageActivity again = open(0);
        // Intro state 2 means the layer is not present on a later open.
        assertNull(again.findViewById(R.id.intro_layer));
        again.findViewById(R.id.next_button).performClick();
        Intent video = started(again);
        assertEquals(VideoMakerActivity.class.getName(), video.getComponent().getClassName());
        // The source index given to the editor is passed on to the video maker.
        assertEquals(0, video.getIntExtra("instaidx", -1));
        // Export frames are numbered from 0 (0.jpg, 1.jpg, 2.jpg) in the arranged order.
        assertSlides(new File(storage, "MovieMaker/QyzxcTmp"), "%d.jpg", 0, GREEN, RED, BLUE);
    }

    @Test
    public void reorderIsKeptInTheDatabase() throws Exception {
        SelectImageActivity first = open(0);
        // Dropping blue on red moves blue to the front: BLUE, RED, GREEN.
        drag(2, 0);
        assertOrder(BLUE, RED, GREEN);
        // The first editor's render chain has ended, so no load of it is left to land on the new selection.
        assertFalse(first.progressDialog.isShowing());
        // With nothing in memory (the process was restarted) the editor reloads the saved selection.
        AppState.selectedImages.clear();
        AppState.editStates.clear();
        // With AppState empty, the order can only come from the database rows written on the drop.
        open(0);
        assertOrder(BLUE, RED, GREEN);
    }

    /** In a later story the pick numbers go on from the earlier one's; a reorder still survives "add more". */
    @Test
    public void secondStoryKeepsItsArrangedOrderAndEditsThroughAddMore() throws Exception {
        // Runs async tasks inline on the caller's thread, so the album's storing task ends before
        // the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DisplayAlbumActivity album = ChoosePhotosTest.openAlbum(ChoosePhotosTest.create(home), 0);
        // The album shows the newest first: pick red, green and blue (numbers 3, 4, 5).
        for (int tile = 2; tile >= 0; tile--) {
            ChoosePhotosTest.tap(album, PhotoListAdapter.class, tile, R.id.overlay_image);
        }
        // Done stores the picks; 100 ms of looper time lets the posted work land.
        album.findViewById(ChoosePhotosTest.DONE).performClick();
        idle(100);
        SelectImageActivity select = open(0);
        // Dropping green on blue gives RED, BLUE, GREEN.
        drag(1, 2);
        assertOrder(RED, BLUE, GREEN);
        // Index 0 is red after the reorder, so the brightness belongs to the red photo.
        AppState.editStates.get(0).brightness = 150; // red brightened, as the photo editor saves it

        // Add more: a new (black) photo, picked from the album's first tile.
        Uri added = ChoosePhotosTest.photo("Camera", "p3.jpg", 40, 40);
        ViewGroup toolbar = select.findViewById(R.id.select_activity_toolbar);
        // The last toolbar child is the add-more button.
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        // The picker is built from the intent the editor started for a result.
        TabMainActivity picker = Robolectric.buildActivity(TabMainActivity.class,
                shadowOf(select).getNextStartedActivityForResult().intent).setup().get();
        album = ChoosePhotosTest.openAlbum(picker, 0);
        // Tile 0 is the newest photo, the one just added.
        ChoosePhotosTest.tap(album, PhotoListAdapter.class, 0, R.id.overlay_image);
        album.findViewById(ChoosePhotosTest.DONE).performClick();
        idle(100);
        // uris[0] is red, uris[2] blue and uris[1] green, so the stored order keeps the
        // arrangement and appends the new photo.
        List<String> arranged = Arrays.asList(uris[0], uris[2], uris[1], added.toString());
        assertEquals(arranged, ChoosePhotosTest.storedPaths(select, 3));

        SelectImageActivity again = open(0);
        drain(again);
        again.findViewById(R.id.next_button).performClick();
        assertEquals(VideoMakerActivity.class.getName(), started(again).getComponent().getClassName());
        // The brightened red first, then blue, green and the new photo.
        int[] slides = {RED | GREEN | BLUE, BLUE, GREEN, 0};
        for (int i = 0; i < slides.length; i++) {
            assertEquals(arranged.get(i), AppState.selectedImages.get(i).path);
            // Only the first frame keeps the brightness; the others stay at 0.
            assertEquals(i == 0 ? 150 : 0, AppState.editStates.get(i).brightness);
            assertEquals(slides[i], colour(new File(storage, "MovieMaker/QyzxcTmp/" + i + ".jpg")));
        }
    }

    @Test
    public void deleteCornerRemovesThePhoto() throws Exception {
        SelectImageActivity select = open(0);
        // The bottom-right corner is the delete control, and it asks for confirmation in an alert.
        corner(0, false);
        assertMargin(ShadowAlertDialog.getLatestDialog());
        confirm();
        assertOrder(GREEN, BLUE);
        // The count label follows the remaining number of photos.
        assertEquals("Photos (2)", ((TextView) select.findViewById(R.id.count_label)).getText().toString());
        // The tiles after the deleted one know their new places.
        corner(1, true);
        // Blue moved from index 2 to index 1, and its edit corner now sends position 1.
        assertEquals(1, shadowOf(select).getNextStartedActivityForResult().intent.getIntExtra("position", -1));
        // Drops the editor start, so the later check for no started activity is not fooled by it.
        drain(select);
        corner(1, false);
        confirm();
        assertOrder(GREEN);
        select.findViewById(R.id.next_button).performClick();
        // A single photo is refused, and nothing is started.
        assertEquals("Select at Least 2 images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void addMoreOpensThePickerAndBackRestoresTheTiles() throws Exception {
        SelectImageActivity select = open(0);
        ViewGroup toolbar = select.findViewById(R.id.select_activity_toolbar);
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(TabMainActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is started with request code 98.
        assertEquals(98, picker.requestCode);
        // The grid is emptied while the picker is open.
        assertEquals(0, SelectImageActivity.gridView.getChildCount());
        // Cancelling the picker brings back all three tiles once the loader has run.
        shadowOf(select).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        settle(20);
        assertEquals(3, SelectImageActivity.gridView.getChildCount());
    }

    /** Photos from an Instagram idea: back offers to return to that idea's screen with its dates. */
    @Test
    public void backFromAnIdeaReturnsToIt() throws Exception {
        // Idea settings read by the editor when the source index is 2; the back dialog hands them
        // to the idea screen.
        AppState.type = "month";
        AppState.startDate = 100;
        AppState.endDate = 200;
        SelectImageActivity select = open(2);
        drain(select);
        select.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertMargin(dialog);
        assertEquals(select.getString(R.string.exit_message), ((TextView) dialog.findViewById(R.id.tv_root_message)).getText().toString());
        dialog.findViewById(R.id.edit_save).performClick();
        Intent idea = shadowOf(select).getNextStartedActivity();
        assertEquals(com.zallalix.moviemaker.tovideo.ideas.InstaMovieMakerActivity.class.getName(), idea.getComponent().getClassName());
        // Joined so that a wrong type or date shows up in a single failure message.
        assertEquals("month 100 200", idea.getStringExtra("type") + " " + idea.getStringExtra("sdate") + " " + idea.getStringExtra("edate"));
        // Returning to the idea also finishes the editor.
        assertTrue(select.isFinishing());
    }

    /** A photo deleted from the device gives a blank slide of its own, even as the first photo. */
    @Test
    public void deletedPhotosGiveBlankSlides() throws Exception {
        // The loader is a process-wide singleton: drop what it cached of these photos in earlier tests.
        ImageLoader.getInstance().destroy();
        // Red and blue are removed from disk but remain in the selection and database.
        new File(storage, "DCIM/Camera/p0.jpg").delete();
        new File(storage, "DCIM/Camera/p2.jpg").delete();
        SelectImageActivity select = open(0);
        drain(select);
        select.findViewById(R.id.next_button).performClick();
        assertEquals(VideoMakerActivity.class.getName(), started(select).getComponent().getClassName());
        // Missing photos give black slides, 0, in their own places; green keeps its slide.
        int[] slides = {0, GREEN, 0};
        for (int i = 0; i < slides.length; i++) {
            assertEquals(slides[i], colour(new File(storage, "MovieMaker/QyzxcTmp/" + i + ".jpg")));
        }
    }

    /** When the last frame cannot be written, the draft and the export still end, once each. */
    @Test
    @Config(shadows = FailingWrites.class)
    public void lastFrameFailingToWriteEndsTheRunOnce() throws Exception {
        SelectImageActivity select = open(0);
        // Dismisses the intro layer so it is not in the way.
        select.findViewById(R.id.btn_gotit).performClick();
        drain(select);
        select.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editbox)).setText("Trip");
        // The next two compress calls succeed and the third throws.
        FailingWrites.left = 2;
        dialog.findViewById(R.id.edit_save).performClick();
        assertEquals(MainActivity.class.getName(), started(select).getComponent().getClassName());
        // Frames written before the failure stay on disk.
        assertTrue(new File(storage, "MovieMaker/Trip/frame_00002.jpg").exists());
        settle(10);
        // After more render time, there is still no second start; the run ended once.
        assertNull(shadowOf(select).getNextStartedActivity());

        SelectImageActivity again = open(0);
        // Armed again, since the draft run used up the counter.
        FailingWrites.left = 2;
        again.findViewById(R.id.next_button).performClick();
        assertEquals(VideoMakerActivity.class.getName(), started(again).getComponent().getClassName());
        // Export frames 0 and 1 were written before the failing call.
        assertTrue(new File(storage, "MovieMaker/QyzxcTmp/1.jpg").exists());
        settle(10);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** When no frame file can be opened, each run still leaves exactly once. */
    @Test
    public void unwritableFolderLeavesOnce() throws Exception {
        // A plain file named MovieMaker blocks any folder beneath it, so no frame file can be
        // opened.
        new File(storage, "MovieMaker").createNewFile();
        SelectImageActivity select = open(0);
        select.findViewById(R.id.btn_gotit).performClick();
        drain(select);
        select.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editbox)).setText("Trip");
        dialog.findViewById(R.id.edit_save).performClick();
        assertEquals(MainActivity.class.getName(), started(select).getComponent().getClassName());
        settle(10);
        // A single MainActivity start, with none after it.
        assertNull(shadowOf(select).getNextStartedActivity());

        SelectImageActivity again = open(0);
        again.findViewById(R.id.next_button).performClick();
        assertEquals(VideoMakerActivity.class.getName(), started(again).getComponent().getClassName());
        settle(10);
        // A single VideoMakerActivity start, with none after it.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Bitmap whose compress fails (as a full disk would) after `left` more successful calls. */
    @Implements(value = Bitmap.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class FailingWrites extends ShadowNativeBitmap {
        /**
         * Number of successful compress calls left before one throws; negative disables the
         * failure.
         */
        static int left = -1;
        /**
         * The Bitmap this shadow stands for, used to reach its real compress.
         */
        @RealObject Bitmap real;

        @Implementation
        public boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
            // Post-decrement compares first: with left = 2, calls see 2 and 1 and pass, and the
            // third sees 0 and throws.
            if (left-- == 0) {
                throw new IllegalStateException("frame not written");
            }
            // A @Direct reflector call runs the real native compress instead of re-entering this
            // shadow.
            return reflector(BitmapReflector.class, real).compress(format, quality, stream);
        }

        /**
         * Reflector type through which the shadow calls Bitmap's own compress.
         */
        @ForType(Bitmap.class)
        interface BitmapReflector {
            @Direct
            boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream);
        }
    }

    /** On this narrow screen a dialog spans the width less an 8 dp margin, given as a fraction of the width. */
    static void assertMargin(Dialog dialog) {
        // horizontalMargin is a fraction of the width; times the width it gives pixels, e.g. 0.025
        // of a 320 px screen is 8 px, allowed to be off by 0.5 px.
        assertEquals(AppState.dpToPx(8), dialog.getWindow().getAttributes().horizontalMargin * AppState.getScreenWidth(), 0.5);
    }

    static void confirm() {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Lets the confirmed deletion's posted work run.
        idle(100);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock and runs any messages that fall due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the image loader's threads and the 120 ms render steps run. */
    static void settle(int rounds) throws InterruptedException {
        // Each round sleeps 20 ms of real time for background threads, then moves the looper 200
        // ms, past a 120 ms render step.
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            idle(200);
        }
    }

    static SelectImageActivity open(int source) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class).putExtra("instaidx", source);
        SelectImageActivity a = Robolectric.buildActivity(SelectImageActivity.class, intent).setup().get();
        // Up to 100 rounds, until the static grid has a tile for each selected frame.
        for (int i = 0; i < 100 && SelectImageActivity.gridView.getChildCount() < AppState.selectedImages.size(); i++) {
            settle(1);
        }
        return a;
    }

    static void drain(Activity a) {
        // Pops started intents until none are left; the loop body is empty.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }

    static Intent started(Activity a) throws Exception {
        // Peeking leaves the intent queued; up to 200 rounds, after which getNextStartedActivity
        // returns null if nothing started.
        for (int i = 0; i < 200 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            settle(1);
        }
        return shadowOf(a).getNextStartedActivity();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A new event with down and event time both now and no meta state, sent to the view
        // itself.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Long press on tile `from`, move to the place of tile `to`, lift. */
    static void drag(int from, int to) {
        View grid = SelectImageActivity.gridView;
        View a = ((ViewGroup) grid).getChildAt(from);
        View b = ((ViewGroup) grid).getChildAt(to);
        // Child bounds are in the grid's coordinates, so tile centres can be sent to the grid
        // directly.
        touch(grid, MotionEvent.ACTION_DOWN, a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f);
        // A second of looper time with the finger down, enough for a long-press timeout to expire.
        idle(1000);
        touch(grid, MotionEvent.ACTION_MOVE, b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f);
        touch(grid, MotionEvent.ACTION_UP, b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f);
        idle(100);
    }

    /** Touches the bottom-left (edit) or bottom-right (delete) corner of a tile. */
    static void corner(int tile, boolean left) {
        View grid = SelectImageActivity.gridView;
        View t = ((ViewGroup) grid).getChildAt(tile);
        // Five pixels in from the tile's left or right edge, and five up from its bottom.
        float x = left ? t.getLeft() + 5 : t.getRight() - 5;
        touch(grid, MotionEvent.ACTION_DOWN, x, t.getBottom() - 5);
        touch(grid, MotionEvent.ACTION_UP, x, t.getBottom() - 5);
        idle(100);
    }

    static View find(View v, Class<?> type) {
        // Depth-first search, parent before children; returns the first match or null.
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The picked photos in the editor's order, by colour. */
    void assertOrder(int... colours) {
        // The selection must have exactly as many photos as colours given.
        assertEquals(colours.length, AppState.selectedImages.size());
        int[] order = {RED, GREEN, BLUE};
        for (int i = 0; i < colours.length; i++) {
            FrameInfo info = AppState.selectedImages.get(i);
            // The frame's path gives its index in uris, and that index gives its colour.
            assertEquals(colours[i], order[java.util.Arrays.asList(uris).indexOf(info.path)]);
            // Each tile's tag holds its current index in the grid.
            assertEquals(i, Integer.parseInt(SelectImageActivity.gridView.getChildAt(i).getTag().toString()));
        }
    }

    /** The slides are the photos in this order, and only the first carries the (black) text. */
    static void assertSlides(File dir, String name, int first, int... colours) {
        for (int i = 0; i < colours.length; i++) {
            // The file name comes from the pattern with first + i, so drafts start at 1 and export
            // frames at 0.
            File f = new File(dir, String.format(name, first + i));
            assertEquals(f.getName(), colours[i], colour(f));
            // More than 100 dark pixels means black text was drawn; only slide 0 may have it.
            assertEquals(f.getName(), i == 0, darkPixels(f) > 100);
        }
        // One file beyond the last expected slide must not exist.
        assertFalse(new File(dir, String.format(name, first + colours.length)).exists());
    }

    /** Colour near the bottom-right corner, away from the text, as RGB bits. */
    static int colour(File jpg) {
        Bitmap b = BitmapFactory.decodeFile(jpg.getPath());
        // A missing or undecodable file fails here with the file's name.
        assertNotNull(jpg.getName(), b);
        // Sampled 10 px in from the right and bottom edges, away from the text.
        int c = b.getPixel(b.getWidth() - 10, b.getHeight() - 10);
        // Each channel above 128 sets its bit, e.g. a JPEG pixel (3, 250, 2) gives GREEN.
        return (Color.red(c) > 128 ? RED : 0) | (Color.green(c) > 128 ? GREEN : 0) | (Color.blue(c) > 128 ? BLUE : 0);
    }

    static int darkPixels(File jpg) {
        Bitmap b = BitmapFactory.decodeFile(jpg.getPath());
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                // A pixel counts as dark when all three channels are below 60.
                n += Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60 ? 1 : 0;
            }
        }
        return n;
    }
}
