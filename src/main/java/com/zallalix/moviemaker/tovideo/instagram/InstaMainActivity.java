/*
 * Shows Instagram photos in a three-column grid, then turns the user's picks from several sources
 * into ordered frames and opens SelectImageActivity. onCreate reuses AppState.pendingItems when it
 * holds items; otherwise it builds an InstagramClient that loads photos or starts authorization,
 * and a reported success runs ImportInstagramTask to refill pendingItems and attach the adapter.
 * The create button runs CollectSelectionTask, which stores frames through MediaDbHelper and
 * appends them to AppState.selectedImages, then chains SortPhotosTask, which orders them and
 * starts the next screen. All lists live in static AppState collections, and frame ids come from a
 * counter kept in PreferenceManager.
 */
package com.zallalix.moviemaker.tovideo.instagram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.activity.SelectImageActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AppState;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import unnamed.MediaDbHelper;
import unnamed.FrameInfo;
import unnamed.InstagramGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import unnamed.InstagramClient;
import unnamed.PendingItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InstaMainActivity extends Activity {
    public static String redirectUri = "http://yourcallback.com/";
    /**
     * Size of AppState.pendingItems when onCreate runs; zero means a fresh Instagram fetch,
     * anything else means the stored items are shown as they are.
     */
    int photoCount = 0;
    ImageLoader imageLoader;
    Context context;
    /**
     * Read from the "instaidx" extra (0 when absent) and passed on unchanged to
     * SelectImageActivity.
     */
    int instaIndex;
    RecyclerView recyclerView;
    InstagramGridAdapter adapter;
    Toolbar toolbar;
    ImageButton backButton, createButton;
    /**
     * This is static so that updatePhotoCount can be called without an instance. It holds the view
     * of the most recently created instance until that instance is destroyed.
     */
    static CustomTextView photoCountView;
    /**
     * Created only when pendingItems is empty, and ImportInstagramTask reads it, so that task may
     * only run through authListener after onCreate has built the client.
     */
    private InstagramClient instagramClient;
    /**
     * Shown only on the stored-token path and while the activity is not finishing; it stays null
     * otherwise, which is why ImportInstagramTask checks it before dismissing.
     */
    ProgressDialog connectDialog = null;
    /**
     * Created by each create click and dismissed either by CollectSelectionTask when nothing was
     * selected or by SortPhotosTask before leaving.
     */
    ProgressDialog progressDialog = null;
    /**
     * Success starts the import; failure closes the screen without setting a result here.
     */
    InstagramClient.AuthListener authListener = new InstagramClient.AuthListener() {
        @Override
        public void onAuthSuccess() {
            new ImportInstagramTask().execute();
        }

        @Override
        public void onAuthFailure(String err) {
            finish();
        }
    };

    /**
     * This throws if called before initViews has assigned photoCountView, or after onDestroy.
     */
    public static void updatePhotoCount() {
        photoCountView.setText("Photos (" + AppState.selectedCount + ")");
    }

    /**
     * Needs setContentView to have run, since every view is looked up by id; updatePhotoCount is
     * called only after the static view is assigned, the order it depends on.
     */
    private void initViews() {
        photoCountView = (CustomTextView) findViewById(R.id.insta_photoCount);
        updatePhotoCount();
        backButton = (ImageButton) findViewById(R.id.bt_back);
        backButton.setOnClickListener(backClickListener);

        createButton = (ImageButton) findViewById(R.id.bt_create);
        createButton.setOnClickListener(createClickListener);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    }

    /**
     * Configures the shared ImageLoader singleton: a weak-reference memory cache lets bitmaps be
     * reclaimed, RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and images fade in
     * over 400 ms. It must run before any InstagramGridAdapter is built, since each adapter is
     * handed imageLoader.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder().cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new FadeInBitmapDisplayer(400))
                                .build())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public void onBackPressed() {
        // Set before super finishes the activity, so the result reaches the caller.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        finish();
    }

    /**
     * The order matters: context is set before initRecyclerView uses it for the layout manager,
     * and initImageLoader runs before either branch can create an adapter with imageLoader.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insta_main);
        context = InstaMainActivity.this;
        initImageLoader();

        Intent intent = getIntent();
        instaIndex = intent.getIntExtra("instaidx", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initViews();
        initRecyclerView();
        // A non-empty list means photos were imported earlier, so the grid is built from AppState
        // without contacting Instagram again.
        photoCount = AppState.pendingItems.size();
        if (photoCount <= 0) {
            instagramClient = new InstagramClient(
                    this,
                    "YOUR_INSTAGRAM_CLIENT_ID",
                    "YOUR_INSTAGRAM_CLIENT_SECRET",
                    redirectUri,
                    false, 0L, 0L, false
            );
            instagramClient.setAuthListener(authListener);

            // With a stored token the photos are loaded directly; without one, authorize is called
            // instead.
            if (instagramClient.hasAccessToken()) {
                // No dialog is attached to a window that is already going away.
                if (!isFinishing()) {
                    connectDialog = new ProgressDialog(this);
                    connectDialog.setCancelable(false);
                    connectDialog.setMessage("Connecting to Instagram...");
                    connectDialog.show();
                }

                instagramClient.loadPhotos();
            } else {
                instagramClient.authorize();
            }

        }else{
            adapter = new InstagramGridAdapter(context, imageLoader);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The memory cache is emptied and the loader's queued and running display tasks are stopped,
     * the same as in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoCountView = null;
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (imageLoader == null) {
            initImageLoader();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
        }
    }

    /**
     * Copies the fetched photos into AppState.pendingItems. It relies on instagramClient.mediaUrls and
     * instagramClient.thumbnailUrls being parallel lists of equal length: mediaUrls[t] belongs to
     * thumbnailUrls[t].
     */
    private class ImportInstagramTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            int length = instagramClient.mediaUrls.size();

            for (int t = 0; t < length; t++) {
                PendingItem pendingItem = new PendingItem();
                pendingItem.value = instagramClient.mediaUrls.get(t);
                pendingItem.key = instagramClient.thumbnailUrls.get(t);
                // -1 marks the item as unselected; CollectSelectionTask only takes items whose
                // index is 0 or more.
                pendingItem.index = -1;
                AppState.pendingItems.add(pendingItem);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (connectDialog != null && connectDialog.isShowing()) {
                connectDialog.dismiss();
            }
            // The adapter is created on the UI thread only after pendingItems has been filled in
            // the background.
            adapter = new InstagramGridAdapter(context, imageLoader);
            recyclerView.setAdapter(adapter);

            PreferenceManager.setInstagramUserName(instagramClient.getUserName());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Emptied first so that a second successful authorization replaces the list instead of
            // appending duplicates.
            if (AppState.pendingItems.size() > 0) {
                AppState.pendingItems.clear();
            }
        }
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The non-cancelable dialog blocks input until SortPhotosTask, or an empty selection,
            // dismisses it.
            progressDialog = new ProgressDialog(context, R.style.progressDialogStyle);
            progressDialog.setMessage("Preparing...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new CollectSelectionTask().execute();
        }
    };

    /**
     * Gathers every selected item from galleryAlbums, fbAlbums, pendingItems and dropboxImages,
     * in that order, into AppState.selectedImages. An item counts as selected when its number or
     * index is 0 or more.
     */
    private class CollectSelectionTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            try {
                // If construction throws, itemStore stays null, and the insertFrame calls in
                // doInBackground will fail on the first selected item.
                itemStore = new MediaDbHelper(getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        protected String doInBackground(Void... id) {
            // Gallery items: selected doubles as the item's place in the final order, since it
            // becomes frame.number, which SortPhotosTask sorts by.
            int c_size = AppState.galleryAlbums.size();

            for (int i = 0; i < c_size; i++) {
                int s_size = AppState.galleryAlbums.get(i).videos.size();

                for (int j = 0; j < s_size; j++) {

                    int index = AppState.galleryAlbums.get(i).videos.get(j).selected;

                    // With the counter at 7 and three selected items across the loops, the frames
                    // get ids 7, 8 and 9 and the counter is left at 10; all four loops share the
                    // same counter.
                    if (index >= 0) {
                        FrameInfo frame = new FrameInfo();
                        // Each frame takes the stored counter value; the counter then advances
                        frame.frameId = PreferenceManager.getFrameCounter();
                        PreferenceManager.setFrameCounter(frame.frameId + 1);
                        // Only gallery album items keep their position, and they are added with
                        // remote=false. Items from every other source get position -1.
                        frame.position = AppState.galleryAlbums.get(i).videos.get(j).position;
                        frame.path = AppState.galleryAlbums.get(i).videos.get(j).uri.toString();
                        frame.index = -1;
                        frame.remote = false;
                        frame.number = index;
                        frame.localFile = false;

                        itemStore.insertFrame(frame);
                        AppState.selectedImages.add(frame);
                    }
                }
            }

            // Facebook photos are marked remote, and each picked photo is cleared in place, since
            // fbAlbums itself is not emptied in onPostExecute.
            int g_size = AppState.fbAlbums.size();

            for (int i = 0; i < g_size; i++) {
                int s_size = AppState.fbAlbums.get(i).photos.size();

                for (int j = 0; j < s_size; j++) {

                    int index = AppState.fbAlbums.get(i).photos.get(j).selectionIndex;

                    if (index >= 0) {
                        FrameInfo frame = new FrameInfo();
                        frame.frameId = PreferenceManager.getFrameCounter();
                        PreferenceManager.setFrameCounter(frame.frameId + 1);
                        frame.position = -1;
                        frame.path = AppState.fbAlbums.get(i).photos.get(j).path.toString();
                        frame.index = -1;
                        frame.remote = true;
                        frame.number = index;
                        frame.localFile = false;
                        // Resetting the number to -1 deselects the Facebook photo, so the next
                        // collection does not add it again.
                        AppState.fbAlbums.get(i).photos.get(j).selectionIndex = -1;

                        itemStore.insertFrame(frame);
                        AppState.selectedImages.add(frame);
                    }
                }
                // The album's selection count is zeroed to match the items deselected above.
                AppState.fbAlbums.get(i).count = 0;
            }

            // For pendingItems the path is the media URL from value, not the thumbnail key; like
            // Facebook photos they are deselected in place, because pendingItems is kept after
            // onPostExecute.
            int itemCount = AppState.pendingItems.size();

            for (int i = 0; i < itemCount; i++) {
                int index = AppState.pendingItems.get(i).index;

                if (index >= 0) {
                    FrameInfo frame = new FrameInfo();
                    frame.frameId = PreferenceManager.getFrameCounter();
                    PreferenceManager.setFrameCounter(frame.frameId + 1);
                    frame.position = -1;
                    frame.path = AppState.pendingItems.get(i).value;
                    frame.index = -1;
                    frame.remote = true;
                    frame.number = index;
                    frame.localFile = false;
                    AppState.pendingItems.get(i).index = -1;

                    itemStore.insertFrame(frame);
                    AppState.selectedImages.add(frame);
                }
            }

            // Items from dropboxImages are the only ones marked localFile; they are not deselected
            // here because onPostExecute empties the whole list once any frame was gathered.
            itemCount = AppState.dropboxImages.size();

            for (int i = 0; i < itemCount; i++) {
                int index = AppState.dropboxImages.get(i).order;

                if (index >= 0) {
                    FrameInfo frame = new FrameInfo();
                    frame.frameId = PreferenceManager.getFrameCounter();
                    PreferenceManager.setFrameCounter(frame.frameId + 1);
                    frame.position = -1;
                    frame.path = AppState.dropboxImages.get(i).filePath;
                    frame.index = -1;
                    frame.remote = false;
                    frame.number = index;
                    frame.localFile = true;

                    itemStore.insertFrame(frame);
                    AppState.selectedImages.add(frame);
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            // Proceeds when selectedImages holds any frame, including ones left from earlier runs,
            // since it is appended to and not cleared here; otherwise the user is asked to select
            // an image and the dialog goes away.
            if (AppState.selectedImages.size() > 0) {
                if (AppState.galleryAlbums.size() > 0) {
                    AppState.galleryAlbums.clear();
                }

                if (AppState.dropboxImages.size() > 0) {
                    AppState.dropboxImages.clear();
                }

                if (AppState.imageList.size() > 0) {
                    AppState.imageList.clear();
                }

                if (AppState.pendingFolders.size() > 0) {
                    AppState.pendingFolders.clear();
                }

                // The progress dialog stays open until the sorting task has finished and leaves
                // the screen.
                new SortPhotosTask().execute();
            } else {
                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        /**
         * Assigned in onPreExecute on the UI thread, which AsyncTask runs before doInBackground,
         * so the background loops see the helper.
         */
        MediaDbHelper itemStore = null;
    }

    /**
     * Orders selectedImages by number in ascending order. Collections.sort is stable, so frames
     * with equal numbers keep the order in which they were collected.
     */
    class SortPhotosTask extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... id) {
            Collections.sort(AppState.selectedImages, new Comparator() {
                int compareItems(FrameInfo id1, FrameInfo id2) {
                    // Integer comparison avoids the overflow that subtracting two ints could
                    // cause; numbers 2, 0 and 1 end up as 0, 1, 2.
                    return Integer.valueOf(id1.getNumber()).compareTo(id2.getNumber());
                }

                public int compare(Object o1, Object o2) {
                    return compareItems((FrameInfo)o1, (FrameInfo)o2);
                }
            });
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // progressDialog is set by the create click, the only path in this file that starts
            // this task, so it is not checked for null.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent intent = new Intent(InstaMainActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx",instaIndex);
            // CLEAR_TASK with NEW_TASK clears the existing task that SelectImageActivity would
            // join before starting it, so Back from there does not lead to this screen; finish
            // ends this instance as well.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
