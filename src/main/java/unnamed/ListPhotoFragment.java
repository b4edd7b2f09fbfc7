/*
 * Loads external images from MediaStore on a background AsyncTask and shows them in a vertical
 * list backed by SocialSourceAdapter. Each bucket gets one row, taken from its highest-id image
 * whose file still exists. Each load also appends a VideoFolder per bucket, holding all of that
 * bucket's images, to AppState.galleryAlbums after any entries already there, because this task
 * never clears them. onCreateView configures the shared ImageLoader, reads the instaidx extra and
 * builds the list with an empty item list. onResume starts a load only while that list is empty
 * and no task is running.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

/**
 * Vertical list with one row per media bucket. Loading also appends every image, grouped by
 * bucket, to AppState.galleryAlbums.
 */
public class ListPhotoFragment extends BaseFragment {

    /**
     * Kept from onCreateView so the worker thread and the post-execute step do not depend on
     * getActivity().
     */
    Context context;
    static int instaIndex = 0;
    /**
     * Holds one row per bucket. It is null until setupRecyclerView runs, and each load swaps in a
     * new list.
     */
    ArrayList<MediaFile> mediaItems = null;
    View rootView;
    ImageLoader imageLoader;
    /**
     * Grouping state that loadMedia carries from row to row: the current bucket id, its folder and
     * the images gathered for it.
     */
    String currentBucketId = "";
    VideoFolder currentFolder = null;
    ArrayList<VideoItem> currentImages = null;
    RecyclerView recyclerView;
    SocialSourceAdapter adapter;
    LoadListMediaTask loadTask;

    /**
     * Rows come ordered by bucket display name, bucket id, then newest id first, so each bucket's
     * rows are contiguous. One display name, taken from a string resource, is excluded. It runs on
     * a background thread, so it reads the context kept in onCreateView, which outlasts a detach.
     */
    private void loadMedia() {

        Uri images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT
        };

        // Bucket ids that already have a row; a lookup is linear in the number of buckets.
        ArrayList<String> checkList = new ArrayList<String>();
        Cursor cur = context.getContentResolver().query(images, projection,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " != ?", new String[]{context.getResources().getString(R.string.app_folder)},
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " ASC,"
                        + MediaStore.Images.ImageColumns.BUCKET_ID + " ASC,"
                        + MediaStore.Images.Media._ID + " DESC");

        int countTotalImages = cur.getCount();



        if (countTotalImages >= 0) {
            if (cur.moveToFirst()) {
                int bucketNameIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int bucketIdIdx = cur.getColumnIndex(MediaStore
                        .Images.ImageColumns.BUCKET_ID);
                int idIdx = cur.getColumnIndex(MediaStore.Images.Media._ID);

                // The first row's bucket starts the grouping even if its file turns out to be
                // missing.
                currentBucketId = cur.getString(bucketIdIdx);
                currentFolder = new VideoFolder();
                currentImages = new ArrayList<>();
                currentFolder.bucketId = currentBucketId;

                do {

                    MediaFile mediaFile = new MediaFile();
                    mediaFile.title = cur.getString(bucketNameIdx);
                    mediaFile.bucketId = cur.getString(bucketIdIdx);

                    int imageId = cur.getInt(idIdx);

                    final Uri contentUri = Uri.withAppendedPath(
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(imageId));
                    String pathOfImage = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA));

                    File imageFile = new File(pathOfImage);

                    // continue jumps to the while condition, so the cursor still advances past the
                    // missing file.
                    if (!imageFile.exists()) {
                        continue;
                    }

                    int width = 0;
                    int height;
                    try {
                        width = Integer.parseInt(cur.getString(cur.getColumnIndex(
                                MediaStore.Images.ImageColumns.WIDTH)));
                        height = Integer.parseInt(cur.getString(cur.getColumnIndex(
                                MediaStore.Images.ImageColumns.HEIGHT)));
                    } catch (Exception e) {
                        // a bad width stays 0; either failure falls back to a height of 1
                        height = 1;
                    }

                    // True only on a bucket's first row with an existing file, because the sort
                    // keeps a bucket's rows together. With ids 12 and 10 in one bucket and 4 in
                    // the next, rows come from 12 and 4.
                    if (!checkList.contains(mediaFile.bucketId)) {
                        checkList.add(mediaFile.bucketId);
                        // The first surviving row starts the first folder, so a first bucket
                        // whose files are all gone leaves no empty folder before the others.
                        if (checkList.size() == 1) {
                            currentBucketId = mediaFile.bucketId;
                        }
                        mediaFile.uri = contentUri;
                        mediaFile.imageId = imageId;

                        mediaItems.add(mediaFile);
                        // On a bucket change, the finished folder is appended before this row's
                        // image is added to the fresh list, so each image stays in its own
                        // bucket's folder and folders line up with rows by index.
                        if (!currentBucketId.equals(mediaFile.bucketId)) {
                            currentFolder.bucketId = currentBucketId;
                            currentFolder.videos = new ArrayList<>();
                            // The folder gets a copy, and currentImages is then replaced, so the
                            // two never share a list.
                            currentFolder.videos.addAll(currentImages);
                            AppState.galleryAlbums.add(currentFolder);
                            currentBucketId = mediaFile.bucketId;
                            currentFolder = new VideoFolder();
                            currentImages = new ArrayList<>();
                        }
                    }
                    VideoItem sourceItem = new VideoItem();
                    sourceItem.uri = contentUri;
                    // Stores the MediaStore id rather than a list position.
                    sourceItem.position = imageId;
                    // Unlike the grid fragment, earlier picks are not restored; every image starts
                    // unpicked.
                    sourceItem.selected = -1;
                    sourceItem.width = width;
                    sourceItem.height = height;
                    currentImages.add(sourceItem);
                } while (cur.moveToNext());

                // Flushes the bucket still open when the cursor ends. When no row's file exists,
                // one folder with no images is still appended.
                currentFolder.bucketId = currentBucketId;
                currentFolder.videos = new ArrayList<>();
                currentFolder.videos.addAll(currentImages);
                AppState.galleryAlbums.add(currentFolder);
            }
            cur.close();
        }
    }

    /**
     * Applies to the single loader from ImageLoader.getInstance(), shared with the grid fragment:
     * weak memory cache, memory and disk caching, 16-bit RGB_565 bitmaps and a 400 ms fade.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(400)).build())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.videoRecyclerView);
        // Only works when the RecyclerView sits in a LinearLayout, since the params are cast to
        // that type.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        recyclerView.setLayoutParams(layoutParams);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context) {
            // lay out a fixed amount of extra space beyond the visible area
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // The value is in pixels whatever the screen density, so rows within 300 px past
                // the visible edge are laid out and bound before they scroll in.
                return 300;
            }
        };

        recyclerView.setLayoutManager(layoutManager);

        // Created here so onResume can check its size before the first load.
        mediaItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_photo, container, false);
        context = getActivity();

        initImageLoader();

        // instaIndex is static, so all instances share it. It defaults to 0 when "instaidx" is
        // absent.
        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            instaIndex = getActivity().getIntent().getIntExtra("instaidx", 0);
        }

        // Runs after context is assigned, since the layout manager is built from it.
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Normally already set by onCreateView.
        if (imageLoader == null) {
            initImageLoader();
        }

        // Loads only while mediaItems is empty and no load is under way. With no media found,
        // every resume queries again.
        if (mediaItems.size() <= 0 && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            try {
                loadTask = new LoadListMediaTask();
                loadTask.execute(new Void[0]);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the raw AsyncTask type: the Object-typed callbacks cast and pass through to runLoad and
     * displayResult, and runLoad's null is what displayResult receives.
     */
    class LoadListMediaTask extends AsyncTask {
        protected String runLoad(Void... params) {
            loadMedia();
            return null;
        }

        protected void displayResult(String results) {
            // This reaches AsyncTask's empty default rather than this task's override.
            super.onPostExecute(results);

            if (mediaItems.size() > 0) {
                // Each load creates a new adapter that replaces the previous one.
                adapter = new SocialSourceAdapter(context, imageLoader, mediaItems);
                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(context, "No Media Record Found", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runLoad((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            displayResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Replaced on the main thread before the background load, so each load starts from an
            // empty list. The folders it appends follow the grid's, whose rows index
            // AppState.galleryAlbums from 0.
            mediaItems = new ArrayList<>();
        }
    }
}
