/*
 * Lists the device's photo albums and turns the user's picks into ordered slideshow frames.
 * onCreate builds the views and a reveal animation. onResume starts LoadMediaTask, which walks
 * MediaStore images bucket by bucket, filling the adapter's album rows and the shared
 * AppState.galleryAlbums with each bucket's photos. Results for request codes 11 to 14 update the
 * album counts. The done button runs CollectImagesTask, which turns picks from galleryAlbums,
 * fbAlbums, pendingItems and dropboxImages into numbered FrameInfo rows in the database.
 * SortAndOpenTask then orders them by pick number and replaces this task with SelectImageActivity.
 */
package com.zallalix.moviemaker.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zallalix.moviemaker.R;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;
import com.zallalix.moviemaker.tovideo.view.RevealBackgroundView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import unnamed.AdRequest;
import unnamed.AppState;
import android.support.v7.app.AppCompatActivity;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.FrameInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import unnamed.InterstitialAdManager;
import unnamed.MediaDbHelper;
import unnamed.MediaFile;
import unnamed.PhotoSourceAdapter;
import unnamed.VideoFolder;
import unnamed.VideoItem;

public class AlbumListActivity extends AppCompatActivity implements RevealBackgroundView.OnStateChangeListener {
    private InterstitialAdManager adManager;
    Toolbar toolbar;
    ImageLoader imageLoader;
    Context context;
    ImageButton backButton, selectButton;
    RecyclerView albumRecyclerView;
    RelativeLayout contentLayout;
    /**
     * Static, so the value from the last launch intent that carried extras persists across
     * instances; it is passed on to DisplayAlbumActivity and SelectImageActivity.
     */
    static int instaIndex = 0;
    PhotoSourceAdapter albumAdapter;
    RevealBackgroundView revealBackground;
    LoadMediaTask loadTask;
    /**
     * Maps each Uri to the pick number of a photo picked before the current reload; it is taken
     * from AppState when loading starts.
     */
    HashMap<Uri, Integer> picks;

    /**
     * bucketImages collects the current bucket's photos while the cursor is walked; albums holds
     * one row per bucket, each built from that bucket's first existing file.
     */
    ArrayList<VideoItem> bucketImages = null;
    ArrayList<MediaFile> albums = null;
    String currentBucketId = "";
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The non-cancelable dialog blocks the screen until SortAndOpenTask, or the
            // no-selection branch of CollectImagesTask, dismisses it.
            progressDialog = new ProgressDialog(context, R.style.AppDialog);
            progressDialog.setMessage("Preparing...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new CollectImagesTask().execute();
        }
    };
    CustomTextView titleText;
    ProgressDialog progressDialog = null;
    VideoFolder currentBucket = null;
    /**
     * On a fresh start with a start location in the intent, the reveal runs from that point just
     * before the first draw, when the view's size is known. On recreation it jumps straight to the
     * finished frame.
     */
    private void setupRevealBackground(Bundle savedInstanceState) {
        revealBackground.setFillPaintColor(Color.parseColor("#ffffff"));
        revealBackground.setOnStateChangeListener(this);
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra("reveal_start_location");
            if (startingLocation != null) {
                revealBackground.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Removed first, so the reveal starts once rather than on every
                                // draw.
                                revealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                                revealBackground.startFromLocation(startingLocation);
                                return true;
                            }
                        }
                );
            }
        } else {
            revealBackground.setToFinishedFrame();
        }
    }
    /**
     * Requests an interstitial with the album screen's ad unit id as soon as the screen is
     * created.
     */
    private void initAds() {
        adManager = new InterstitialAdManager(this);
        adManager.setAdUnitId(getString(R.string.admob_interstitial_album));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        adManager.loadAd(interstitialRequest);
    }
    private void bindViews() {
        revealBackground = (RevealBackgroundView) findViewById(R.id.revealBackgroundView);
        titleText = (CustomTextView) findViewById(R.id.toolbar_title_center);
        titleText.setText(""+getResources().getString(R.string.select_album));
        backButton = (ImageButton) findViewById(R.id.backBtn);
        backButton.setOnClickListener(backClickListener);
        selectButton = (ImageButton) findViewById(R.id.doneBtn);
        selectButton.setOnClickListener(selectClickListener);
    }
    private void setupRecyclerView() {
        albumRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The cast requires the recycler's parent to be a LinearLayout; the margins are zeroed in
        // code.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) albumRecyclerView.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        albumRecyclerView.setLayoutParams(params);
        albumRecyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so rows just off-screen are
                // ready before scrolling reaches them.
                return 300;
            }
        });
        // Starts empty, which is what lets onResume trigger the first load.
        albums = new ArrayList<>();
    }
    class LoadMediaTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The albums are loaded afresh, so the rows and AppState.galleryAlbums stay in step.
            albums = new ArrayList<>();
            picks = AppState.clearGalleryAlbums();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The MediaStore query runs on a background thread; the adapter is built on the main
            // thread in onPostExecute.
            loadImagesFromMediaStore();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(albums.size() > 0)
            {
                // One "w" followed by four entries for each further album, so n albums give 1 +
                // 4(n − 1) entries; three albums give w, g, g, w, w, g, g, w, w.
                ArrayList<String> sides = new ArrayList<>();
                sides.add("w");
                for(int i=1;i<albums.size();i++)
                {
                    sides.add("g");
                    sides.add("g");
                    sides.add("w");
                    sides.add("w");
                }
                albumAdapter = new PhotoSourceAdapter(AlbumListActivity.this, imageLoader, albums,sides );
                albumRecyclerView.setAdapter(albumAdapter);
            }
            else
            {
                // Reached when no bucket had a file that still exists.
                Toast.makeText(AlbumListActivity.this,"No Media Record Found",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds one MediaFile row per bucket from its newest existing image, and in
     * AppState.galleryAlbums one VideoFolder per bucket holding all its existing images. For rows
     * A1, A2 (bucket A) then B1: A1 opens album A, A2 joins it, and B1 opens album B and flushes A
     * with [A1, A2]. The final flush then adds B with [B1].
     */
    private void loadImagesFromMediaStore()
    {
        Uri header = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only these columns are read, and the selection excludes the bucket whose display name
        // equals the app_folder string.
        String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT };

        // Holds the bucket ids that already have an album row.
        ArrayList<String> savedId = new ArrayList<>();
        // Rows are sorted by bucket name, bucket id and then newest id first, so each bucket's rows
        // are contiguous (also for two folders of one name) and its first row is its newest image.
        Cursor header_cursor = getContentResolver().query(header, columns, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " != ?", new String[]{getResources().getString(R.string.app_folder)}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME+ " ASC,"+MediaStore.Images.Media.BUCKET_ID+ " ASC,"+MediaStore.Images.Media._ID+" DESC");
        int album_count = header_cursor.getCount();
        // getCount is never negative, so this branch runs for any returned cursor; an empty cursor
        // fails moveToFirst and adds nothing.
        if (album_count >= 0) {
            if (header_cursor.moveToFirst())
            {


                int bucketNameIdx = header_cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdIdx = header_cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int idIdx = header_cursor.getColumnIndex(MediaStore.Images.Media._ID);

                // The bucket tracking starts from the first row's bucket id (then the first existing
                // file's); bucketImages gathers rows until the id changes.
                currentBucketId = header_cursor.getString(bucketIdIdx);
                currentBucket = new VideoFolder();
                bucketImages = new ArrayList<>();
                currentBucket.bucketId = currentBucketId;
                do
                {
                    MediaFile albumItem = new MediaFile();


                    albumItem.title = header_cursor.getString(bucketNameIdx);
                    albumItem.bucketId = header_cursor.getString(bucketIdIdx);
                    int position =  header_cursor.getInt(idIdx);
                    // The row id becomes both the content URI and the album's cover id.
                    Uri imagePath = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(position));
                    // Rows whose file no longer exists on disk are skipped entirely.
                    File image = new File(header_cursor.getString(header_cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                    if (image.exists())
                    {
                        // 0 and 1 remain when parsing fails; for example, a null WIDTH makes
                        // parseInt throw.
                        int w = 0;
                        int h = 1;
                        // the height is only read when the width could be parsed
                        try {
                            w = Integer.parseInt(header_cursor.getString(header_cursor.getColumnIndex( MediaStore.Images.Media.WIDTH)));
                            h = Integer.parseInt(header_cursor.getString(header_cursor.getColumnIndex( MediaStore.Images.Media.HEIGHT)));
                        } catch (Exception e1) {
                            // keep the defaults
                        }
                        if (!savedId.contains(albumItem.bucketId))
                        {
                            savedId.add(albumItem.bucketId);
                            // The first existing file starts the first bucket, so a first bucket
                            // whose files are all gone leaves no empty bucket before the others.
                            if (savedId.size() == 1)
                                currentBucketId = albumItem.bucketId;
                            albumItem.uri = imagePath;
                            // The cover is the bucket's first image.
                            albumItem.imageId = position;
                            albums.add(albumItem);

                            // A new bucket id closes the previous bucket: its images are copied
                            // into AppState.galleryAlbums before tracking restarts.
                            if(!currentBucketId.equals(albumItem.bucketId))
                            {
                                currentBucket.bucketId = currentBucketId;
                                currentBucket.videos = new ArrayList<>();
                                currentBucket.videos.addAll(bucketImages);
                                AppState.galleryAlbums.add(currentBucket);
                                currentBucketId = albumItem.bucketId;
                                // The new folder's bucketId is only set when it is flushed.
                                currentBucket = new VideoFolder();
                                bucketImages = new ArrayList<>();

                            }

                        }
                        // Every existing file is added to the current bucket.
                        VideoItem mediaItem = new VideoItem();
                        mediaItem.uri = imagePath;
                        mediaItem.position = position;
                        // A photo picked before the reload keeps its pick number.
                        mediaItem.selected = picks.containsKey(imagePath) ? picks.get(imagePath) : -1;
                        mediaItem.width = w;
                        mediaItem.height = h;
                        bucketImages.add(mediaItem);


                    }
                }
                while(header_cursor.moveToNext());

                // Flushes the last bucket, which no id change closes. If no file existed at all,
                // this adds one empty folder under the first row's bucket id.
                currentBucket.bucketId = currentBucketId;
                currentBucket.videos = new ArrayList<>();
                currentBucket.videos.addAll(bucketImages);
                AppState.galleryAlbums.add(currentBucket);
            }
            // Closed only after the whole walk, since the loop reads every row from it.
            header_cursor.close();
        }
    }

    /** Opens one album's photos; request 11 refreshes the counts on return. */
    public void openAlbum(int albumIndex)
    {
        // Passes the album index and the shared instaIndex to DisplayAlbumActivity.
        Intent intent = new Intent(AlbumListActivity.this, DisplayAlbumActivity.class);
        intent.putExtra("bucketid", albumIndex);
        intent.putExtra("instaidx", instaIndex);
        startActivityForResult(intent, 11);
    }

    /**
     * Places the content one screen width to the right, then slides it back to 0 over 300 ms after
     * a 300 ms delay.
     */
    private void animateContentIn() {

        contentLayout.setTranslationX(AppState.getScreenWidth());
        contentLayout.animate().
                translationX(0).
                setDuration(300).
                setStartDelay(300);
    }
    @Override
    public void onStateChange(int state) {
        // The list is shown only when the reveal view reports it has finished, and is hidden in
        // every other state.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            albumRecyclerView.setVisibility(View.VISIBLE);
        } else {
            albumRecyclerView.setVisibility(View.INVISIBLE);
        }
    }
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Request 11 refreshes the adapter whatever the result code. Requests 12 to 14 act only on
     * RESULT_OK: each passes a positive count to setItemValue for index 0, 1 or 2, and slides the
     * content back in even when the count is 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==11)
        {
            if(albumAdapter != null)
                albumAdapter.notifyDataSetChanged();
            animateContentIn();
        }

        if (resultCode == Activity.RESULT_OK)
        {
            if(requestCode==12)
            {
                int selectedCount = data.getIntExtra("count",0);

                if(selectedCount > 0)
                {
                    if(albumAdapter != null)
                        albumAdapter.setItemValue(0,selectedCount);
                }
                animateContentIn();
            }
            else if(requestCode==13)
            {
                // Request 13 returns no count, so it is computed as the number of pendingItems
                // with index ≥ 0; indexes 2, -1 and 0 give 2.
                int selected = 0;
                int i;
                for( i=0;i<AppState.pendingItems.size();i++)
                {
                    if(AppState.pendingItems.get(i).index >= 0 )
                    {
                        selected++;
                    }
                }
                if(selected > 0)
                {
                    if(albumAdapter != null)
                        albumAdapter.setItemValue(1,selected);
                }
                animateContentIn();
            }
            else if(requestCode==14)
            {
                int selectedCount = data.getIntExtra("count",0);
                if(selectedCount > 0 )
                {
                    if(albumAdapter != null)
                        albumAdapter.setItemValue(2,selectedCount);
                }
                animateContentIn();
            }

        }
    }

    /**
     * Opens the database on the main thread and converts every pick into a FrameInfo in the
     * background. It then closes the database and moves on only if anything was picked.
     */
    class CollectImagesTask extends AsyncTask<Void, Void, String>
    {

        @Override
        protected void onPreExecute() {
            try {
                dbHelper = new MediaDbHelper(getApplicationContext());
                dbHelper.openDatabase();
            }
            catch (IOException i)
            {
                i.printStackTrace();
            }
        }
        MediaDbHelper dbHelper = null;
        @Override
        protected String doInBackground(Void... voids)
        {
            // The four sources are scanned in order, and an item counts as picked when its pick
            // field is ≥ 0; that value becomes the frame's number, later used for sorting. An
            // ArrayIndexOutOfBoundsException stops the remaining scans, and frames added before it
            // stay in the database and in selectedImages.
            try
            {
                int i,n,size;
                size = AppState.galleryAlbums.size();
                for (i=0;i<size;i++)
                {
                    n = AppState.galleryAlbums.get(i).videos.size();
                    for(int j=0;j<n;j++)
                    {

                        int idx = AppState.galleryAlbums.get(i).videos.get(j).selected;
                        if(idx >= 0 )
                        {
                            FrameInfo item = new FrameInfo();
                            // Each frame takes the next stored frame id and advances it, so ids keep
                            // growing across runs.
                            item.frameId =   PreferenceManager.getFrameCounter() ;
                            // With a stored counter of 40 and three picks, the frames get ids 40,
                            // 41 and 42, and 43 is stored.
                            PreferenceManager.setFrameCounter(item.frameId + 1);
                            // Gallery frames keep the MediaStore id as their position and are
                            // neither remote nor local files; every other source uses position -1.
                            item.position = AppState.galleryAlbums.get(i).videos.get(j).position;
                            item.path = AppState.galleryAlbums.get(i).videos.get(j).uri.toString();
                            item.index = -1;
                            item.remote = false;
                            item.number = idx;
                            item.localFile = false;
                            dbHelper.insertFrame(item);
                            AppState.selectedImages.add(item);
                        }

                    }
                }

                size = AppState.fbAlbums.size();
                for (i=0;i<size;i++)
                {
                    n = AppState.fbAlbums.get(i).photos.size();
                    for(int j=0;j<n;j++)
                    {
                        int idx = AppState.fbAlbums.get(i).photos.get(j).selectionIndex;
                        if(idx >= 0 )
                        {
                            FrameInfo item = new FrameInfo();
                            item.frameId = PreferenceManager.getFrameCounter();
                            PreferenceManager.setFrameCounter(item.frameId + 1);

                            // fbAlbums picks are marked remote and cleared after copying, and the
                            // album's count is reset to 0, so a later collection does not take
                            // them again.
                            item.position = -1;
                            item.path = AppState.fbAlbums.get(i).photos.get(j).path.toString();
                            item.index = -1;
                            item.remote = true;
                            item.number = idx;
                            item.localFile = false;
                            dbHelper.insertFrame(item);
                            AppState.selectedImages.add(item);
                            AppState.fbAlbums.get(i).photos.get(j).selectionIndex = -1;
                            AppState.fbAlbums.get(i).count = 0;
                        }
                    }
                }

                size = AppState.pendingItems.size();
                for (i=0;i<size;i++)
                {
                    int idx = AppState.pendingItems.get(i).index;
                    if(idx >= 0 )
                    {
                        FrameInfo item = new FrameInfo();
                        item.frameId = PreferenceManager.getFrameCounter();
                        PreferenceManager.setFrameCounter(item.frameId + 1);

                        // pendingItems picks are marked remote as well, and their index is reset
                        // to -1 once copied.
                        item.position = -1;
                        item.path = AppState.pendingItems.get(i).value;
                        item.index = -1;
                        item.remote = true;
                        item.number = idx;
                        item.localFile = false;
                        AppState.pendingItems.get(i).index = -1;
                        dbHelper.insertFrame(item);
                        AppState.selectedImages.add(item);
                    }

                }


                size = AppState.dropboxImages.size();
                for (i=0;i<size;i++)
                {

                    int idx = AppState.dropboxImages.get(i).order;
                    if(idx >= 0 )
                    {
                        FrameInfo item = new FrameInfo();
                        item.frameId = PreferenceManager.getFrameCounter();
                        PreferenceManager.setFrameCounter(item.frameId + 1);

                        // dropboxImages picks are stored by file path and flagged localFile; the
                        // whole list is cleared in onCollectFinished when any frame was collected.
                        item.position = -1;
                        item.path = AppState.dropboxImages.get(i).filePath;
                        item.index = -1;
                        item.remote = false;
                        item.number = idx;
                        item.localFile = true;
                        dbHelper.insertFrame(item);
                        AppState.selectedImages.add(item);
                    }

                }

            }
            catch (ArrayIndexOutOfBoundsException exception)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            onCollectFinished(s);
        }
        /**
         * Runs on the main thread and closes the database before the next step. When frames exist,
         * galleryAlbums, dropboxImages, imageList and pendingFolders are emptied and sorting
         * follows. Otherwise the dialog is dismissed and the user is asked to pick at least one
         * image.
         */
        protected void onCollectFinished(String values)
        {
            if (dbHelper != null)
                dbHelper.close();
            if(AppState.selectedImages.size() > 0)
            {
                if(AppState.galleryAlbums.size() > 0)
                {
                    AppState.galleryAlbums.clear();
                }
                if(AppState.dropboxImages.size() > 0)
                {
                    AppState.dropboxImages.clear();
                }
                if(AppState.imageList.size() > 0)
                {
                    AppState.imageList.clear();
                }
                if(AppState.pendingFolders.size() > 0)
                {
                    AppState.pendingFolders.clear();
                }
                new SortAndOpenTask().execute();
            }
            else
            {
                if(progressDialog != null)
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();

                Toast.makeText(context,"Select At Least One Image",Toast.LENGTH_SHORT).show();
            }
        }
    }

    class SortAndOpenTask extends AsyncTask<Void, Void, String>
    {

        @Override
        protected String doInBackground(Void... voids)
        {
            // Sorts AppState.selectedImages ascending by pick number, so the frames follow pick
            // order rather than source order; numbers 2, 0, 1 become 0, 1, 2.
            Collections.sort(AppState.selectedImages, new Comparator() {
                public int compareByNumber(FrameInfo transform1,
                                           FrameInfo transform2) {
                    return (Integer.valueOf(transform1.getNumber()).compareTo((Integer
                            .valueOf(transform2.getNumber()))));
                }

                @Override
                public int compare(Object obj1, Object obj2) {
                    return compareByNumber((FrameInfo) obj1,
                            (FrameInfo) obj2);
                }
            });
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            openSelectImageActivity(s);
        }
        protected void openSelectImageActivity(String result)
        {
            super.onPostExecute(result);
            if(progressDialog != null)
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            Intent intent = new Intent(AlbumListActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx",instaIndex);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so back from
            // SelectImageActivity does not return here; finish() also ends this instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reveal_list);
        initAds();
        // Keeps the screen on while this screen exists; onDestroy clears the flag.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        context = AlbumListActivity.this;
        initImageLoader();

        if (getIntent() != null && getIntent().getExtras() != null)
        {
            // Read only when the intent has extras; otherwise the static value from an earlier
            // launch stays.
            instaIndex = getIntent().getIntExtra("instaidx",0);
        }
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // bindViews and setupRecyclerView run before setupRevealBackground, because the reveal's
        // state callback shows or hides the recycler.
        bindViews();
        setupRecyclerView();
        setupRevealBackground(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        if(imageLoader != null)
        {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
            // Nulled so that onResume builds the loader again when it is needed.
            imageLoader = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(imageLoader == null)
            initImageLoader();
        // Media loads only while the album list is empty and no load is under way, so a resume
        // after a successful load, or during one, does not query again.
        if(albums.size() <= 0 && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED))
        {
            try
            {
                loadTask = new LoadMediaTask();
                loadTask.execute();
            }
            catch (Exception  e)
            {
                // loading is retried on the next resume
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
