/*
 * Runs the app's home screen: it loads an interstitial ad, wires the share, drafts, rate and
 * create buttons, and hosts a one-page tab pager whose adapter gets the image loader set up here.
 * On creation it deletes leftover image and temp files under the app folder on external storage.
 * It then copies the bundled music and theme assets there on a background AsyncTask, skipping each
 * copy when its folder already counts as filled. Each resume empties the shared AppState
 * selections and the stored music, theme and frame positions, then replays the intro animation. A
 * video path passed to shareVideo is offered to a bottom-sheet grid of share targets.
 */
package com.zallalix.moviemaker.tovideo.imagealbumselection;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cocosw.bottomsheet.BottomSheet;
import com.zallalix.moviemaker.ExitActivity;
import com.zallalix.moviemaker.R;
import com.zallalix.moviemaker.tovideo.activity.DraftActivity;
import com.zallalix.moviemaker.tovideo.activity.FacebookShareActivity;
import com.zallalix.moviemaker.tovideo.activity.SettingsActivity;
import com.zallalix.moviemaker.tovideo.activity.TabMainActivity;
import com.zallalix.moviemaker.tovideo.schedular.SAlarmReceiver;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import unnamed.AdCloseListener;
import unnamed.AdRequest;
import unnamed.InterstitialAdManager;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import unnamed.BaseActivity;
import unnamed.VideoTabAdapter;
import unnamed.LayoutCalculator;
import unnamed.AppState;

public class MainActivity extends BaseActivity {

    /**
     * Configured once in initImageLoader and handed to the pager adapter, so initImageLoader has
     * to run before setupViewPager.
     */
    ImageLoader imageLoader;

    /**
     * Static reference set to this activity in onCreate; passed to the pager adapter and to the
     * alarm scheduler.
     */
    static Context appContext;

    Toolbar toolbar;

    ViewPager viewPager;

    ImageButton createButton;

    /**
     * App folder path on external storage. Each method that reads it fills it first when null, and
     * onResume always recomputes it, so all readers build on the same path.
     */
    String appDir = null;

    private void animateIntro() {

            // The button starts below its place by twice the intro offset and the toolbar starts
            // 56 dp above its own, so both slide in to their final positions.
            createButton.setTranslationY(getResources().getDimensionPixelOffset(
                    R.dimen.intro_create_offset) * 2);

    toolbar.setTranslationY(-AppState.dpToPx(56));

            // animate() without start() still runs, because a view property animator starts itself
            // on the next frame. Both animations wait 300 ms; the toolbar takes 300 ms, and the
            // button takes 400 ms with an overshoot of tension 1 that passes its place and settles
            // back.
            toolbar.animate().translationY(0).setDuration(300).setStartDelay(300);

            createButton.animate().translationY(0).setInterpolator(new OvershootInterpolator(1))
                    .setStartDelay(300).setDuration(400).start();

    }

    /**
     * Depth-first delete: children go first because File.delete fails on a non-empty directory.
     * The first child that cannot be deleted stops the walk and returns false, leaving the
     * remaining entries in place.
     */
    public static boolean deleteDirectory(File path) {
        if (path.isDirectory()) {
            for (String child : path.list()) {
                if (!deleteDirectory(new File(path, child))) {
                    return false;
                }
            }
        }

        return path.delete();
    }

    /**
     * Same depth-first walk as deleteDirectory; used for the Themes folder.
     */
    public static boolean deleteDirectoryRecursive(File childFile) {
        if (childFile.isDirectory()) {
            for (String child : childFile.list()) {
                if (!deleteDirectoryRecursive(new File(childFile, child))) {
                    return false;
                }
            }
        }

        return childFile.delete();
    }

    /**
     * Must run before any click handler fires, since the share, rate and create handlers call
     * isLoaded on this manager; while isLoaded is false a tap takes the branch without an ad.
     */
    private void initAds() {
        interstitialAdManager = new InterstitialAdManager(this);
        interstitialAdManager.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAdManager.loadAd(adRequest);
    }

    private void setupViewPager() {

        viewPager = (ViewPager) findViewById(R.id.pager);

        // A single page; the adapter receives the static context and the shared image loader.
        viewPager.setAdapter(new VideoTabAdapter(getSupportFragmentManager(), 1,
                appContext, imageLoader));

        viewPager.setCurrentItem(0);

    }

    /**
     * Last sheet built by onCreateDialog.
     */
    BottomSheet shareSheet;

    /**
     * Set by shareVideo before the sheet is built; buildShareSheet and its click listener both
     * read it.
     */
    private String videoPath;

    private InterstitialAdManager interstitialAdManager;

    private BottomSheet.Builder buildShareSheet(BottomSheet.Builder builder,
                                                String title) {
        PackageManager packageManager = getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // A file URI of the video path, attached as EXTRA_STREAM to the base intent that every
        // entry shares.
        Uri vidUri = Uri.fromFile(new File(videoPath));
        intent.putExtra(Intent.EXTRA_STREAM, vidUri);
        builder.sheet(0, getResources().getDrawable(R.drawable.ic_fb_share),
                "Facebook");
        final List<ResolveInfo> resolveInfos = packageManager
                .queryIntentActivities(intent, 0);
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (!(resolveInfos.get(i).activityInfo.packageName
                    .contains("facebook"))) {
                builder.sheet(i + 1, resolveInfos.get(i).loadIcon(packageManager),
                        resolveInfos.get(i).loadLabel(packageManager));
            }
        }
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent facebookshareintent = new Intent(MainActivity.this,
                            FacebookShareActivity.class);
                    facebookshareintent.putExtra("videourl", videoPath);
                    startActivity(facebookshareintent);
                } else {
                    ActivityInfo activityInfo = resolveInfos.get(which - 1).activityInfo;
                    ComponentName componentName = new ComponentName(
                            activityInfo.applicationInfo.packageName,
                            activityInfo.name);
                    // Cloned so the shared base intent keeps no component; the clone is aimed at
                    // the chosen activity and started in its own task.
                    Intent shareIntent = (Intent) intent.clone();
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    shareIntent.setComponent(componentName);
                    startActivity(shareIntent);
                }
            }
        });
        return builder;
    }

    /**
     * When the launching intent carries createmore = 1, the creator opens at once, using the start
     * point stored in AppState rather than the button position.
     */
    private void setupCreateButton() {

        createButton = (ImageButton) findViewById(R.id.create);

        createButton.setOnClickListener(createClickListener);

        if (getIntent() != null && getIntent().getIntExtra("createmore", 0) == 1) {
            launchTabMain();
        }

    }

    /**
     * Shows the interstitial first when one is loaded and launches only when it closes; otherwise
     * launches at once. Both paths clear the temp folder and open TabMainActivity from the
     * button's horizontal centre at its top edge: a button at x = 900 with width 160 gives a start
     * x of 980.
     */
    View.OnClickListener createClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (interstitialAdManager.isLoaded()) {
                interstitialAdManager.setAdListener(new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        clearTempFolder();

                        int[] startingLocation = new int[2];
                        createButton.getLocationOnScreen(startingLocation);
                        startingLocation[0] += createButton.getWidth() / 2;
                        TabMainActivity.launch(startingLocation, MainActivity.this, 0);
                        // Zero animation ids turn off the default window transition between the
                        // two screens.
                        overridePendingTransition(0, 0);
                    }
                });
                interstitialAdManager.show();
            } else {
                clearTempFolder();

                int[] startingLocation = new int[2];
                createButton.getLocationOnScreen(startingLocation);
                startingLocation[0] += createButton.getWidth() / 2;
                TabMainActivity.launch(startingLocation, MainActivity.this, 0);
                overridePendingTransition(0, 0);
            }
        }

    };

    /**
     * Copies every file under the music asset folder into appDir/music unless ensureMusicFolder
     * reports the folder filled. ensureMusicFolder also creates a missing folder, so the copy has
     * a destination, and copyMusicAsset keeps files already present.
     */
    private void copyMusicFiles() {
        if (!ensureMusicFolder()) {
            if (appDir == null)
                appDir = Environment.getExternalStorageDirectory().getPath()
                        + "/" + getResources().getString(R.string.app_folder);
            String folderPath = appDir + "/music";
            AssetManager assetManager = this.getAssets();
            String[] files = null;
            try {
                files = assetManager.list("music");
            } catch (IOException e) {
                e.printStackTrace();
            }
            assert files != null;
            for (String filename : files) {
                copyMusicAsset(filename, folderPath);
            }
        }
    }

    /**
     * Same flow as copyMusicFiles for the themes asset folder into appDir/Themes, with a .nomedia
     * marker added first when absent so media scanners skip the theme files.
     */
    private void copyThemeFiles() {
        if (!ensureThemesFolder()) {
            if (appDir == null)
                appDir = Environment.getExternalStorageDirectory().getPath()
                        + "/" + getResources().getString(R.string.app_folder);
            String folderPath = appDir + "/Themes";

            File nomedia = new File(new File(folderPath), ".nomedia");
            try {
                if (!nomedia.exists())
                    nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            AssetManager assetManager = this.getAssets();
            String[] files = null;
            try {
                files = assetManager.list("themes");
            } catch (IOException e) {
                e.printStackTrace();
            }
            assert files != null;
            for (String filename : files) {
                copyThemeAsset(filename, folderPath);
            }
        }
    }

    // The music folder counts as filled once it holds two entries
    private Boolean ensureMusicFolder() {
        // The entry count includes the .nomedia file made here when the folder is first created,
        // and any count other than exactly 2, such as 3, leaves filled false. A missing folder is
        // created and reported unfilled.
        Boolean filled = false;
        if (appDir == null)
            appDir = Environment.getExternalStorageDirectory().getPath() + "/"
                    + getResources().getString(R.string.app_folder);
        String folderPath = appDir + "/music";

        File musicFolder = new File(folderPath);
        if (!musicFolder.exists()) {
            musicFolder.mkdirs();
            filled = false;
            try {
                File noMedia = new File(musicFolder, ".nomedia");
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            int musicFilesInFolder = musicFolder.list().length;
            if (musicFilesInFolder == 2) {
                filled = true;
            }
        }
        return filled;
    }

    /**
     * Unlike the music check, any entry at all marks the folder filled, and the .nomedia marker
     * written on creation counts too, so once it exists later calls return true. A version change
     * deletes the whole folder in onCreate, so the next check recreates it and the copy runs
     * again.
     */
    private Boolean ensureThemesFolder() {
        Boolean filled = false;
        if (appDir == null)
            appDir = Environment.getExternalStorageDirectory().getPath() + "/"
                    + getResources().getString(R.string.app_folder);
        String folderPath = appDir + "/Themes";

        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
            filled = false;
            try {
                File noMedia = new File(folder, ".nomedia");
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            int themeFilesInFolder = folder.list().length;
            if (themeFilesInFolder > 0) {
                filled = true;
            }
        }
        return filled;
    }

    /**
     * Removes the app folder's QyzxcTmp folder and everything in it.
     */
    private void deleteTmpFolder() {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder) + "/QyzxcTmp");
        deleteDirectory(file);
    }

    /**
     * Called from onCreate after a version change, which makes the theme assets get copied again.
     */
    private void deleteThemesFolder() {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder) + "/Themes");
        deleteDirectoryRecursive(file);
    }

    /**
     * A temp folder at the storage root, not inside the app folder. Only direct children are
     * deleted; a nested directory that still holds files stays, and then the final delete of f
     * fails and the folder remains.
     */
    private void clearTempFolder() {
        File f = new File(Environment.getExternalStorageDirectory() + "/temp");

        if (f.exists()) {

            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }

            f.delete();
        }
    }

    /**
     * Looks at the top level of the app folder only, and endsWith is case-sensitive, so a file
     * named x.JPG is kept.
     */
    private void deleteImageFiles() {
        File rootEx = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder));
        if (rootEx.exists()) {

            File[] files = rootEx.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png"))
                        file.delete();
                }
            }
        }
    }

    /**
     * Creates the app folder when missing; otherwise deletes its top-level .jpg files.
     * deleteImageFiles, run right after in onCreate, removes .jpg again and also .png.
     */
    private void deleteJpgFiles() {
        if (appDir == null)
            appDir = Environment.getExternalStorageDirectory().getPath() + "/"
                    + getResources().getString(R.string.app_folder);

        File f = new File(appDir);

        if (!f.exists()) {
            f.mkdirs();
        } else if (f.exists()) {

            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg"))
                        file.delete();
                }
            }

        }

    }

    /**
     * Copies one asset in 1 KB chunks into the destination folder under the same file name.
     */
    private void copyMusicAsset(String filename, String destinationFolder) {
        AssetManager assetManager = this.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {

            in = assetManager.open("music/" + filename);

            File file = new File(destinationFolder + "/" + filename);
            // Existing files are never overwritten. A file left half written by an IOException is
            // deleted below, so the next start copies it again.
            if (!file.exists()) {
                out = new FileOutputStream(destinationFolder + "/" + filename);
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at the end of the stream, so the > 0 test ends the loop there.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
            }

        } catch (IOException e) {
            // out is non-null only once the destination file was opened, so only a copy this call
            // began gets deleted.
            if (out != null)
                new File(destinationFolder + "/" + filename).delete();
        } finally {
            // Streams already closed in the try are closed again here; closing a closed file
            // stream has no effect, and close errors are ignored.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Same copy as copyMusicAsset, reading from the themes asset folder.
     */
    private void copyThemeAsset(String filename, String destinationFolder) {
        AssetManager assetManager = this.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {

            in = assetManager.open("themes/" + filename);

            File file = new File(destinationFolder + "/" + filename);
            // Same rule as copyMusicAsset: an existing file is kept, and a partly written one is
            // deleted.
            if (!file.exists()) {
                out = new FileOutputStream(destinationFolder + "/" + filename);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
            }

        } catch (IOException e) {
            if (out != null)
                new File(destinationFolder + "/" + filename).delete();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Runs the music copy and then the theme copy on the AsyncTask worker thread, so that file I/O
     * stays off the UI thread. The Boolean result is always null, and onPostExecute passes it to
     * finishCopy, which only calls the base onPostExecute.
     */
    class CopyAssetsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            copyMusicFiles();
            copyThemeFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishCopy(result);
        }

        protected void finishCopy(Boolean result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Sets up the ImageLoader singleton with a weak-reference memory cache, whose bitmaps the
     * garbage collector may clear, and default options that cache both in memory and on disk.
     */
    private void initImageLoader() {

        ImageLoaderConfiguration.Builder configurationBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());

        configurationBuilder.memoryCache(new WeakMemoryCache());

        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();

        imageOptionsBuilder.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);

        // Images fade in over 400 ms, and RGB_565 uses 2 bytes per pixel instead of 4, which
        // halves the memory used by cached bitmaps.
        imageOptionsBuilder.displayer(new FadeInBitmapDisplayer(400));

        DisplayImageOptions imageOptions = imageOptionsBuilder.build();

        configurationBuilder.defaultDisplayImageOptions(imageOptions);

        ImageLoaderConfiguration loaderConfig = configurationBuilder.build();

        // init applies the configuration to the shared singleton, which must happen before the
        // pager pages use the loader.
        imageLoader = ImageLoader.getInstance();

        imageLoader.init(loaderConfig);

    }

    /**
     * videoPath is set first because buildShareSheet reads it while building the sheet and its
     * listener reads it on each tap.
     */
    public void shareVideo(String path) {

        videoPath = path;
        // Built anew for each video (showDialog would keep the first one), and shown directly.
        onCreateDialog(0, null).show();

    }

    /**
     * Opens the creator from the start point kept in AppState, for callers that have no button
     * position at hand.
     */
    void launchTabMain() {
        int[] startingLocation = new int[] { AppState.getStartX(), AppState.getStartY() };
        TabMainActivity.launch(startingLocation, MainActivity.this, 0);
        overridePendingTransition(0, 0);
    }

    public void openCreator() {
        launchTabMain();
    }

    /**
     * Finishes this screen and opens ExitActivity in place of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(MainActivity.this, ExitActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the display on while this screen is shown; the flag is cleared in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.main_ui_container);

        initAds();

        ((LinearLayout) findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Share and rate show a loaded interstitial first and run the option when it
                // closes; drafts runs its option at once.
                if (interstitialAdManager.isLoaded()) {
                    interstitialAdManager.setAdListener(new AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            onOptionClick(view);
                        }
                    });
                    interstitialAdManager.show();
                } else {
                    onOptionClick(view);
                }
            }
        });

        ((LinearLayout) findViewById(R.id.drafts)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick(v);
            }
        });

        ((LinearLayout) findViewById(R.id.rate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (interstitialAdManager.isLoaded()) {
                    interstitialAdManager.setAdListener(new AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            onOptionClick(view);
                        }
                    });
                    interstitialAdManager.show();
                } else {
                    onOptionClick(view);
                }
            }
        });

        // Set before the version check below, which hands it to the alarm scheduler.
        appContext = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // Runs once per installed version: when the stored version code differs from the
            // package's, the Themes folder is deleted unless the stored code equals 33, the new
            // code is stored, and the alarm is scheduled.
            if (PreferenceManager.getVersionCode() != pInfo.versionCode) {

                if (PreferenceManager.getVersionCode() != 33) {
                    deleteThemesFolder();
                }

                PreferenceManager.setVersionCode(pInfo.versionCode);

                new SAlarmReceiver().scheduleAlarm(appContext);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A stored portrait height of 0 means the layout has not been computed yet; it is computed
        // from the theme's action bar height, or from -1 when that attribute is missing.
        if (PreferenceManager.getPortraitHeight() == 0) {
            TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            int height = actionbarSizeTypedArray.getDimensionPixelSize(0, -1);
            LayoutCalculator.calculateLayout(height);
        }


        // The loader and the create button are set up before the pager, which needs the loader.
        initImageLoader();

        setupCreateButton();

        // run() is called directly, so the deletes run on the UI thread in this order; only the
        // asset copy moves to a worker thread through CopyAssetsTask.
        Runnable runnable = new Runnable() {
            public void run() {

                deleteJpgFiles();

                deleteImageFiles();

                deleteTmpFolder();

                clearTempFolder();

                new CopyAssetsTask().execute();

            }
        };
        runnable.run();

        setupViewPager();

    }

    /**
     * Ignores id and args; each call builds a new sheet and stores it in shareSheet.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle args) {
        // limit() takes an integer resource: the grid rows shown at first, the rest behind "More".
        // The entries come from buildShareSheet, so they grow with the installed share targets.
        shareSheet = buildShareSheet(new BottomSheet.Builder(this).grid().title("Share"),
                "Share with").limit(R.integer.bs_initial_grid_row).build();
        return shareSheet;
    }

    /**
     * Undoes the keep-screen-on flag set in onCreate.
     */
    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Dispatches on the clicked view's id; ids without a case do nothing.
     */
    public void onOptionClick(View view) {

        switch (view.getId()) {

            case R.id.share:

                // Shares a plain-text link to this app's store page through a chooser; any
                // exception is dropped so the screen stays up.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Video App");

                    String shareText = "Create your Video By - https://play.google.com/store/apps/details?id=" + getPackageName();
                    i.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(i, "Share Application"));
                } catch (Exception e) {

                }

                break;

            case R.id.settings:

                startActivity(new Intent(MainActivity.this, SettingsActivity.class));

                break;

            case R.id.drafts:

                Intent draftintent = new Intent(MainActivity.this, DraftActivity.class);
                startActivity(draftintent);

                break;

            case R.id.rate:

                // Opens the store page through the market URI scheme, after the interstitial
                // closes when one is loaded.
                if (interstitialAdManager.isLoaded()) {
                    interstitialAdManager.setAdListener(new AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        }
                    });
                    interstitialAdManager.show();
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }

                break;

            default:
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each return to this screen starts from an empty project: the app folder path is recomputed,
     * AppState counters and lists are emptied, and the music, theme and frame positions and the
     * saved-video flag are reset before the intro animation replays.
     */
    @Override
    protected void onResume() {
        super.onResume();

        appDir = Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_folder);

        AppState.currentPosition = 0;
        AppState.selectedCount = 0;

        if (AppState.selectedImages.size() > 0) {
            AppState.selectedImages.clear();
        }
        if (AppState.galleryAlbums.size() > 0) {
            AppState.galleryAlbums.clear();
        }
        // selectedPhotos is cleared only together with a non-empty selectedPaths.
        if (AppState.selectedPaths.size() > 0) {
            AppState.selectedPaths.clear();
            AppState.selectedPhotos.clear();
        }
        if (AppState.imageList.size() > 0) {
            AppState.imageList.clear();
        }
        if (AppState.imagePaths.size() > 0) {
            AppState.imagePaths.clear();
        }
        if (AppState.editStates.size() > 0) {
            AppState.editStates.clear();
        }
        if (AppState.albumNames.size() > 0) {
            AppState.albumNames.clear();
        }
        if (AppState.albumImages.size() > 0) {
            AppState.albumImages.clear();
        }
        if (AppState.frameImages.size() > 0) {
            AppState.frameImages.clear();
        }

        PreferenceManager
                .setMusicPosition(0);
        PreferenceManager
                .setThemePosition(0);
        PreferenceManager
                .setFramePosition(0);

        PreferenceManager.setVideoSaved(false);

        animateIntro();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
