/*
 * Hosts a media-picker screen: a two-page ViewPager with a grid and a list photo fragment, two tab
 * labels kept in step with the pager, and a create button that turns the user's selections into
 * frames. onSourceSelected and openAlbum start the Facebook, Instagram, Dropbox or album pickers
 * and pass along the shared instaIdx. The create button shows the interstitial ad first if one is
 * loaded, then runs CollectImagesTask. That task turns each selected item held in AppState into a
 * FrameInfo, stores it through MediaDbHelper and adds it to AppState.selectedImages. When frames
 * exist, it clears the source lists and runs SortImagesTask, which orders the frames by number and
 * replaces the task stack with SelectImageActivity.
 */
package com.zallalix.moviemaker.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.dropbox.DropBoxMainActivity;
import com.zallalix.moviemaker.tovideo.facebook.FbMainActivity;
import com.zallalix.moviemaker.tovideo.instagram.InstaMainActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.RevealBackgroundView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AdCloseListener;
import unnamed.AdRequest;
import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.GridPhotoFragment;
import android.support.v4.app.FragmentManager;
import unnamed.FrameInfo;
import unnamed.InterstitialAdManager;
import unnamed.MediaDbHelper;
import unnamed.PagerAdapterBase;
import unnamed.ListPhotoFragment;

public class TabMainActivity
        extends BaseActivity
        implements RevealBackgroundView.OnStateChangeListener {

    private ViewPager pager;
    /**
     * Static, so the value read in onCreate is shared by every instance and stays set for a later
     * instance opened without extras. It is forwarded to each picker and to SelectImageActivity.
     */
    static int instaIdx = 0;


    TextView galleryTab;
    TextView othersTab;
    View galleryIndicator;
    View othersIndicator;

    ImageButton backButton;
    ImageButton createButton;

    Context context;
    /**
     * Created when collection starts. It is dismissed either when nothing was selected or when
     * sorting finishes.
     */
    ProgressDialog progressDialog = null;

    private InterstitialAdManager adManager;


    private void setupPager(ViewPager pager) {
        // Page 0 is the grid fragment and page 1 the list fragment, matching the positions the tab
        // listeners and the page-change listener use.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new GridPhotoFragment(), "ONE");
        adapter.addFragment(new ListPhotoFragment(), "TWO");
        pager.setAdapter(adapter);
    }

    /**
     * Puts the reveal start location and the index that onCreate reads back into instaIdx.
     */
    public static void launch(int[] startingLocation, Activity startingActivity, int idx)
    {
        Intent intent = new Intent(startingActivity, TabMainActivity.class);
        intent.putExtra("reveal_start_location", startingLocation);
        intent.putExtra("instaidx",idx);
        startingActivity.startActivity(intent);
    }

    /**
     * Carries the same extras as launch, but the caller gets a result under reqcode.
     */
    public static void launchForResult(int[] startingLocation, Activity startingActivity,int reqcode,int idx)
    {
        Intent intent = new Intent(startingActivity, TabMainActivity.class);
        intent.putExtra("reveal_start_location", startingLocation);
        intent.putExtra("instaidx",idx);
        startingActivity.startActivityForResult(intent,reqcode);
    }



    // Reset the tab textColors and indicator visibility.
    private void resetTabs()
    {
        // Both tabs go back to the unselected color and hidden indicator before a listener marks
        // one, so at most one tab is highlighted at a time.
        galleryTab.setTextColor(getResources().getColor(R.color.tab_left_txt_color));
        galleryIndicator.setVisibility(View.INVISIBLE);


        othersTab.setTextColor(getResources().getColor(R.color.tab_left_txt_color));
        othersIndicator.setVisibility(View.INVISIBLE);



    }

    /**
     * Starts loading the interstitial at creation so it may be ready by the time the create button
     * is tapped. createListener checks isLoaded and skips the ad if it is not.
     */
    private void initAds() {
        adManager = new InterstitialAdManager(this);
        adManager.setAdUnitId(getString(R.string.admob_interstitial_mediapickerscr));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adManager.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStateChange(int state) {

    }


    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();

        }
    };

    View.OnClickListener createListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // With a loaded ad, collection waits until the ad is closed; otherwise it starts at
            // once. Both paths show a non-cancelable dialog that is later dismissed in
            // onCollectDone or onSortDone.
            if (adManager.isLoaded()) {
                adManager.setAdListener(new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        progressDialog = new ProgressDialog(context, R.style.CustomProgressDialog);
                        progressDialog.setMessage("Preparing...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new CollectImagesTask().execute();

                    }
                });
                adManager.show();
            } else {

                progressDialog = new ProgressDialog(context, R.style.CustomProgressDialog);
                progressDialog.setMessage("Preparing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new CollectImagesTask().execute();
            }
        }
    };


    /**
     * Opens bucket albumIndex directly under request code 11, the same code onSourceSelected uses
     * for bucket ids.
     */
    public void openAlbum(int albumIndex)
    {
        Intent intent = new Intent(TabMainActivity.this, DisplayAlbumActivity.class);
        intent.putExtra("bucketid", albumIndex);
        intent.putExtra("instaidx", instaIdx);
        startActivityForResult(intent, 11);
    }



    View.OnClickListener galleryTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Changing the page also fires the page-change listener, which repeats the same
            // highlighting.
            resetTabs();
            galleryTab.setTextColor(getResources().getColor(R.color.main_purple));
            galleryIndicator.setVisibility(View.VISIBLE);
            pager.setCurrentItem(0);
        }
    };

    View.OnClickListener othersTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetTabs();
            othersTab.setTextColor(getResources().getColor(R.color.main_purple));
            othersIndicator.setVisibility(View.VISIBLE);
            pager.setCurrentItem(1);
        }
    };



    /**
     * Maps a source id to a picker. Id 0 opens Facebook under code 12, id 1 Instagram under code
     * 13 and id 2 Dropbox under code 14, each only when a network is available. Any other id,
     * including a negative one, falls to the album branch.
     */
    public void onSourceSelected(int sourceID)
    {
        if(sourceID==0)
        {

            if(AppState.isNetworkAvailable(TabMainActivity.this))
            {
                // Load Facebook Select activity.
                Intent intent = new Intent(TabMainActivity.this, FbMainActivity.class);
                intent.putExtra("instaidx", instaIdx);
                this.startActivityForResult(intent, 12);
            }
            else
            {
                Toast.makeText(TabMainActivity.this, "Your Internet Connection Not Working...", Toast.LENGTH_SHORT).show();
            }

        }
        else if (sourceID == 1)
        {
            if(AppState.isNetworkAvailable(TabMainActivity.this))
            {
                // Load Instagram Select activity.
                Intent intent = new Intent(TabMainActivity.this, InstaMainActivity.class);
                intent.putExtra("instaidx", instaIdx);
                this.startActivityForResult(intent, 13);
            }
            else
            {
                Toast.makeText(TabMainActivity.this, "Your Internet Connection Not Working...", Toast.LENGTH_SHORT).show();
            }



        }
        else if(sourceID == 2)
        {
            if(AppState.isNetworkAvailable(TabMainActivity.this))
            {
                // Load Dropbox Select activity.
                Intent intent = new Intent(TabMainActivity.this, DropBoxMainActivity.class);
                intent.putExtra("instaidx",instaIdx);
                this.startActivityForResult(intent, 14);
            }
            else
            {
                Toast.makeText(TabMainActivity.this, "Your Internet Connection Not Working...", Toast.LENGTH_SHORT).show();
            }


        }
        else
        {
            // Source ids above 2 are album buckets: id 3 maps to bucket 0, opened in the album
            // screen.
            Intent intent = new Intent(TabMainActivity.this, DisplayAlbumActivity.class);
            // For example, id 5 opens bucket 2, and id 1 never reaches here; a negative id would
            // give a negative bucket.
            intent.putExtra("bucketid", sourceID - 3);
            intent.putExtra("instaidx", instaIdx);
            this.startActivityForResult(intent, 11);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
    }

    // Sets up the tabs, the pager and the click listeners.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbase);
        // Runs before any listener is attached, so adManager exists by the time createListener can
        // read it.
        initAds();
        // Used later as the owner of the progress dialog and the empty-selection toast.
        context = this;

        galleryTab = (TextView)findViewById(R.id.tabmainact_text_tabgallery);
        galleryTab.setOnClickListener(galleryTabListener);

        othersTab = (TextView)findViewById(R.id.tabmainact_text_tabalbum);
        othersTab.setOnClickListener(othersTabListener);

        galleryIndicator=findViewById(R.id.tabmainact_view_gallery);
        othersIndicator = findViewById(R.id.tabmainact_view_album);

        backButton = (ImageButton)findViewById(R.id.act_btn_back);
        backButton.setOnClickListener(backListener);

        createButton = (ImageButton)findViewById(R.id.internalimage_btn_extra);

        createButton.setOnClickListener(createListener);

        pager = (ViewPager) findViewById(R.id.pager);
        setupPager(pager);

        galleryTab.setText("GALLERY");
        othersTab.setText("OTHERS");



        // Keeps the tab labels in step with swipes. A position other than 0 or 1 would leave both
        // tabs unselected.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                resetTabs();
                if (position == 0) {
                    galleryTab.setTextColor(getResources().getColor(R.color.main_purple));
                    galleryIndicator.setVisibility(View.VISIBLE);
                }
                else if (position == 1) {
                    othersTab.setTextColor(getResources().getColor(R.color.main_purple));
                    othersIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // Read only when extras exist. Without extras, the static keeps its earlier value;
                // with extras but no "instaidx" key, it becomes 0.
                instaIdx = getIntent().getIntExtra("instaidx",0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFragment. getCount follows the
     * fragment list, so pages appear in the order they were added.
     */
    class TabPagerAdapter extends PagerAdapterBase {

        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(BaseFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }



    /**
     * onPreExecute opens the database on the main thread, doInBackground walks four AppState
     * sources, and onPostExecute chooses between sorting and a toast asking for a selection.
     */
    class CollectImagesTask
            extends AsyncTask<Void, Void, String> {

        MediaDbHelper dbHelper = null;

        private CollectImagesTask() {
        }

        /**
         * If opening the database throws an IOException, the exception is only printed and
         * collection still goes ahead.
         */
        protected void onPreExecute()
        {
            try
            {
                dbHelper = new MediaDbHelper(getApplicationContext());
                dbHelper.openDatabase();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Every item with a selection index >= 0 becomes a frame and is stored.
        @Override
        protected String doInBackground(Void... voids) {
            try
            {

                // For gallery videos the stored position and URI are kept, and remote and
                // localFile are false. Their selection marks are not reset here because
                // onCollectDone clears the whole gallery list once frames exist.
                for (int i = 0; i < AppState.galleryAlbums.size(); i++) {
                    for (int j = 0; j < AppState.galleryAlbums.get(i).videos.size(); j++) {
                        int frameNumber = AppState.galleryAlbums.get(i).videos.get(j).selected;
                        if (frameNumber >= 0) {
                            FrameInfo frameInfo = new FrameInfo();
                            // Each frame takes the next id from the persisted counter. For
                            // example, a counter of 7 gives frameId 7 and leaves 8 for the next
                            // frame, so ids keep rising across runs.
                            frameInfo.frameId = PreferenceManager.getFrameCounter();
                            PreferenceManager.setFrameCounter( frameInfo.frameId + 1);
                            frameInfo.position = AppState.galleryAlbums.get(i).videos.get(j).position;
                            frameInfo.path = AppState.galleryAlbums.get(i).videos.get(j).uri.toString();
                            frameInfo.index = -1;
                            frameInfo.remote = false;
                            frameInfo.number = frameNumber;
                            frameInfo.localFile = false;
                            dbHelper.insertFrame(frameInfo);
                            AppState.selectedImages.add(frameInfo);
                        }
                    }
                }

                // Facebook photos are marked remote. After each photo is copied, its mark is set
                // to -1 and its album count to 0; fbAlbums is not cleared in onCollectDone, so
                // this reset stops a later collection from taking the photos again.
                for (int i = 0; i < AppState.fbAlbums.size(); i++) {
                    for (int j = 0; j < AppState.fbAlbums.get(i).photos.size(); j++) {
                        int frameNumber = AppState.fbAlbums.get(i).photos.get(j).selectionIndex;
                        if (frameNumber >= 0) {
                            FrameInfo frameInfo = new FrameInfo();
                            frameInfo.frameId = PreferenceManager.getFrameCounter();
                            PreferenceManager.setFrameCounter( frameInfo.frameId + 1);
                            frameInfo.position = -1;
                            frameInfo.path = AppState.fbAlbums.get(i).photos.get(j).path.toString();
                            frameInfo.index = -1;
                            frameInfo.remote = true;
                            frameInfo.number = frameNumber;
                            frameInfo.localFile = false;
                            dbHelper.insertFrame(frameInfo);
                            AppState.selectedImages.add(frameInfo);
                            AppState.fbAlbums.get(i).photos.get(j).selectionIndex = -1;
                            AppState.fbAlbums.get(i).count = 0;
                        }
                    }
                }

                // Pending items are remote entries whose value is used as the path. Their index is
                // reset to -1 after copying, for the same reason as the Facebook photos.
                for (int i = 0; i < AppState.pendingItems.size(); i++) {
                    int frameNumber = AppState.pendingItems.get(i).index;
                    if (frameNumber >= 0) {
                        FrameInfo frameInfo = new FrameInfo();
                        frameInfo.frameId = PreferenceManager.getFrameCounter();
                        PreferenceManager.setFrameCounter( frameInfo.frameId + 1);
                        frameInfo.position = -1;
                        frameInfo.path = AppState.pendingItems.get(i).value;
                        frameInfo.index = -1;
                        frameInfo.remote = true;
                        frameInfo.number = frameNumber;
                        frameInfo.localFile = false;
                        AppState.pendingItems.get(i).index = -1;
                        dbHelper.insertFrame(frameInfo);
                        AppState.selectedImages.add(frameInfo);
                    }
                }

                // Dropbox images are local files, so localFile is true. Their order marks are left
                // as they are because dropboxImages is cleared once frames exist.
                for (int i = 0; i < AppState.dropboxImages.size(); i++) {
                    int frameNumber = AppState.dropboxImages.get(i).order;
                    if (frameNumber >= 0) {
                        FrameInfo frameInfo = new FrameInfo();
                        frameInfo.frameId = PreferenceManager.getFrameCounter();
                        PreferenceManager.setFrameCounter( frameInfo.frameId + 1);
                        frameInfo.position = -1;
                        frameInfo.path = AppState.dropboxImages.get(i).filePath;
                        frameInfo.index = -1;
                        frameInfo.remote = false;
                        frameInfo.number = frameNumber;
                        frameInfo.localFile = true;
                        dbHelper.insertFrame(frameInfo);
                        AppState.selectedImages.add(frameInfo);
                    }
                }
            }
            catch (ArrayIndexOutOfBoundsException e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onCollectDone(result);
        }

        /**
         * The database is closed first. With at least one frame, the gallery, Dropbox, imageList
         * and pendingFolders lists are emptied and sorting starts. With none, the dialog closes
         * and a toast asks for a selection, leaving the user on this screen.
         */
        protected void onCollectDone(String s)
        {
            if (dbHelper != null)
            {
                dbHelper.close();
            }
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

                new SortImagesTask().execute();
            }
            else
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                Toast.makeText(context,"Select At Least One Image",Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Sorts AppState.selectedImages in place, off the main thread, by ascending frame number, so
     * the final order follows the selection marks rather than the source that supplied each frame.
     * For example, frames collected with numbers 2, 0, 1 end up as 0, 1, 2. Equal numbers keep
     * their collection order because Collections.sort is stable.
     */
    class SortImagesTask
            extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            Collections.sort(AppState.selectedImages, new Comparator<FrameInfo>() {
                public int compare(FrameInfo o1, FrameInfo o2) {
                    return Integer.valueOf(o1.getNumber()).compareTo(Integer.valueOf(o2.getNumber()));
                }

            });

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onSortDone(result);
        }

        /**
         * Closes the dialog and opens SelectImageActivity with instaIdx. NEW_TASK together with
         * CLEAR_TASK removes all earlier screens from the task, and finish() ends this one as
         * well.
         */
        protected void onSortDone(String s) {
            super.onPostExecute(s);

            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            Intent in = new Intent(TabMainActivity.this, SelectImageActivity.class);
            in.putExtra("instaidx",instaIdx);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(in);
            finish();
        }
    }
}
