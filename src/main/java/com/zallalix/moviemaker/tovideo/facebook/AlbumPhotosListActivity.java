package com.zallalix.moviemaker.tovideo.facebook;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.FrameInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import unnamed.MediaDbHelper;
import unnamed.PhotoGridAdapter;

/**
 * Screen listing the photos of one album in AppState.fbAlbums, chosen by the "position" extra;
 * Done turns every pending selection from all sources into frames and opens SelectImageActivity.
 */
public class AlbumPhotosListActivity extends Activity {
    int instaIndex = 0;
    ImageLoader imageLoader;
    PhotoGridAdapter photoAdapter;
    int photoCount = 0;
    RecyclerView recyclerView;
    int position;
    static CustomTextView titleView;
    /**
     * Static so that code holding no reference to this activity can refresh the count; it relies
     * on titleView having been set by initViews, so calling it before any instance has been
     * created (or after it is destroyed) throws.
     */
    public static void updateTitle() {
        titleView.setText("Photos ("+ AppState.selectedCount+")");
    }
    private void initViews() {
        titleView = (CustomTextView) findViewById(R.id.title);
        updateTitle();
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(backClickListener);
        doneButton = (ImageButton) findViewById(R.id.done_button);
        doneButton.setOnClickListener(doneClickListener);
    }
    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Three columns; the adapter gets the album position so it reads and marks photos of that
        // album only.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        photoAdapter = new PhotoGridAdapter(context, imageLoader, position);
        recyclerView.setAdapter(photoAdapter);
    }
    private void initImageLoader() {
        // Builds a fresh config on each create and hands it to the shared ImageLoader singleton,
        // so this screen's options apply to every user of that instance.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(400))
                        .build()
                )
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
    Toolbar toolbar;
    Context context;
    ImageButton backButton;
    ImageButton doneButton;

    /**
     * Counts the photos of this album with a non-negative selectionIndex and stores that as the
     * album's count before closing, so the album list can show it. photoCount is read once
     * in onCreate, so photos added to the album later are not counted.
     */
    public void onBackPressed() {
        int total_photo_count = 0;
        for(int x=0;x<photoCount;x++) {
            if(AppState.fbAlbums.get(position).photos.get(x).selectionIndex >=0) {
                total_photo_count++;
            }
        }
        AppState.fbAlbums.get(position).count = total_photo_count;
        finish();
    }
    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            onBackPressed();
        }
    };

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The dialog cannot be cancelled; only the build task (empty result) or the sort task
            // (success) dismisses it.
            progressDialog = new ProgressDialog(context,R.style.Base_Theme_AppCompat_Dialog);
            progressDialog.setMessage("Preparing...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            BuildPhotoListTask buildPhotoListTask = new BuildPhotoListTask();
            buildPhotoListTask.execute();
        }
    };

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;
        setContentView(R.layout.activity_album_list);
        initImageLoader();
        Intent passedIntent = getIntent();
        // Both extras default to 0, so a missing "position" opens the first album; an empty
        // fbAlbums list makes the get below throw.
        position = passedIntent.getIntExtra("position", 0);
        instaIndex = passedIntent.getIntExtra("instaidx", 0);
        photoCount = AppState.fbAlbums.get(position).photos.size();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initViews();
        initRecycler();
    }

    protected void onDestroy() {
        super.onDestroy();
        titleView = null;
        // Memory cache is cleared in both onStop and onDestroy; onResume does not re-create the
        // loader here, so coming back after onStop relies on the loader recovering by itself.
        if (this.imageLoader != null) {
            this.imageLoader.clearMemoryCache();
            this.imageLoader.stop();
        }
    }

    protected void onStop() {
        super.onStop();
        if (this.imageLoader != null) {
            this.imageLoader.clearMemoryCache();
            this.imageLoader.stop();
        }
    }

    /**
     * Second step after BuildPhotoListTask: orders AppState.selectedImages by number, the
     * selectionIndex each frame was given, so frames follow the order the user picked them in.
     */
    class SortPhotosTask extends AsyncTask<Void, Void, String> {

        protected String sortItems(Void... unused) {
            // Sorts selectedImages on a worker thread; nothing else should touch the list while
            // this runs.
            Collections.sort(AppState.selectedImages, new Comparator<FrameInfo>() {
                public int compareItems(FrameInfo t1, FrameInfo t2) {
                    final Integer intA = t1.getNumber();
                    final Integer intB = t2.getNumber();
                    return intA.compareTo(intB);
                }

                @Override
                public int compare(FrameInfo a1, FrameInfo a2) {
                    return this.compareItems(a1, a2);
                }
            });
            return null;
        }

        /**
         * Runs on the UI thread after sorting.
         */
        protected void onSortDone(String a1) {
            super.onPostExecute(a1);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent intent = new Intent(AlbumPhotosListActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx", instaIndex);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        protected String doInBackground(Void... objects) {
            return this.sortItems(objects);
        }

        protected void onPostExecute(String a1) {
            this.onSortDone(a1);
        }

    }

    ProgressDialog progressDialog = null;
    class BuildPhotoListTask extends AsyncTask<Void, Void, String> {
        MediaDbHelper dbHelper = null;

        private BuildPhotoListTask() {}

        /**
         * If the helper cannot be created the exception is only logged and dbHelper stays null, so
         * the first insertFrame in collectItems throws.
         */
        protected void onPreExecute() {
            try {
                dbHelper = new MediaDbHelper(AlbumPhotosListActivity.this.getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Walks four sources in a fixed order: gallery albums, fbAlbums, pendingItems,
         * dropboxImages. Every item with selectionIndex >= 0 becomes one FrameInfo that is stored in
         * the database and appended to AppState.selectedImages. Each frame gets the next value of the
         * persistent frame counter as frameId, e.g. a counter of 5 with three selected items gives
         * ids 5, 6, 7 and leaves 8 stored.
         */
        protected String collectItems(Void... unused) {
            int i;
            int aSize = AppState.galleryAlbums.size();
            for(int a=0;a<aSize;a++) {
                int pSize = AppState.galleryAlbums.get(a).videos.size();
                for(int p=0;p<pSize;p++) {
                    int item = AppState.galleryAlbums.get(a).videos.get(p).selected;
                    if (item >= 0) {
                        FrameInfo frameInfo = new FrameInfo();
                        // the frame takes the current counter, the stored counter moves on by one
                        frameInfo.frameId = PreferenceManager.getFrameCounter();
                        PreferenceManager.setFrameCounter(frameInfo.frameId + 1);
                        // Gallery frames keep the media imageId as position; all other sources use
                        // -1. Gallery selections are not reset here because the whole list is
                        // cleared afterwards.
                        frameInfo.position = AppState.galleryAlbums.get(a).videos.get(p).position;
                        frameInfo.path = AppState.galleryAlbums.get(a).videos.get(p).uri.toString();
                        frameInfo.index = -1;
                        frameInfo.remote = false;
                        frameInfo.number = item;
                        frameInfo.localFile = false;
                        dbHelper.insertFrame(frameInfo);
                        AppState.selectedImages.add(frameInfo);
                    }
                }
            }
            int bSize = AppState.fbAlbums.size();
            for(int b=0;b< bSize;b++) {
                int pSize = AppState.fbAlbums.get(b).photos.size();
                for(int p=0;p< pSize;p++) {
                    int item = AppState.fbAlbums.get(b).photos.get(p).selectionIndex;
                    if (item >= 0) {
                        FrameInfo frameInfo = new FrameInfo();
                        frameInfo.frameId = PreferenceManager.getFrameCounter();
                        PreferenceManager.setFrameCounter(frameInfo.frameId + 1);
                        // Network sources (fbAlbums and pendingItems) are marked remote and have
                        // selectionIndex reset to -1, so a second Done does not add them again.
                        frameInfo.position = -1;
                        frameInfo.path = AppState.fbAlbums.get(b).photos.get(p).path.toString();
                        frameInfo.index = -1;
                        frameInfo.remote = true;
                        frameInfo.number = item;
                        frameInfo.localFile = false;
                        AppState.fbAlbums.get(b).photos.get(p).selectionIndex = -1;
                        dbHelper.insertFrame(frameInfo);
                        AppState.selectedImages.add(frameInfo);
                    }
                }
                // Reset for every album, including ones with no selection, so the album list shows
                // no counts afterwards.
                AppState.fbAlbums.get(b).count = 0;
            }
            int kSize = AppState.pendingItems.size();
            for(int k=0;k< kSize;k++) {
                i = AppState.pendingItems.get(k).index;
                if (i >= 0) {
                    FrameInfo frameInfo = new FrameInfo();
                    frameInfo.frameId = PreferenceManager.getFrameCounter();
                    PreferenceManager.setFrameCounter(frameInfo.frameId + 1);
                    frameInfo.position = -1;
                    frameInfo.path = AppState.pendingItems.get(k).value;
                    frameInfo.index = -1;
                    frameInfo.remote = true;
                    frameInfo.number = i;
                    frameInfo.localFile = false;
                    AppState.pendingItems.get(k).index = -1;
                    dbHelper.insertFrame(frameInfo);
                    AppState.selectedImages.add(frameInfo);
                }
            }
            // Local photos are the only source marked localFile, in the stored row as in memory.
            int fSize = AppState.dropboxImages.size();
            for(int f=0;f< fSize;f++) {
                i = AppState.dropboxImages.get(f).order;
                if (i >= 0) {
                    FrameInfo frameInfo = new FrameInfo();
                    frameInfo.frameId = PreferenceManager.getFrameCounter();
                    PreferenceManager.setFrameCounter(frameInfo.frameId + 1);
                    frameInfo.position = -1;
                    frameInfo.path = AppState.dropboxImages.get(f).filePath;
                    frameInfo.index = -1;
                    frameInfo.remote = false;
                    frameInfo.number = i;
                    frameInfo.localFile = true;
                    dbHelper.insertFrame(frameInfo);
                    AppState.selectedImages.add(frameInfo);
                }
            }

            return null;
        }

        /**
         * An empty selectedImages means nothing was selected anywhere: the user is told and stays on
         * this screen. Otherwise the local selection sources are emptied before sorting starts;
         * fbAlbums and pendingItems are kept with their selections already reset.
         */
        protected void onCollected(String unused) {
            if(AppState.selectedImages.size() > 0) {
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
                SortPhotosTask sortPhotosTask = new SortPhotosTask();
                sortPhotosTask.execute();
            } else {
                Toast.makeText(AlbumPhotosListActivity.this,"Select At Least One Image",Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected String doInBackground(Void... objects) {
            return this.collectItems(objects);
        }

        protected void onPostExecute(String unused) {
            this.onCollected(unused);
        }

    }
}
