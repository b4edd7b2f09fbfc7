/*
 * Lists the albums in AppState.fbAlbums and, on Done, turns every pending pick into a stored
 * FrameInfo before opening SelectImageActivity. Picks come from gallery albums, fbAlbums,
 * pendingItems and dropboxImages. openAlbum starts AlbumPhotosListActivity for a result, and
 * onActivityResult redraws the list to show the counts that screen writes back into AppState. Done
 * shows a modal dialog and runs BuildAlbumListTask. Its onPostExecute either starts
 * SortAlbumsTask, which dismisses the dialog and navigates, or dismisses the dialog itself when
 * nothing is selected. The image loader is configured in onCreate and cleared and stopped in
 * onStop and onDestroy.
 */
package com.zallalix.moviemaker.tovideo.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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

import unnamed.AlbumListAdapter;
import unnamed.AppState;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.FrameInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import unnamed.MediaDbHelper;

public class FbAlbumListActivity extends Activity {
    /**
     * Read from the "instaidx" extra, defaulting to 0. It is only forwarded unchanged to the photo
     * screen and to SelectImageActivity.
     */
    int instaIndex = 0;
    ImageLoader imageLoader;
    AlbumListAdapter albumAdapter;
    RecyclerView recyclerView;
    private void initViews() {
        titleView = (CustomTextView) findViewById(R.id.title);
        // Prepending "" only turns the resource string into a new String; the title is the fbPage
        // text.
        titleView.setText(""+getResources().getString(R.string.fbPage));
        this.backButton = (ImageButton) findViewById(R.id.back_button);
        this.backButton.setOnClickListener(this.backClickListener);
        this.doneButton = (ImageButton) findViewById(R.id.done_button);
        this.doneButton.setOnClickListener(this.doneClickListener);
    }
    CustomTextView titleView;
    private void initRecycler() {
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context) {
            // lays out extra pixels beyond the visible area
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Extra space beyond the visible area means album rows just off screen are laid
                // out, and their images start loading, before the user scrolls to them.
                return 300;
            }
        });
        // The adapter is only built when albums exist. Otherwise albumAdapter stays null, which is
        // why onActivityResult checks it before notifying.
        if(AppState.fbAlbums.size() > 0) {
            this.albumAdapter = new AlbumListAdapter(this.context, this.imageLoader);
            this.recyclerView.setAdapter(this.albumAdapter);
        } else {
            Toast.makeText(this.context,"No Media Record Found",Toast.LENGTH_SHORT).show();
        }

    }
    private void initImageLoader() {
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
        // getInstance returns the library's process-wide singleton, which is shared with the photo
        // screen's loader. The library ignores a second init call while already initialized, so
        // whichever screen initializes first sets the configuration.
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(config);
    }

    Context context;
    Toolbar toolbar;
    ImageButton backButton;
    ImageButton doneButton;

    public void onBackPressed() {
        super.onBackPressed();
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            FbAlbumListActivity.this.onBackPressed();
        }
    };
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A new dialog is made on each tap. It is not cancelable, so it stays up until one of
            // the two tasks dismisses it.
            FbAlbumListActivity.this.progressDialog = new ProgressDialog(FbAlbumListActivity.this.context, R.style.Base_Theme_AppCompat_Dialog);
            FbAlbumListActivity.this.progressDialog.setMessage("Preparing...");
            FbAlbumListActivity.this.progressDialog.setCancelable(false);
            FbAlbumListActivity.this.progressDialog.show();
            // A fresh task per tap is required because an AsyncTask instance can be executed only
            // once.
            BuildAlbumListTask buildAlbumListTask = new BuildAlbumListTask();
            buildAlbumListTask.execute();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_album_list);
        initImageLoader();
        Intent passedIntent = getIntent();
        instaIndex = passedIntent.getIntExtra("instaidx", 0);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        initViews();
        initRecycler();
    }

    /**
     * albumIndex is sent as "position", which the photo screen uses as its index into
     * AppState.fbAlbums. Request code 99 makes onActivityResult run when that screen finishes.
     */
    public void openAlbum(int albumIndex) {
        Intent intent = new Intent(this, AlbumPhotosListActivity.class);
        intent.putExtra("position", albumIndex);
        intent.putExtra("instaidx", this.instaIndex);
        startActivityForResult(intent,99);
    }

    /**
     * The photo screen writes the album's count into AppState before it closes, so the
     * adapter is redrawn to show the new counts; resultCode and data are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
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

    protected void onResume() {
        super.onResume();
        // Only runs initImageLoader when the field is null. onStop stops the loader but keeps the
        // field set.
        if(this.imageLoader == null) {
            initImageLoader();
        }
    }

    /**
     * Same sort as on the photo screen: orders AppState.selectedImages by number, the user's pick
     * order, then opens SelectImageActivity with the instaidx passed in.
     */
    class SortAlbumsTask extends AsyncTask<Void, Void, String> {

        protected String sortItems(Void... unused) {
            // Collections.sort is stable, so frames with equal number keep the order collectItems
            // added them in. For example, a gallery pick and a dropbox pick both numbered 2 stay
            // gallery first.
            Collections.sort(AppState.selectedImages, new Comparator<FrameInfo>() {
                public int compareItems(FrameInfo t1, FrameInfo t2) {
                    // Boxing the numbers and using compareTo avoids the overflow that subtracting
                    // two ints could cause for very large or negative values.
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

        protected void onSortDone(String a1) {
            // The base AsyncTask onPostExecute does nothing, so this call has no effect on the
            // flow.
            super.onPostExecute(a1);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent intent = new Intent(FbAlbumListActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx", instaIndex);
            // CLEAR_TOP closes any activities above an existing SelectImageActivity in the task,
            // including this list and the photo screen, so the user lands on a single copy of it.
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
    class BuildAlbumListTask extends AsyncTask<Void, Void, String> {
        /**
         * Created in onPreExecute on the UI thread, so it exists before doInBackground calls
         * insertFrame from the worker thread.
         */
        MediaDbHelper dbHelper = null;

        private BuildAlbumListTask() {}

        protected void onPreExecute() {
            try {
                this.dbHelper = new MediaDbHelper(FbAlbumListActivity.this.getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same collection as on the photo screen: each selected item from gallery albums,
         * fbAlbums, pendingItems and dropboxImages, in that order, takes the next persistent frame
         * counter as frameId. For example, a counter of 10 with two picks gives ids 10 and 11 and
         * leaves 12 stored.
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
                        frameInfo.position = AppState.galleryAlbums.get(a).videos.get(p).position;
                        frameInfo.path = AppState.galleryAlbums.get(a).videos.get(p).uri.toString();
                        frameInfo.index = -1;
                        frameInfo.remote = false;
                        frameInfo.number = item;
                        frameInfo.localFile = false;
                        this.dbHelper.insertFrame(frameInfo);
                        AppState.selectedImages.add(frameInfo);
                    }
                }
            }
            // Facebook photos get position -1 and are marked remote. Their source stays in
            // AppState, so each pick is cleared individually below.
            int bSize = AppState.fbAlbums.size();
            for(int b=0;b< bSize;b++) {
                int pSize = AppState.fbAlbums.get(b).photos.size();
                for(int p=0;p< pSize;p++) {
                    int item = AppState.fbAlbums.get(b).photos.get(p).selectionIndex;
                    if (item >= 0) {
                        FrameInfo frameInfo = new FrameInfo();
                        frameInfo.frameId = PreferenceManager.getFrameCounter();
                        PreferenceManager.setFrameCounter(frameInfo.frameId + 1);
                        frameInfo.position = -1;
                        frameInfo.path = AppState.fbAlbums.get(b).photos.get(p).path.toString();
                        frameInfo.index = -1;
                        frameInfo.remote = true;
                        frameInfo.number = item;
                        frameInfo.localFile = false;
                        // Resetting the pick keeps a later Done from turning the same photo into a
                        // second frame.
                        AppState.fbAlbums.get(b).photos.get(p).selectionIndex = -1;
                        this.dbHelper.insertFrame(frameInfo);
                        AppState.selectedImages.add(frameInfo);
                    }
                }
                // Every photo of this album has just had its pick cleared, so the album's shown
                // count is set to 0 to match.
                AppState.fbAlbums.get(b).count = 0;
            }
            // pendingItems are handled like Facebook photos: remote, position -1, and their index
            // reset to -1 once turned into a frame.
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
                    this.dbHelper.insertFrame(frameInfo);
                    AppState.selectedImages.add(frameInfo);
                }
            }
            // Dropbox entries keep their order values here. onCollected empties the whole list
            // instead, which stops them from being added again.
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
                    this.dbHelper.insertFrame(frameInfo);
                    AppState.selectedImages.add(frameInfo);
                }
            }

            return null;
        }

        protected void onCollected(String unused) {
            // Nothing in this task empties selectedImages, so the size also counts frames left
            // from earlier runs. For example, 3 earlier frames and no new picks still pass this
            // check and go on to sorting.
            if(AppState.selectedImages.size() > 0) {
                // Gallery picks, like dropbox picks, are not reset per item in collectItems.
                // Clearing these local sources is what stops a later Done from adding them again.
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
                SortAlbumsTask sortAlbumsTask = new SortAlbumsTask();
                sortAlbumsTask.execute();
            } else {
                // With no frames, no navigation happens. The dialog is dismissed here because
                // SortAlbumsTask, which would otherwise dismiss it, never starts.
                Toast.makeText(FbAlbumListActivity.this,"Select At Least One Image",Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected String doInBackground(Void... objects) {
            // Runs on a worker thread and changes shared AppState lists and the stored frame
            // counter. onPostExecute and onCollected then run on the UI thread after it returns.
            return this.collectItems(objects);
        }

        protected void onPostExecute(String unused) {
            this.onCollected(unused);
        }

    }
}
