/*
 * Shows the photos in AppState.selectedImages as draggable grid tiles, lets the user reorder, edit
 * or delete them, and turns each one into a rendered frame of a fixed size.
 * AppState.selectedImages and AppState.editStates are parallel lists indexed by position, and each
 * tile's tag holds that same index, so moveImage, deleteSelected and the renderer all change or
 * read them together. FrameRenderer walks the items one at a time: renderFrame loads a photo,
 * drawPhoto paints it with its edit state and overlays, and a delayed renderTask captures the
 * result and passes it to one of three steps, each of which calls renderCurrent for the next item.
 * Which step runs depends on isSavingDraft and isExporting, and these must be set before the first
 * renderCurrent: with neither set it builds preview tiles, the draft flag writes numbered JPEGs to
 * the story folder and then a cover copy, and the export flag writes numbered JPEGs to a temporary
 * folder and opens VideoMakerActivity.
 */
package com.zallalix.moviemaker.tovideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.video.maker.VideoMakerActivity;
import com.zallalix.moviemaker.R;
import com.zallalix.moviemaker.animoto.android.views.DraggableGridView;
import com.zallalix.moviemaker.images.editpack.PhotoEditorActivity;
import com.zallalix.moviemaker.tovideo.ideas.FbMovieMakerActivity;
import com.zallalix.moviemaker.tovideo.ideas.InstaMovieMakerActivity;
import com.zallalix.moviemaker.tovideo.imagealbumselection.MainActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AdCloseListener;
import unnamed.AdRequest;
import unnamed.InterstitialAdManager;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.OnRearrangeListener;
import unnamed.TextStickerView;
import unnamed.TextStickerListener;
import unnamed.DrawingView;
import unnamed.EditorSnapshot;
import unnamed.StrokeSegment;
import unnamed.MediaDbHelper;
import unnamed.FrameInfo;
import unnamed.AppState;

/**
 * Acts as the touch listener for every tile so that the two corner hotspots can open the editor or
 * delete the photo. The TextStickerListener callbacks further down have empty bodies, so sticker
 * events change nothing here.
 */
public class SelectImageActivity extends Activity implements View.OnTouchListener, TextStickerListener {
    /**
     * Static and shared. Its children are the preview tiles in list order, and each tile's tag is
     * its list index as an Integer, which onTouch parses back with Integer.parseInt.
     */
    public static DraggableGridView gridView;
    /**
     * Static path of the app's folder on external storage. onCreate, saveDraft, onResume and the
     * draft dialog's save button each set it again, and the FrameRenderer constructor builds the
     * draft output folder from it.
     */
    private static String baseFolder = null;
    Toolbar toolbar;
    ImageButton menuButton;
    ImageButton backButton;
    ImageButton nextButton;
    CustomTextView countLabel;
    FrameLayout previewLayer;
    FrameLayout effectLayer;
    FrameLayout textLayer;
    ImageView previewImage;
    /**
     * Created once in onResume and closed in onDestroy. moveImage writes new positions through it,
     * and LoadDataTask reads the saved data through it.
     */
    MediaDbHelper dbHelper = null;
    Context context;
    ProgressDialog progressDialog;
    /**
     * Set by confirmDelete to the tag of the touched tile, and read by deleteSelected once the
     * user confirms.
     */
    int selectedIndex = 0;
    /**
     * The FrameRenderer constructor sets this to baseFolder/storyName. The export path then
     * overwrites it with the temporary folder, so that assignment has to come after the renderer
     * is constructed.
     */
    String outputFolder;
    /**
     * Number of items the current render pass will visit. The FrameRenderer constructor copies it
     * from AppState.selectedImages.size().
     */
    int imageCount;
    /**
     * Number used in the name of the next saved frame, counted up after each file is opened.
     * Export resets it to 0, so its files are 0.jpg, 1.jpg and so on. Saving a draft uses the
     * current value, which is 1 in a fresh activity, and that matches the frame_00001.jpg that
     * CoverSaveTask copies.
     */
    int frameNumber = 1;
    ImageLoader imageLoader = null;
    /**
     * Read from the "instaidx" extra, with 0 as the default. A value of 0 makes back open the
     * draft dialog, and 11 keeps AppState.extraData during export.
     */
    int sourceType = 0;// 1 = Facebook, 2 = Instagram
    /**
     * The draft flag is checked before isExporting in renderTask, so if both are set, frames are
     * saved as a draft.
     */
    boolean isSavingDraft = false;
    boolean isExporting = false;
    /**
     * Output frame size in pixels, set by each FrameRenderer constructor from the aspect-ratio
     * preference. If the preference matches none of the three names, both keep their previous
     * values.
     */
    int frameHeight = 0;
    int frameWidth = 0;
    /**
     * Stores intro state 2. playIntroAnimation runs only at state 1, so once dismissed the overlay
     * does not come back.
     */
    View.OnClickListener dismissIntroListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findViewById(R.id.intro_layer).setVisibility(View.GONE);
            PreferenceManager.setIntroState(2);
        }
    };
    /**
     * Created in initAds during onCreate, before any click listener that reads it can fire.
     */
    private InterstitialAdManager adHelper;
    /**
     * Opens the image picker through TabMainActivity with request code 98, passing the horizontal
     * centre of the menu button, where the picker's reveal starts. The grid is emptied first,
     * and the tiles are rebuilt when the picker returns.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        // When an interstitial is loaded, the picker is launched only after the ad closes.
        // Otherwise it opens at once. Both paths run the same steps.
        @Override
        public void onClick(View v) {
            if (adHelper.isLoaded()) {
                adHelper.setAdListener(new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        if (gridView.getChildCount() > 0) {
                            gridView.removeAllViews();
                        }
                        // getLocationOnScreen fills in the button's left and top edges. Adding
                        // half the width moves x to the centre: a button at x 600 that is 96 px
                        // wide gives 648. The y value stays at the top edge.
                        int[] startingLocation = new int[2];
                        menuButton.getLocationOnScreen(startingLocation);
                        startingLocation[0] = startingLocation[0] + menuButton.getWidth() / 2;
                        // Request code 98 is handled in onActivityResult, which rebuilds the tiles
                        // that were just removed.
                        TabMainActivity.launchForResult(startingLocation, SelectImageActivity.this, 98, sourceType);
                        // Passing 0 and 0 turns off the default window transition.
                        overridePendingTransition(0, 0);
                    }
                });
                adHelper.show();
            } else {

                if (gridView.getChildCount() > 0) {
                    gridView.removeAllViews();
                }
                int[] startingLocation = new int[2];
                menuButton.getLocationOnScreen(startingLocation);
                startingLocation[0] = startingLocation[0] + menuButton.getWidth() / 2;
                TabMainActivity.launchForResult(startingLocation, SelectImageActivity.this, 98, sourceType);
                overridePendingTransition(0, 0);
            }
        }
    };
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    /**
     * Export action: renders every item into the temporary folder as numbered JPEGs, then opens
     * VideoMakerActivity. Like the menu action, it waits for a loaded interstitial to close before
     * doing anything.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adHelper.isLoaded()) {
                adHelper.setAdListener(new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        // Clears the draft name and the current position before export begins.
                        // AppState.extraData is kept only when sourceType is 11.
                        storyName = null;
                        AppState.currentPosition = -1;

                        if (sourceType != 11) {
                            AppState.extraData = null;
                        }

                        // Makes sure an edit state exists for each index, because buildColorMatrix
                        // and drawPhoto look one up for every item they render.
                        if (AppState.editStates.size() <= 0) {
                            initItemStates();
                        }
                        // With 0 or 1 photos, only a toast is shown and no rendering starts.
                        if (AppState.selectedImages.size() <= 1) {
                            Toast.makeText(context, "Select at Least 2 images", Toast.LENGTH_SHORT).show();
                        } else {
                            progressDialog = new ProgressDialog(context, R.style.dialogOverlay);
                            progressDialog.setMessage("Preparing Preview.. ");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // Drops cached bitmaps and stops loader tasks still running from the
                            // tile preview before the export pass starts its own loads.
                            if (imageLoader != null) {
                                imageLoader.clearMemoryCache();
                                imageLoader.stop();
                            }
                            // The constructor resets processedCount and the frame size and points
                            // outputFolder at the story folder. The assignment right after this
                            // replaces that folder with the temporary one.
                            FrameRenderer frameRenderer = new FrameRenderer();

                            // Old .jpg and .png frames in the temporary folder are deleted first,
                            // so that a shorter export does not leave frames from an earlier,
                            // longer one next to the new files.
                            outputFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/" + "QyzxcTmp";
                            deleteImageFiles(outputFolder);

                            // isExporting makes renderTask call saveFrameAndStartVideo. Resetting
                            // frameNumber to 0 makes the first file 0.jpg.
                            isExporting = true;
                            frameNumber = 0;
                            File videoFolder = new File(outputFolder);
                            if (!videoFolder.exists()) {
                                videoFolder.mkdirs();
                            }
                            try {
                                // The .nomedia marker keeps the media scanner from listing these
                                // frames. createNewFile just returns false when the file already
                                // exists.
                                File nomedia = new File(videoFolder, ".nomedia");
                                nomedia.createNewFile();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // Starts item 0. Each later item is started by the step that finishes
                            // the one before it.
                            frameRenderer.renderCurrent();
                        }
                    }
                });
                adHelper.show();
            } else {
                // Same steps as the ad-close callback above, run at once because no interstitial
                // is loaded.
                storyName = null;
                AppState.currentPosition = -1;
                if (sourceType != 11) {
                    AppState.extraData = null;
                }

                if (AppState.editStates.size() <= 0) {
                    initItemStates();
                }
                if (AppState.selectedImages.size() <= 1) {
                    Toast.makeText(context, "Select at Least 2 images", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = new ProgressDialog(context, R.style.dialogOverlay);
                    progressDialog.setMessage("Preparing Preview.. ");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    if (imageLoader != null) {
                        imageLoader.clearMemoryCache();
                        imageLoader.stop();
                    }
                    FrameRenderer frameRenderer = new FrameRenderer();

                    outputFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/" + "QyzxcTmp";
                    deleteImageFiles(outputFolder);

                    isExporting = true;
                    frameNumber = 0;
                    File videoFolder = new File(outputFolder);
                    if (!videoFolder.exists()) {
                        videoFolder.mkdirs();
                    }
                    try {
                        File nomedia = new File(videoFolder, ".nomedia");
                        nomedia.createNewFile();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    frameRenderer.renderCurrent();
                }
            }
        }
    };
    /**
     * Index of the item being rendered. It is an activity field shared with FrameRenderer, the
     * constructor resets it to 0, and each finishing step increments it before calling
     * renderCurrent.
     */
    int processedCount = 0;
    /**
     * Draft folder name. It comes from the "foldername" extra or from the save dialog, and is null
     * when the work has no name yet. exitToMain leaves for MainActivity only when it is set.
     */
    String storyName = null;

    /**
     * Called only from the draft dialog's save button, after storyName has been set to a new,
     * non-empty name. It therefore writes into baseFolder/storyName, the same path the
     * FrameRenderer constructor puts into outputFolder.
     */
    private void saveDraft(Dialog dialog) {
        int imageSize = AppState.selectedImages.size();
        if (imageSize == 0) {
            Toast.makeText(context, "Select At Least 1 Images.", Toast.LENGTH_SHORT).show();
        } else if (imageSize == 1) {
            Toast.makeText(context, "Select At Least 2 Images For Good Video Story.", Toast.LENGTH_SHORT).show();
        } else {
            // Set before the renderer is built, so that renderTask sends every frame to
            // saveFrameAndAdvance.
            isSavingDraft = true;
            if (AppState.selectedImages.size() > 0) {
                progressDialog = new ProgressDialog(context, R.style.dialogOverlay);
                progressDialog.setMessage("Saving Draft.. ");
                progressDialog.setCancelable(false);
                progressDialog.show();
                baseFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
                File videoFolder;
                if (storyName == null) {
                    videoFolder = new File(baseFolder + "/" + "tmp");
                } else {
                    videoFolder = new File(baseFolder + "/" + storyName);
                }
                if (!videoFolder.exists()) {
                    videoFolder.mkdirs();
                }
                try {
                    File nomedia = new File(videoFolder, ".nomedia");
                    nomedia.createNewFile();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                FrameRenderer frameRenderer = new FrameRenderer();
                frameRenderer.renderCurrent();
            }
            // The name dialog closes right away while rendering continues under the progress
            // dialog, and CoverSaveTask later calls exitToMain.
            dialog.dismiss();
        }
    }

    /**
     * Adds one preview tile. The rendered frame is the tile's background and the mask drawable is
     * drawn over it, and FIT_XY stretches the mask to the tile's size. The tag is the item's
     * index, which onTouch and moveImage depend on.
     */
    private void addPreviewView(Bitmap bmp, int position) {
        ImageView previewImage = new ImageView(context);
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        previewImage.setBackground(new BitmapDrawable(getResources(), bmp));
        previewImage.setImageResource(R.drawable.grid_item_mask);
        previewImage.setOnTouchListener(this);
        previewImage.setTag(position);
        gridView.addView(previewImage);
        gridView.invalidate();
    }

    /**
     * Picks a power-of-two decode divisor for the fallback decode, starting at 2 and doubling
     * while half the image, divided again, is still larger than the target on both axes. For
     * 8000×6000 and 1080×1080: the halves are 4000×3000, 4000/2 and 3000/2 are both above 1080 so
     * the divisor becomes 4, and 4000/4 = 1000 stops the loop. The result is 4, and the image
     * decodes at 2000×1500. It never returns less than 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Deletes only .jpg and .png files directly inside the folder. Subfolders and the .nomedia
     * marker stay. A missing folder, or a null listing, does nothing.
     */
    private void deleteImageFiles(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".jpg") || f.getName().endsWith(".png")) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Starts loading one interstitial at creation. The menu and export actions check isLoaded and
     * carry on without an ad when it is not ready.
     */
    private void initAds() {
        adHelper = new InterstitialAdManager(this);

        adHelper.setAdUnitId(getString(R.string.interstitial_full_screen));
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        adHelper.loadAd(adRequest);
    }

    /**
     * Rearranging tiles calls moveImage, so the lists, database positions and tags follow each
     * drag.
     */
    private void initViews() {
        gridView = (DraggableGridView) findViewById(R.id.draggableView);
        gridView.setOnRearrangeListener(new OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                moveImage(oldIndex, newIndex);
            }
        });
        if (gridView.getChildCount() > 0) {
            gridView.removeAllViews();
        }
        countLabel = (CustomTextView) findViewById(R.id.count_label);
        updateCountLabel();
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(backClickListener);
        // The toolbar back button is hidden, but the system back key still reaches onBackPressed.
        backButton.setVisibility(View.GONE);

        nextButton = (ImageButton) findViewById(R.id.next_button);
        // The next button runs the export action.
        nextButton.setOnClickListener(saveClickListener);
        previewLayer = (FrameLayout) findViewById(R.id.base_photo);
        effectLayer = (FrameLayout) findViewById(R.id.effect_grid);
        textLayer = (FrameLayout) findViewById(R.id.text_layer);
        previewImage = (ImageView) findViewById(R.id.real_photo);
    }

    /**
     * Rebuilds the tiles after refreshing the count label. The renderer runs in preview mode
     * because neither isSavingDraft nor isExporting is set in a fresh activity. An empty list does
     * nothing, and LoadDataTask calls this again once data arrives.
     */
    private void loadImages() {
        updateCountLabel();
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
        }
        if (AppState.selectedImages.size() > 0) {
            progressDialog = new ProgressDialog(context, R.style.dialogOverlay);
            progressDialog.setMessage("Loading images.. ");
            progressDialog.setCancelable(false);
            progressDialog.show();
            FrameRenderer frameRenderer = new FrameRenderer();
            frameRenderer.renderCurrent();
        }
    }

    /**
     * Same as loadImages but without refreshing the label. The editor's return path uses it after
     * clearing the grid.
     */
    private void reloadImages() {
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
        }
        if (AppState.selectedImages.size() > 0) {
            progressDialog = new ProgressDialog(context, R.style.dialogOverlay);
            progressDialog.setMessage("Loading images.. ");
            progressDialog.setCancelable(false);
            progressDialog.show();
            FrameRenderer frameRenderer = new FrameRenderer();
            frameRenderer.renderCurrent();
        }
    }

    /**
     * Asks for a draft name before saving. Its exit button leaves for MainActivity and saves
     * nothing.
     */
    private void showDraftDialog() {
        //create instance of Dialog
        final Dialog dialog = new Dialog(context, R.style.dialogOverlay);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
        //set layout for dialog
        dialog.setContentView(R.layout.dialog_save);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // Screens at least 720 px wide get a 320 dp dialog. Narrower screens get a full-width
        // dialog with an 8 dp margin, given as a fraction of the screen width: 16 px on a 1080 px
        // screen is about 0.015.
        if (AppState.getScreenWidth() >= 720) {
            layoutParams.width = AppState.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = AppState.dpToPx(8) / (float) AppState.getScreenWidth();
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        final EditText text = (EditText) dialog.findViewById(R.id.editbox);
        // An existing name is offered for editing. Otherwise a default name is built from the
        // current time with this pattern, using the default locale for the month name.
        if (storyName != null) {
            text.setText("" + storyName);
        } else {
            long dateTaken = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(dateTaken);
            text.setText("Draft " + new SimpleDateFormat("MMM dd yyyy HH mm ss").format(c.getTime()));
        }
        // Focusing and selecting the whole text, and asking for the keyboard to show, lets the
        // user type over the suggested name at once.
        text.requestFocus();
        text.selectAll();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        CustomTextView exit_btn = (CustomTextView) dialog.findViewById(R.id.edit_exit);
        CustomTextView save_btn = (CustomTextView) dialog.findViewById(R.id.edit_save);
        CustomTextView cancel = (CustomTextView) dialog.findViewById(R.id.edit_back);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectImageActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });
        // Rejects an empty name, and any name that already exists as a folder under baseFolder. In
        // both cases storyName is reset to null so that no rejected name is kept. Only an accepted
        // name reaches saveDraft.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean nameAccepted = false;
                if (baseFolder == null) {
                    baseFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
                }
                storyName = text.getText().toString();
                if (storyName.equals("")) {
                    Toast.makeText(context, "Please Enter Story Name.", Toast.LENGTH_SHORT).show();
                    text.setFocusable(true);
                    text.setSelected(true);
                    storyName = null;
                } else {
                    File videoFolder = new File(baseFolder, "" + storyName);
                    if (videoFolder.exists()) {
                        Toast.makeText(context, "Story Name Already Exist.",
                                Toast.LENGTH_SHORT).show();
                        text.setFocusable(true);
                        text.setSelected(true);
                        storyName = null;
                    } else {
                        nameAccepted = true;
                    }
                }
                if (nameAccepted) {
                    saveDraft(dialog);
                }
            }
        });
        dialog.show();
    }

    /**
     * Deletes the .jpg files sitting directly in the app folder, leaving story subfolders alone,
     * and creates the folder if it is missing. onResume calls it on every resume.
     */
    private String prepareOutputFolder() {
        String baseFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
        File dir = new File(baseFolder);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".jpg")) {
                        f.delete();
                    }
                }
            }
        }
        if (!dir.exists()) {
            // Create the storage directory if it does not exist
            dir.mkdirs();
        }
        return baseFolder;
    }

    /**
     * Configures the shared ImageLoader singleton once per activity instance. RGB_565 stores 2
     * bytes per pixel instead of 4, the weak memory cache lets the garbage collector reclaim
     * bitmaps, and tiles fade in over 400 ms.
     */
    private void initImageLoader() {
        if (imageLoader == null) {
            final DisplayImageOptions displayOptions;
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();
            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(displayOptions)
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    /**
     * Plays the intro only at intro state 1. The ViewStub is inflated here and nowhere else, and
     * the got-it button or the back key moves the state to 2.
     */
    private void playIntroAnimation() {
        if (PreferenceManager.getIntroState() == 1) {
            ViewStub introLayer = (ViewStub) findViewById(R.id.intro_stub);
            introLayer.inflate();
            final ImageView ivWizardClick = (ImageView) findViewById(R.id.iv_wizard_click);
            final ImageView ivWizardClickLeft = (ImageView) findViewById(R.id.iv_wizard_click_left);
            final ImageView ivWizardClickRight = (ImageView) findViewById(R.id.iv_wizard_click_right);
            final ImageView ivWizardClickRightDrag = (ImageView) findViewById(R.id.iv_wizard_drag_right);
            final ImageView ivWizardClickLeftDrag = (ImageView) findViewById(R.id.iv_wizard_drag_left);
            final ImageView ivWizardClickDelete = (ImageView) findViewById(R.id.iv_wizard_drag_delete);
            final Animation animationSlideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
            final Animation animationSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
            final Animation animationSlideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
            final Animation animationSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
            final Animation animationSlideBackInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
            animationSlideBackInLeft.setDuration(500);
            // The animations form a loop: the click hint slides in, the left hint slides out, the
            // right and drag hints slide in while the others slide out, and the left hint slides
            // back. The loop then restarts.
            ivWizardClick.startAnimation(animationSlideIn);
            animationSlideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    ivWizardClickLeft.startAnimation(animationSlideOutLeft);
                }
            });
            animationSlideOutLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    ivWizardClickRight.startAnimation(animationSlideInRight);
                    ivWizardClickRightDrag.startAnimation(animationSlideInRight);
                    ivWizardClickLeftDrag.startAnimation(animationSlideOutRight);
                    ivWizardClickDelete.startAnimation(animationSlideOutRight);
                }
            });
            animationSlideInRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    ivWizardClickLeft.startAnimation(animationSlideBackInLeft);
                }
            });
            animationSlideBackInLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The 2000 ms start offset stays set on this animation, so every later cycle
                    // also waits 2 s before it starts.
                    animationSlideIn.setStartOffset(2000);
                    ivWizardClick.startAnimation(animationSlideIn);
                }
            });
            ImageButton btnGotIt = (ImageButton) findViewById(R.id.btn_gotit);
            btnGotIt.setOnClickListener(dismissIntroListener);
        }
    }

    /**
     * Confirmation shown on back when the photos came from a source other than 0. YES restarts the
     * Facebook or Instagram maker with AppState's type and date range passed as strings. Any other
     * sourceType only closes the dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialogOverlay);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
        dialog.setContentView(R.layout.dialog_root);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        if (AppState.getScreenWidth() >= 720) {
            layoutParams.width = AppState.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = AppState.dpToPx(8) / (float) AppState.getScreenWidth();
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        CustomTextView yesBtn = (CustomTextView) dialog.findViewById(R.id.edit_save);
        CustomTextView noBtn = (CustomTextView) dialog.findViewById(R.id.edit_back);
        CustomTextView tvRootMessage = (CustomTextView) dialog.findViewById(R.id.tv_root_message);
        String s = getResources().getString(R.string.exit_message);
        tvRootMessage.setText("" + s);
        noBtn.setText("NO");
        yesBtn.setText("YES");
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceType == 1) {
                    Intent intent = new Intent(SelectImageActivity.this, FbMovieMakerActivity.class);
                    intent.putExtra("type", "" + AppState.type);
                    intent.putExtra("sdate", "" + AppState.startDate);
                    intent.putExtra("edate", "" + AppState.endDate);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else if (sourceType == 2) {
                    Intent intent = new Intent(SelectImageActivity.this, InstaMovieMakerActivity.class);
                    intent.putExtra("type", "" + AppState.type);
                    intent.putExtra("sdate", "" + AppState.startDate);
                    intent.putExtra("edate", "" + AppState.endDate);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the photo editor for one index with request code 99. onActivityResult then clears and
     * re-renders every tile so the edits show.
     */
    public void openPhotoEditor(int selection) {
        Intent intent = new Intent(SelectImageActivity.this, PhotoEditorActivity.class);
        intent.putExtra("position", selection);
        intent.putExtra("viewsave", 0);
        startActivityForResult(intent, 99);
    }

    /**
     * Moves one item from oldIndex to newIndex and shifts everything between them by one place.
     * selectedImages, editStates, each FrameInfo number, the database position and the grid tile
     * tags all change together, so they stay aligned: a frame takes the number of the place it moves
     * to. For a move from 3 to 1: items 1 and 2 become 2 and 3, and the old item 3 lands at 1.
     */
    void moveImage(int oldIndex, int newIndex) {
        // Moving an item onto its own index changes nothing.
        if (oldIndex != newIndex) {
            if (oldIndex > newIndex) {
                ArrayList<FrameInfo> tempItems = new ArrayList<FrameInfo>();
                ArrayList<EditorSnapshot> tempStates = new ArrayList<EditorSnapshot>();
                tempItems.add(AppState.selectedImages.get(oldIndex));
                tempStates.add(AppState.editStates.get(oldIndex));

                // The dragged tile gets its destination tag before the loop retags the tiles it
                // passes over.
                gridView.getChildAt(oldIndex).setTag(newIndex);

                // Each pass swaps numbers between the moving item and its neighbour, so the
                // neighbour takes the number of the slot it shifts into. After the last pass the
                // moving item holds the number that belonged to newIndex, and the final
                // updatePosition stores it.
                while (oldIndex > newIndex) {
                    FrameInfo info = AppState.selectedImages.get(oldIndex - 1);
                    int number = info.number;
                    info.number = tempItems.get(0).number;
                    tempItems.get(0).number = number;
                    dbHelper.updatePosition(info.frameId, info.number);
                    AppState.selectedImages.set(oldIndex, AppState.selectedImages.get(oldIndex - 1));
                    AppState.editStates.set(oldIndex, AppState.editStates.get(oldIndex - 1));
                    gridView.getChildAt(oldIndex - 1).setTag(oldIndex);
                    oldIndex--;
                }
                dbHelper.updatePosition(tempItems.get(0).frameId, tempItems.get(0).number);
                AppState.selectedImages.set(newIndex, tempItems.get(0));
                AppState.editStates.set(newIndex, tempStates.get(0));
            } else {
                ArrayList<FrameInfo> tempItems = new ArrayList<FrameInfo>();
                ArrayList<EditorSnapshot> tempStates = new ArrayList<EditorSnapshot>();
                tempItems.add(AppState.selectedImages.get(oldIndex));
                tempStates.add(AppState.editStates.get(oldIndex));
                gridView.getChildAt(oldIndex).setTag(newIndex);
                while (oldIndex < newIndex) {
                    FrameInfo info = AppState.selectedImages.get(oldIndex + 1);
                    int number = info.number;
                    info.number = tempItems.get(0).number;
                    tempItems.get(0).number = number;
                    dbHelper.updatePosition(info.frameId, info.number);
                    AppState.selectedImages.set(oldIndex, AppState.selectedImages.get(oldIndex + 1));
                    AppState.editStates.set(oldIndex, AppState.editStates.get(oldIndex + 1));
                    gridView.getChildAt(oldIndex + 1).setTag(oldIndex);
                    oldIndex++;
                }
                dbHelper.updatePosition(tempItems.get(0).frameId, tempItems.get(0).number);
                AppState.selectedImages.set(newIndex, tempItems.get(0));
                AppState.editStates.set(newIndex, tempStates.get(0));
            }
        }
    }

    /**
     * No sticker views are added on this screen outside of rendering, where their handles are
     * hidden, so these callbacks do nothing.
     */
    @Override
    public void onTapListener(View view) {

    }

    @Override
    public void onDoubleTap() {

    }

    @Override
    public void onSingleTap() {

    }

    @Override
    public void onDeleteRequested() {

    }

    @Override
    public void onParamsChanged(FrameLayout.LayoutParams layoutParams) {

    }

    @Override
    public void onStickerAttached(TextStickerView view) {

    }

    /**
     * Each tile has two 32 dp hotspots along its bottom edge: the left corner opens the editor and
     * the right corner asks to delete. The bottom bound is also measured with the width, so the
     * tile is treated as square. At 3 px per dp on a 300 px tile, the edit zone is x below 96 and
     * y above 204. The method returns true only inside a hotspot, so all other touches stay free
     * for dragging, and only ACTION_DOWN acts.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean processed = false;
        int frameSize = AppState.dpToPx(32);
        int itemWidth = v.getWidth();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (x < frameSize && y > itemWidth - frameSize) {
            processed = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int selection = Integer.parseInt(v.getTag().toString());
                    openPhotoEditor(selection);
                    break;
            }
        } else if (x > itemWidth - frameSize && y > itemWidth - frameSize) {
            processed = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int selection = Integer.parseInt(v.getTag().toString());
                    confirmDelete(selection);
                    break;
            }
        }
        return processed;
    }

    /**
     * The window is sized after show(), using the same 320 dp or full-width rule as the other
     * dialogs.
     */
    public void confirmDelete(int selection) {
        selectedIndex = selection;
        final AlertDialog.Builder builder = new AlertDialog.Builder(SelectImageActivity.this, R.style.dialogOverlay);
        builder.setMessage("Are you sure to delete this photo?");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        if (AppState.getScreenWidth() >= 720) {
            layoutParams.width = AppState.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = AppState.dpToPx(8) / (float) AppState.getScreenWidth();
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Shows the photos label from the string resource followed by the current item count in
     * parentheses.
     */
    void updateCountLabel() {
        countLabel.setPadding(AppState.dpToPx(16), 0, 0, 0);
        countLabel.setText(getResources().getString(R.string.photos) + " (" + AppState.selectedImages.size() + ")");
    }

    /**
     * Removes index selectedIndex from both parallel lists and from the grid, then renumbers the
     * tags of later tiles to match their new positions. Deleting index 1 of four items retags the
     * old tiles 2 and 3 as 1 and 2.
     */
    public void deleteSelected() {
        AppState.selectedImages.remove(selectedIndex);
        AppState.editStates.remove(selectedIndex);
        updateCountLabel();
        gridView.removeViewAt(selectedIndex);
        gridView.invalidate();
        if (AppState.selectedImages.size() > 0) {
            for (int i = selectedIndex; i < AppState.selectedImages.size(); i++) {
                gridView.getChildAt(i).setTag(i);
            }
            gridView.invalidate();
        }
    }

    /**
     * Called when CoverSaveTask finishes. It closes the progress dialog, stops the loader and, for
     * a named draft, goes to MainActivity on a cleared task.
     */
    public void exitToMain() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
        }
        if (storyName != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        onDestroy();
    }

    /**
     * Default state per item: no matrix, so drawPhoto computes a centred fill and stores it; no
     * strokes; brightness and contrast 0; and saturation 256, which saturationMatrix turns into
     * 1.0, leaving colours as they are. An empty list is replaced outright, and otherwise only the
     * missing tail is added, so existing edits are kept.
     */
    void initItemStates() {
        if (AppState.editStates.size() <= 0) {
            AppState.editStates = new ArrayList<EditorSnapshot>();
            int itemCount = AppState.selectedImages.size();
            for (int i = 0; i < itemCount; i++) {
                EditorSnapshot snapshot = new EditorSnapshot();
                snapshot.matrix = null;
                snapshot.strokes = null;
                snapshot.brightness = 0;
                snapshot.contrast = 0;
                snapshot.saturation = 256;
                AppState.editStates.add(snapshot);
            }
        } else {
            int currentSize = AppState.editStates.size();
            int itemCount = AppState.selectedImages.size();
            for (int i = currentSize; i < itemCount; i++) {
                EditorSnapshot snapshot = new EditorSnapshot();
                snapshot.matrix = null;
                snapshot.strokes = null;
                snapshot.brightness = 0;
                snapshot.contrast = 0;
                snapshot.saturation = 256;
                AppState.editStates.add(snapshot);
            }
        }
    }

    /**
     * Adds default states until there is one per image. If there are already more states than
     * images, nothing is removed.
     */
    void extendItemStates() {
        int itemCount = AppState.selectedImages.size();
        int currentSize = AppState.editStates.size();
        for (int i = currentSize; i < itemCount; i++) {
            EditorSnapshot snapshot = new EditorSnapshot();
            snapshot.matrix = null;
            snapshot.strokes = null;
            snapshot.brightness = 0;
            snapshot.contrast = 0;
            snapshot.saturation = 256;
            AppState.editStates.add(snapshot);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 98: returned from TabMainActivity
        if (resultCode != Activity.RESULT_OK && requestCode == 98) {
            if (gridView.getChildCount() <= 0) {
                loadImages();
            }
            extendItemStates();
        }
        // Code 99 comes back from the editor. Edits can change any item's state, so every tile is
        // removed and rendered again.
        if (requestCode == 99) {
            if (AppState.selectedImages.size() > 0) {
                gridView.removeAllViews();
                reloadImages();
            }
        }
    }

    /**
     * Never calls super, so back never closes the screen directly. It sets the intro state to 2,
     * then opens the draft dialog for sourceType 0 and the exit dialog for every other value.
     */
    @Override
    public void onBackPressed() {
        PreferenceManager.setIntroState(2);
        if (sourceType == 0) {
            showDraftDialog();
        } else {
            showExitDialog();
        }
    }

    /**
     * The order matters. The content view comes before initViews looks up its views, context is
     * set before any dialog or loader needs it, and initItemStates runs before loadImages so that
     * drawPhoto finds a state for each index.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_select);
        initAds();
        context = this;
        initImageLoader();
        AppState.mode = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            storyName = getIntent().getStringExtra("foldername");
            sourceType = getIntent().getIntExtra("instaidx", 0);
        }
        baseFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
        toolbar = (Toolbar) findViewById(R.id.select_activity_toolbar);
        //menu
        menuButton = new ImageButton(context);
        int imageSize = AppState.dpToPx(24);
        Toolbar.LayoutParams rp = new Toolbar.LayoutParams(imageSize, imageSize);
        rp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        rp.setMargins(0, 0, AppState.dpToPx(8), 0);
        menuButton.setLayoutParams(rp);
        menuButton.setBackgroundResource(R.drawable.ic_square_apps);
        menuButton.setOnClickListener(menuClickListener);
        toolbar.addView(menuButton);
        initViews();
        initItemStates();
        playIntroAnimation();
        loadImages();
    }

    /**
     * Stops the loader and clears its memory cache, turns off keep-screen-on, and closes the
     * database helper, ignoring any error from close.
     */
    @Override
    protected void onDestroy() {
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
            imageLoader.clearMemoryCache();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        if (dbHelper != null) {
            try {
                dbHelper.close();
            } catch (Exception e) {
                //No Action
            }
        }
    }

    /**
     * Creates the database helper once. When no images are in memory yet, LoadDataTask reads the
     * saved data in the background and starts the tile preview itself. States are added here when
     * none exist, and stray .jpg files in the app folder are removed on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (dbHelper == null) {
                dbHelper = new MediaDbHelper(getApplicationContext());
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        LoadDataTask loadDataTask;
        if (AppState.selectedImages.size() <= 0) {
            loadDataTask = new LoadDataTask();
            loadDataTask.execute();
        }
        if (AppState.editStates.size() <= 0) {
            initItemStates();
        }
        if (baseFolder == null) {
            baseFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
        }
        prepareOutputFolder();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * One render pass over all items. frameBitmap and canvas hold the frame being built for the
     * current item. The Handler is created on the thread that constructs the renderer, which here
     * is always the main thread, so renderTask runs there.
     */
    public class FrameRenderer {
        Bitmap frameBitmap;
        Canvas canvas;
        Handler handler = new Handler();
        /**
         * Runs 120 ms after drawPhoto, which gives the overlay views just added to previewLayer a
         * layout pass before they are drawn. Their capture is composited over the photo already
         * painted into frameBitmap at the top-left corner.
         */
        Runnable renderTask = new Runnable() {
            @Override
            public void run() {
                Bitmap previewBmp = captureLayout(frameWidth, frameHeight);
                canvas.drawBitmap(previewBmp, 0, 0, null);
                // Drops any other pending post of this task, so each item is captured once before
                // the next step starts.
                handler.removeCallbacks(renderTask);
                //save current frame and render next or go to video
                if (isSavingDraft) {
                    saveFrameAndAdvance();
                } else if (isExporting) {
                    saveFrameAndStartVideo();
                } else {
                    advanceFrame();
                }
            }
        };

        /**
         * Resets the counters and reads the output size: square uses one size on both axes, and
         * landscape swaps the portrait dimensions, so 720×1280 becomes 1280×720. The three layers
         * are resized to that size so that a capture of previewLayer lines up with the frame pixel
         * for pixel.
         */
        public FrameRenderer() {
            imageCount = AppState.selectedImages.size();
            processedCount = 0;
            //set output size

            if (PreferenceManager.getAspectRatio().equals("square")) {
                frameWidth = PreferenceManager.getSquareSize();
                frameHeight = PreferenceManager.getSquareSize();
            } else if (PreferenceManager.getAspectRatio().equals("portrait")) {
                frameWidth = PreferenceManager.getPortraitWidth();
                frameHeight = PreferenceManager.getPortraitHeight();
            } else if (PreferenceManager.getAspectRatio().equals("landscape")) {
                frameWidth = PreferenceManager.getPortraitHeight();
                frameHeight = PreferenceManager.getPortraitWidth();
            }

            previewLayer.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));
            effectLayer.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));
            textLayer.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));

            outputFolder = baseFolder + "/" + storyName;
        }

        /**
         * ARGB_8888 keeps transparency, so areas with no overlay stay clear when the capture is
         * drawn over the photo.
         */
        private Bitmap captureLayout(int frameWidth, int frameHeight) {
            Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            previewLayer.draw(canvas);
            return bitmap;
        }

        /**
         * Rebuilds one item's overlays inside previewLayer: a DrawingView holding its strokes,
         * then a frame-sized layer with a text sticker for each saved text item. The stickers get
         * their text, colour, asset font, position and rotation. A font that fails to load leaves
         * the default typeface. Handles are hidden so they do not appear in the capture.
         */
        private void addOverlays(int index, int dx, int dy, ArrayList<StrokeSegment> path) {
            DrawingView drawingView = new DrawingView(context, 0, dx, dy);
            drawingView.setDrawingCacheEnabled(true);
            previewLayer.addView(drawingView);
            drawingView.setPathArr(path);
            FrameLayout textParent = new FrameLayout(context);
            textParent.setLayoutParams(new FrameLayout.LayoutParams(dx, dy));
            previewLayer.addView(textParent);
            if (textParent != null) {

                textParent.removeAllViews();
                if (AppState.editStates.get(index).textItems != null) {
                    int count = AppState.editStates.get(index).textItems.size();
                    for (int i = 0; i < count; i++) {
                        TextStickerView temp = new TextStickerView(context, "Some Text Here...");
                        temp.init(R.drawable.sticker_del, R.drawable.sticker_rotate, R.drawable.sticker_border, AppState.dpToPx(24));
                        temp.setText(AppState.editStates.get(index).textItems.get(i).text);
                        temp.setTextColor(AppState.editStates.get(index).textItems.get(i).textColor);
                        String font = AppState.editStates.get(index).textItems.get(i).fontPath;
                        if (!font.equals("")) {
                            try {
                                Typeface tf = Typeface.createFromAsset(getAssets(), font);
                                temp.setTypeface(tf, font);
                            } catch (Exception e) {
                                //Do Nothing
                            }
                        }
                        temp.setParamsAndRotation(AppState.editStates.get(index).textItems.get(i).layoutParams, AppState.editStates.get(index).textItems.get(i).rotation);
                        textParent.addView(temp);
                        temp.hideHandles();
                    }
                }
            }
        }

        /**
         * Draft mode writes each frame as frame_NNNNN.jpg, with five zero-padded digits in
         * Locale.US, so file names sort in render order. For example, frameNumber 7 gives
         * frame_00007.jpg. When every item is done, CoverSaveTask runs. An item with no frameBitmap
         * is skipped without using up a frame number.
         */
        private void saveFrameAndAdvance() {
            // drawPhoto always creates frameBitmap, so this branch only advances the count and
            // either moves on or starts CoverSaveTask.
            if (frameBitmap == null) {
                processedCount++;
                if (processedCount < imageCount) {
                    renderCurrent();
                } else {
                    CoverSaveTask coverSaveTask = new CoverSaveTask();
                    coverSaveTask.execute();
                }
            } else {
                // frameNumber is increased before the write, so a write that fails still uses up
                // its number.
                File file1 = new File(outputFolder, "frame" + "_" + String.format(Locale.US, "%05d", frameNumber) + ".jpg");
                frameNumber++;
                try {

                    FileOutputStream fOut = new FileOutputStream(file1);
                    try {
                        frameBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        processedCount++;
                        if (processedCount >= imageCount) {
                            CoverSaveTask coverSaveTask = new CoverSaveTask();
                            coverSaveTask.execute();
                        } else {
                            renderCurrent();
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    processedCount++;
                    if (processedCount < imageCount) {
                        renderCurrent();
                    } else {
                        CoverSaveTask coverSaveTask = new CoverSaveTask();
                        coverSaveTask.execute();
                    }
                    return;
                }
                processedCount++;
                if (processedCount < imageCount) {
                    renderCurrent();
                } else {
                    CoverSaveTask coverSaveTask = new CoverSaveTask();
                    coverSaveTask.execute();
                }
            }
        }

        /**
         * Export step. Each frame is saved as a bare number with a .jpg ending at JPEG quality 70.
         * After the last item it closes the progress dialog and opens VideoMakerActivity on a
         * cleared task, passing sourceType as "instaidx". Items whose file cannot be written are
         * skipped, so the pass still ends.
         */
        private void saveFrameAndStartVideo() {
            if (frameBitmap == null) {
                processedCount++;
                if (processedCount < imageCount) {
                    renderCurrent();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("instaidx", sourceType);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Named 0.jpg, 1.jpg and so on, in render order, starting from the 0 set by the
                // export action.
                File file1 = new File(outputFolder, frameNumber + ".jpg");
                frameNumber++;
                try {

                    FileOutputStream fOut = new FileOutputStream(file1);
                    try {
                        frameBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        processedCount++;
                        if (processedCount >= imageCount) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("instaidx", sourceType);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        renderCurrent();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    processedCount++;
                    if (processedCount < imageCount) {
                        renderCurrent();
                        return;
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("instaidx", sourceType);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
                processedCount++;
                if (processedCount < imageCount) {
                    renderCurrent();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("instaidx", sourceType);
                    startActivity(intent);
                    finish();
                }
            }
        }

        /**
         * Preview step. The tile is tagged with processedCount before it is incremented, so each
         * tag equals the item's list index. After the last item the progress dialog closes.
         */
        private void advanceFrame() {
            if (frameBitmap == null) {
                processedCount++;
                if (processedCount < imageCount) {
                    renderCurrent();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            } else {
                addPreviewView(frameBitmap, processedCount);
                processedCount++;
                if (processedCount < imageCount) {
                    renderCurrent();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        }

        /**
         * Runs in the background: it decodes frame_00001.jpg and writes it back as frame_00000.jpg
         * at quality 70. onPostExecute runs on the main thread and calls exitToMain whatever the
         * result.
         */
        class CoverSaveTask extends AsyncTask<Void, String, Boolean> {
            protected Boolean doInBackground(Void... unused) {
                try {
                    File file = new File(outputFolder);
                    File file1 = null;
                    if (file.exists()) {
                        // Copy of the first saved frame as frame_00000.jpg
                        file1 = new File(file, "frame" + "_" + String.format(Locale.US, "%05d", 0) + ".jpg");
                    }
                    FileOutputStream fOut;
                    try {
                        fOut = new FileOutputStream(file1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                    try {
                        Bitmap originalBmp = BitmapFactory.decodeFile(outputFolder + "/" + "frame_00001.jpg");
                        originalBmp.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } catch (Exception e) {
                }
                return false;
            }

            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                exitToMain();
            }
        }

        /**
         * Renders the item at processedCount. Callers increase the count first, so each call moves
         * on by one item.
         */
        void renderCurrent() {
            renderFrame(processedCount);
        }

        /**
         * Filters are applied in a fixed order: brightness, then contrast, then saturation.
         * The stored contrast is divided by 20 with integer division before it is used, so 0 to 19
         * gives 0 and 30 gives 1.
         */
        private ColorMatrix buildColorMatrix(int index) {
            ColorMatrix cm = new ColorMatrix();
            cm.postConcat(brightnessMatrix(AppState.editStates.get(index).brightness));
            cm.postConcat(contrastMatrix(AppState.editStates.get(index).contrast / 20));
            cm.postConcat(saturationMatrix(AppState.editStates.get(index).saturation));
            return cm;
        }

        public void renderFrame(final int index) {
            String loaderUrl;
            if (AppState.selectedImages.get(index).localFile) {
                loaderUrl = "file://" + AppState.selectedImages.get(index).path;
            } else {
                loaderUrl = AppState.selectedImages.get(index).path;
            }
            imageLoader.loadImage(loaderUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    drawPhoto(bitmap, index);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    drawPhoto(null, index);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    drawPhoto(null, index);
                }
            });
        }

        /**
         * Draws item index into frameBitmap with its edit state applied, then schedules
         * renderTask. When both the loader and the direct decode fail, bitmap stays null and the
         * frame holds only the item's overlays.
         */
        public void drawPhoto(Bitmap bitmap, int index) {
            // Fallback when the loader gives nothing: a bounds-only decode reads the size,
            // calculateInSampleSize picks a divisor, and a second decode loads the reduced bitmap.
            // Local items read the file path, and others open the path as a Uri through the
            // content resolver. A missing stream leaves bitmap null.
            if (bitmap == null) {
                if (AppState.selectedImages.get(index).localFile) {
                    String photoUrl = AppState.selectedImages.get(index).path;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoUrl, options);
                    options.inSampleSize = calculateInSampleSize(options, frameWidth, frameHeight);
                    // Decode bitmap with inSampleSize set
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(photoUrl, options);
                } else {
                    String photoUrl = AppState.selectedImages.get(index).path;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try {
                        BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(photoUrl)), null, options);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    options.inSampleSize = calculateInSampleSize(options, frameWidth, frameHeight);
                    options.inJustDecodeBounds = false;
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(photoUrl)), null, options);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The on-screen photo view shows the source image, and a null bitmap clears it.
            previewImage.setImageBitmap(bitmap);
            Matrix matrix = null;
            if (bitmap != null) {
                // A stored matrix is copied, so later changes to this drawing matrix do not touch
                // the saved state.
                if (AppState.editStates.get(index).matrix != null) {
                    matrix = new Matrix(AppState.editStates.get(index).matrix);
                } else {
                    // With no stored matrix, the larger of the two scale ratios is used, so the
                    // photo covers the whole frame and is centred with the overflow cut off. For a
                    // 1080×1080 frame and a 2000×1500 photo: ratioW is 0.54 and ratioH is 0.72, so
                    // 0.72 is used and the photo becomes 1440×1080. It is shifted by 540 − 720 =
                    // −180 on x and 0 on y. A copy is stored so that later renders reuse the same
                    // placement.
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    float ratio = 1.0f;
                    float ratioW = frameWidth / (float) w;
                    float ratioH = frameHeight / (float) h;
                    if (ratioW >= ratioH) {
                        ratio = ratioW;
                    } else {
                        ratio = ratioH;
                    }
                    matrix = new Matrix();
                    matrix.postScale(ratio, ratio);
                    matrix.postTranslate((int) ((frameWidth / 2) - (w * ratio / 2)), (int) ((frameHeight / 2) - (h * ratio / 2)));
                    AppState.editStates.get(index).matrix = new Matrix(matrix);
                }
            }

            // An item whose photo cannot be loaded still gets a frame of its own, blank but for its
            // overlays, so the previous item's frame is not saved or shown again.
            frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            // The brightness, contrast and saturation filter applies only to the photo drawn with
            // this paint. Overlays are added later without it.
            paint.setColorFilter(new ColorMatrixColorFilter(buildColorMatrix(index)));
            canvas = new Canvas(frameBitmap);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, paint);
            }
            if (previewLayer != null) {
                // Clears the previous item's strokes and stickers before this item's overlays are
                // added.
                previewLayer.removeAllViews();
            }
            addOverlays(index, frameWidth, frameHeight, AppState.editStates.get(index).strokes);
            handler.postDelayed(renderTask, 120);
        }

        /**
         * Adds b to each of red, green and blue on the 0 to 255 scale and leaves alpha alone. With
         * 30, a channel value of 100 becomes 130, and results above 255 are clamped.
         */
        public ColorMatrix brightnessMatrix(int brightness) {
            float b = brightness;
            return new ColorMatrix(new float[]{
                    1, 0, 0, 0, b,
                    0, 1, 0, 0, b,
                    0, 0, 1, 0, b,
                    0, 0, 0, 1, 0
            });
        }

        /**
         * Scales each colour channel around its midpoint of 127.5: a value v becomes c × (v −
         * 127.5) + 127.5. A contrast of 0 gives c = 1, which changes nothing. A contrast of 1
         * gives c = 2 and o = −127.5, so 100 becomes 72.5 and 200 becomes 272.5, which is clamped
         * to 255.
         */
        public ColorMatrix contrastMatrix(int contrast) {
            float c = contrast + 1.0f;
            float o = (-0.5f * c + 0.5f) * 255.0f;
            return new ColorMatrix(new float[]{
                    c, 0, 0, 0, o,
                    0, c, 0, 0, o,
                    0, 0, c, 0, o,
                    0, 0, 0, 1, 0
            });
        }

        /**
         * Divides by 256, so 256 keeps colours as they are, 128 gives half saturation and 0 gives
         * greyscale.
         */
        public ColorMatrix saturationMatrix(int saturation) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(saturation / 256f);
            return cm;
        }
    }

    /**
     * Loads the saved data through dbHelper off the main thread, then reads
     * AppState.selectedImages on the main thread. An exception, or an empty list, sends the user
     * to MainActivity on a cleared task. Otherwise states are added and tiles are rendered.
     */
    class LoadDataTask extends AsyncTask<Void, String, Boolean> {
        protected Boolean doInBackground(Void... unused) {
            try {
                dbHelper.loadSavedData();
                return true;
            } catch (Exception except) {
                return false;
            }
        }

        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                Intent intent = new Intent(SelectImageActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if (AppState.selectedImages.size() > 0) {
                // onResume may have sized the states while the list was still filling.
                initItemStates();
                loadImages();
            } else {
                Intent intent = new Intent(SelectImageActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }
}
