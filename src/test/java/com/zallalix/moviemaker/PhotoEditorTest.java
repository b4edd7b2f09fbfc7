/*
 * Drives the photo editor end to end under Robolectric with native graphics. Two grey photos are
 * listed in the static AppState lists, and the editor is opened by intent as the picker opens it.
 * Buttons, seek bars and synthetic touch events stand in for the user. Each test then checks the
 * EditorSnapshot that save, cancel or navigation leaves in AppState.editStates, and one also
 * checks the slide bitmap the picker's grid renders from it. Since image loading runs on other
 * threads and rendering on delayed main-looper steps, settle or idle must follow each step whose
 * result a test reads.
 */
package com.zallalix.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zallalix.moviemaker.images.editpack.PhotoEditorActivity;
import com.zallalix.moviemaker.images.editpack.TEditTextActivity;
import com.zallalix.moviemaker.tovideo.activity.SelectImageActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import unnamed.AppState;
import unnamed.DrawingView;
import unnamed.EditorSnapshot;
import unnamed.FrameInfo;
import unnamed.TextOverlay;

/** The photo editor: adjust, draw, add a text, save back to the story, or cancel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    /**
     * The grey level of both test photos; expected pixels are derived from it, e.g. brightness 60
     * gives (100 + 60) * 3 - 255 = 225.
     */
    static final int GRAY = 100;

    /** Two grey 40x40 photos on external storage, picked as local files; a 320 px square frame. */
    @Before
    public void pickPhotos() throws Exception {
        // The AppState lists are static and shared by all tests, so each test starts them empty.
        AppState.selectedImages.clear();
        AppState.editStates.clear();
        // A 320 px square frame, so a 40 px photo needs a scale of 8 to cover it.
        PreferenceManager.setSquareSize(320);
        PreferenceManager.setIntroState(2);
        for (int i = 0; i < 2; i++) {
            // gray0.png and gray1.png, both 40x40 of the colour GRAY.
            File photo = new File(Environment.getExternalStorageDirectory(), "gray" + i + ".png");
            Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.rgb(GRAY, GRAY, GRAY));
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            FrameInfo info = new FrameInfo();
            info.path = photo.getPath();
            info.localFile = true;
            info.number = i;
            AppState.selectedImages.add(info);
        }
    }

    @Test
    public void adjustDrawAddTextAndSaveShowOnTheSlide() throws Exception {
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        ViewGroup grid = SelectImageActivity.gridView;
        // Waits until the picker's grid holds a tile for each of the two photos.
        settle(grid, 2);
        View tile = grid.getChildAt(0);
        // A press near the tile's lower-left corner starts the editor for photo 0.
        touch(tile, MotionEvent.ACTION_DOWN, 5, tile.getHeight() - 5);
        IntentForResult toEditor = shadowOf(select).getNextStartedActivityForResult();
        // The request code the picker expects back, and the position and viewsave extras that
        // openEditor copies.
        assertEquals(99, toEditor.requestCode);
        assertEquals(0, toEditor.intent.getIntExtra("position", -1));
        assertEquals(0, toEditor.intent.getIntExtra("viewsave", -1));
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, toEditor.intent).setup().get();
        // No grid to wait for here, so settle only runs its five fixed rounds.
        settle(null, 0);

        // Brightness 60, contrast 40 (two steps of 20), saturation left at 256.
        editor.findViewById(R.id.btn_color).performClick();
        // Brightness from 100 to 160 on the grey photo, before contrast is applied.
        slide(editor, 60);
        editor.findViewById(R.id.contrastButton).performClick();
        // Contrast is set on the same seek bar after switching its mode, so slide always drives
        // the one bar.
        slide(editor, 40);
        editor.findViewById(R.id.applyButton).performClick();

        // A blue line across the lower part of the photo.
        editor.findViewById(R.id.btn_effect).performClick();
        ((ViewGroup) editor.findViewById(R.id.stroke_colors)).getChildAt(6).performClick();
        // Draws a horizontal line at y 250 from x 20 to 300.
        drawLine(editor, 250);
        editor.findViewById(R.id.stroke_apply).performClick();

        // A red "Hello".
        addText(editor, "Hello");
        ((ViewGroup) editor.findViewById(R.id.text_colors)).getChildAt(2).performClick();
        // The drawn bitmap is ignored; the draw has to happen before text_done so the red is on
        // the text view when the sticker is saved.
        frame(editor);
        editor.findViewById(R.id.text_done).performClick();

        // Save finishes the editor with RESULT_OK and writes photo 0's snapshot.
        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        EditorSnapshot state = AppState.editStates.get(0);
        assertEquals(60, state.brightness);
        assertEquals(40, state.contrast);
        assertEquals(256, state.saturation);
        assertEquals(1, state.strokes.size());
        assertEquals(Color.BLUE, state.strokes.get(0).color);
        assertEquals(1, state.textItems.size());
        assertEquals("Hello", state.textItems.get(0).text);
        assertEquals(Color.RED, state.textItems.get(0).textColor);
        // Photo 1 was never opened, so its snapshot still has no stroke list.
        assertNull(AppState.editStates.get(1).strokes);

        // Hands the editor's result back on the picker's request so the picker redraws tile 0.
        shadowOf(select).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Rendering takes several delayed steps, so the grid is settled again before its bitmaps
        // are read.
        settle(grid, 2);
        Bitmap slide = slide(grid, 0);
        // (100 + 60) * 3 - 255: brightness, then contrast scale 3 around mid-grey.
        assertEquals(Color.rgb(225, 225, 225), slide.getPixel(10, 10));
        // The line drawn at y 250 crosses x 160 on the slide.
        assertEquals(Color.BLUE, slide.getPixel(160, 250));
        // More than 50 exact red pixels show that the text was drawn on the slide.
        assertTrue(count(slide, Color.RED) > 50);
        // The second slide at the same point is still the untouched grey.
        assertEquals(Color.rgb(GRAY, GRAY, GRAY), slide(grid, 1).getPixel(160, 250));
    }

    @Test
    public void cancelLeavesTheStoredEditAlone() throws Exception {
        // Brightness 30 and one 100x60 "Hi" text at (100, 100), so the test can see that none of
        // the later changes are kept.
        EditorSnapshot saved = new EditorSnapshot();
        saved.brightness = 30;
        TextOverlay text = new TextOverlay();
        text.text = "Hi";
        text.textColor = Color.BLACK;
        text.layoutParams = new FrameLayout.LayoutParams(100, 60);
        text.layoutParams.leftMargin = 100;
        text.layoutParams.topMargin = 100;
        saved.textItems = new ArrayList<TextOverlay>();
        saved.textItems.add(text);
        PhotoEditorActivity editor = openEditor(0, saved);

        editor.findViewById(R.id.btn_color).performClick();
        slide(editor, 90);
        editor.findViewById(R.id.applyButton).performClick();
        editor.findViewById(R.id.btn_effect).performClick();
        drawLine(editor, 250);
        editor.findViewById(R.id.stroke_apply).performClick();
        // Drag the text 50 px to the right and down.
        TextView sticker = stickerText(editor, 0);
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 60, 60);
        touch(sticker, MotionEvent.ACTION_UP, 60, 60);
        // The 50 px drag moves the text's left margin from 100 to 150 while the editor is open.
        assertEquals(150, ((FrameLayout.LayoutParams) sticker.getLayoutParams()).leftMargin);

        // The editor has to be finishing after these two back presses.
        editor.findViewById(R.id.btn_back).performClick();
        editor.findViewById(R.id.btn_back).performClick();
        assertTrue(editor.isFinishing());
        EditorSnapshot state = AppState.editStates.get(0);
        // The stored snapshot still has brightness 30 rather than 90, no strokes, and the text at
        // margin 100 rather than 150.
        assertEquals(30, state.brightness);
        assertNull(state.strokes);
        assertEquals(1, state.textItems.size());
        assertEquals(100, state.textItems.get(0).layoutParams.leftMargin);
        assertEquals(100, state.textItems.get(0).layoutParams.topMargin);
    }

    @Test
    public void nextAndPreviousKeepEachPhotosEdits() throws Exception {
        PhotoEditorActivity editor = openEditor(0, new EditorSnapshot());
        TextView counter = editor.findViewById(R.id.counter);
        editor.findViewById(R.id.btn_color).performClick();
        slide(editor, 50);
        editor.findViewById(R.id.applyButton).performClick();
        // Previous on the first photo keeps "1 of 2".
        editor.findViewById(R.id.btn_prev).performClick();
        assertEquals("1 of 2", counter.getText().toString());
        // Moving to the next photo stores photo 0's brightness of 50.
        editor.findViewById(R.id.btn_next).performClick();
        assertEquals("2 of 2", counter.getText().toString());
        assertEquals(50, AppState.editStates.get(0).brightness);

        editor.findViewById(R.id.btn_effect).performClick();
        drawLine(editor, 100);
        editor.findViewById(R.id.stroke_apply).performClick();
        // Next on the last photo keeps "2 of 2".
        editor.findViewById(R.id.btn_next).performClick();
        assertEquals("2 of 2", counter.getText().toString());
        // Going back stores photo 1's single stroke in editStates at index 1.
        editor.findViewById(R.id.btn_prev).performClick();
        assertEquals("1 of 2", counter.getText().toString());
        assertEquals(1, AppState.editStates.get(1).strokes.size());
        // Back on the first photo its brightness is what the panel shows.
        editor.findViewById(R.id.btn_color).performClick();
        // The colour panel reloads photo 0's brightness into the seek bar.
        assertEquals(50, ((SeekBar) editor.findViewById(R.id.editorSeekBar)).getProgress());
        editor.findViewById(R.id.applyButton).performClick();

        editor.findViewById(R.id.btn_save).performClick();
        // The result names photo 0, the photo on screen at save.
        assertEquals(0, shadowOf(editor).getResultIntent().getIntExtra("position", -1));
        // Each photo's edit stayed with its own photo: photo 0 has no strokes and photo 1 keeps
        // brightness 0.
        assertNull(AppState.editStates.get(0).strokes);
        assertEquals(0, AppState.editStates.get(1).brightness);
    }

    @Test
    public void emptyTextAndDeleteHandleDropTheSticker() throws Exception {
        PhotoEditorActivity editor = openEditor(0, new EditorSnapshot());
        // Child 2 of the canvas layout is the layer that holds the text stickers.
        ViewGroup texts = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.canvas_layout)).getChildAt(2);
        View menu = editor.findViewById(R.id.main_menu);
        // Confirming an empty text adds no sticker and returns to the main menu.
        addText(editor, "");
        assertEquals(0, texts.getChildCount());
        assertEquals(View.VISIBLE, menu.getVisibility());

        addText(editor, "Hi");
        assertEquals(1, texts.getChildCount());
        // Child 2 of the sticker's frame is the delete handle.
        View deleteHandle = ((ViewGroup) ((ViewGroup) texts.getChildAt(0)).getChildAt(0)).getChildAt(2);
        // A lone ACTION_UP on the handle is enough to remove the sticker.
        touch(deleteHandle, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(0, texts.getChildCount());
        assertEquals(View.VISIBLE, menu.getVisibility());
        editor.findViewById(R.id.btn_save).performClick();
        // After the delete, the saved text list is empty rather than null.
        assertEquals(0, AppState.editStates.get(0).textItems.size());
    }

    @Test
    public void backInTheBrushPanelDropsUnappliedStrokes() throws Exception {
        PhotoEditorActivity editor = openEditor(0, new EditorSnapshot());
        editor.findViewById(R.id.btn_effect).performClick();
        drawLine(editor, 100);
        // Back while the brush panel is open discards strokes that were drawn but not applied.
        editor.onBackPressed();
        // Child 1 of the canvas layout is the drawing view; its path list must be empty.
        assertEquals(0, ((DrawingView) ((ViewGroup) editor.findViewById(R.id.canvas_layout)).getChildAt(1)).getPathArr().size());
        editor.findViewById(R.id.btn_save).performClick();
        assertNull(AppState.editStates.get(0).strokes);
    }

    @Test
    public void landscapeCanvasAndPanel() throws Exception {
        PreferenceManager.setAspectRatio("landscape");
        // With a landscape aspect ratio, the portrait width and height swap, giving a canvas 300
        // wide and 200 high.
        PreferenceManager.setPortraitWidth(200);
        PreferenceManager.setPortraitHeight(300);
        PhotoEditorActivity editor = openEditor(0, new EditorSnapshot());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
        ViewGroup.LayoutParams canvas = editor.findViewById(R.id.canvas_layout).getLayoutParams();
        assertEquals(300, canvas.width);
        assertEquals(200, canvas.height);
        editor.findViewById(R.id.btn_color).performClick();
        editor.findViewById(R.id.saturationButton).performClick();
        // Saturation 0 is saved as 0 rather than being clamped or ignored.
        slide(editor, 0);
        editor.findViewById(R.id.applyButton).performClick();
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals(0, AppState.editStates.get(0).saturation);
    }

    @Test
    public void draggingThePhotoMovesItInTheFrame() throws Exception {
        EditorSnapshot placed = new EditorSnapshot();
        placed.matrix = new Matrix();
        // A scale of 8 makes the 40 px photo fill the 320 px frame, so the drag below only moves
        // it.
        placed.matrix.setScale(8, 8);
        PhotoEditorActivity editor = openEditor(0, placed);
        View canvas = editor.findViewById(R.id.canvas_layout);
        // Outside the brush panel a one-finger drag on the canvas moves the photo: (100, 100) to
        // (140, 90) translates it by (40, -10).
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 100);
        touch(canvas, MotionEvent.ACTION_MOVE, 140, 90);
        touch(canvas, MotionEvent.ACTION_UP, 140, 90);
        editor.findViewById(R.id.btn_save).performClick();
        float[] values = new float[9];
        AppState.editStates.get(0).matrix.getValues(values);
        assertEquals(8, values[Matrix.MSCALE_X], 0);
        assertEquals(40, values[Matrix.MTRANS_X], 0);
        assertEquals(-10, values[Matrix.MTRANS_Y], 0);

        // Spread two fingers to twice their distance, lift one and move the other on: the zoom stays.
        View image = editor.findViewById(R.id.image_view);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index shifted into the action marks pointer 1 as the finger going down; both
        // fingers start 100 px apart.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
        // The fingers spread to 200 px apart, twice the starting distance, so the scale goes from
        // 8 to 16.
        touch(image, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        touch(image, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 100, 250, 100);
        // After one finger lifts, the other keeps moving; the scale must stay 16.
        touch(image, MotionEvent.ACTION_MOVE, 40, 100);
        touch(image, MotionEvent.ACTION_UP, 40, 100);
        editor.findViewById(R.id.btn_save).performClick();
        AppState.editStates.get(0).matrix.getValues(values);
        // Only the scale is checked, since the pinch and the later one-finger move both shift the
        // translation.
        assertEquals(16, values[Matrix.MSCALE_X], 0);
    }

    @Test
    public void firstOpenFitsThePhotoToTheFrame() throws Exception {
        // No edit state yet: the editor makes them and scales the 40 px photo to cover the 320 px frame.
        Intent intent = new Intent().putExtra("position", 0).putExtra("viewsave", 0);
        // editStates is empty here, so the editor itself has to create the snapshots.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        settle(null, 0);
        editor.findViewById(R.id.btn_save).performClick();
        float[] values = new float[9];
        AppState.editStates.get(0).matrix.getValues(values);
        // 320 / 40 = 8, the scale that makes the photo cover the frame.
        assertEquals(8, values[Matrix.MSCALE_X], 0);
    }

    @Test
    public void previousWhenTheCaptureCannotBeWrittenStillGoesBackOnePhoto() throws Exception {
        // Two empty snapshots, and the editor is opened on photo 1 with viewsave 1.
        AppState.editStates.add(new EditorSnapshot());
        AppState.editStates.add(new EditorSnapshot());
        Intent intent = new Intent().putExtra("position", 1).putExtra("viewsave", 1);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        settle(null, 0);
        // The app folder's QyzxcTmp does not exist, so the JPEG write fails.
        editor.findViewById(R.id.btn_prev).performClick();
        // Gives the delayed steps after Previous time to run despite the failed write.
        idle(200);
        assertEquals("1 of 2", ((TextView) editor.findViewById(R.id.counter)).getText().toString());
        assertFalse(editor.isFinishing());
    }

    /** The editor opened the way SelectImageActivity opens it, photo `position` carrying `state`. */
    static PhotoEditorActivity openEditor(int position, EditorSnapshot state) throws Exception {
        // editStates needs one snapshot per photo; the one at `position` is then replaced by the
        // caller's.
        AppState.editStates.add(new EditorSnapshot());
        AppState.editStates.add(new EditorSnapshot());
        AppState.editStates.set(position, state);
        Intent intent = new Intent().putExtra("position", position).putExtra("viewsave", 0);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        settle(null, 0);
        return editor;
    }

    static void slide(Activity editor, int progress) {
        SeekBar bar = editor.findViewById(R.id.editorSeekBar);
        bar.setProgress(progress);
        // setProgress reports fromUser as false, so the listener is also called directly with
        // true, as a finger drag reports it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    static void drawLine(Activity editor, int y) {
        View canvas = editor.findViewById(R.id.canvas_layout);
        // The line goes from x 20 to 300 at a fixed y, in two moves through x 160.
        touch(canvas, MotionEvent.ACTION_DOWN, 20, y);
        touch(canvas, MotionEvent.ACTION_MOVE, 160, y);
        touch(canvas, MotionEvent.ACTION_MOVE, 300, y);
        touch(canvas, MotionEvent.ACTION_UP, 300, y);
    }

    /** Text button, tap the new sticker, type the text and come back. */
    static void addText(PhotoEditorActivity editor, String text) {
        editor.findViewById(R.id.btn_text).performClick();
        View sticker = stickerText(editor, 0);
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_UP, 10, 10);
        // The text entry screen is started only after a delay, so the looper is advanced 600 ms
        // before it is looked for.
        idle(600);
        IntentForResult toText = shadowOf(editor).getNextStartedActivityForResult();
        // The text entry screen is built from the same intent, and its result is fed back on
        // request 12 as the platform would.
        assertEquals(12, toText.requestCode);
        Activity typing = Robolectric.buildActivity(TEditTextActivity.class, toText.intent).setup().get();
        ((EditText) typing.findViewById(R.id.tedit_input)).setText(text);
        typing.findViewById(R.id.tedit_done).performClick();
        shadowOf(editor).receiveResult(toText.intent, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
    }

    /** The text view of sticker i (the sticker holds one frame: text view and two handles). */
    static TextView stickerText(Activity editor, int i) {
        ViewGroup texts = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.canvas_layout)).getChildAt(2);
        // Each sticker is a view group whose child 0 is a frame; child 0 of that frame is the text
        // view.
        return (TextView) ((ViewGroup) ((ViewGroup) texts.getChildAt(i)).getChildAt(0)).getChildAt(0);
    }

    static Bitmap slide(ViewGroup grid, int i) {
        // The grid tile's background holds the rendered slide.
        return ((BitmapDrawable) grid.getChildAt(i).getBackground()).getBitmap();
    }

    static int count(Bitmap b, int colour) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // Only pixels exactly equal to the colour count, so anti-aliased edges are left
                // out.
                n += b.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    /** Draws the screen once, as the next display frame would (a text view takes its new colour when drawn). */
    static Bitmap frame(Activity a) {
        View root = a.getWindow().getDecorView();
        // The bitmap is the size of the decor view, so the whole window is drawn once.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        return b;
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal, so every event looks like a fresh gesture start to
        // code that reads the down time.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A touch event of two fingers, at (x0, y0) and (x1, y1). */
    static void touch(View v, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer ids are 0 and 1, and they stay the same across the events of one pinch.
        ids[1].id = 1;
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        long t = SystemClock.uptimeMillis();
        // Two pointers, no meta or button state, precision 1, and zeros for device, edge flags,
        // source and flags.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the image loader's threads and the 120 ms render steps run (until the grid has n tiles). */
    static void settle(ViewGroup grid, int n) throws InterruptedException {
        // Runs at least five rounds and at most 100; with a grid it stops once the grid has n
        // tiles. Each round sleeps 20 ms of real time for loader threads, then runs 200 ms of
        // looper time, more than one 120 ms render step.
        for (int i = 0; i < 100 && (i < 5 || grid != null && grid.getChildCount() < n); i++) {
            Thread.sleep(20);
            idle(200);
        }
    }
}
