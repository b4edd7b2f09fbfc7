/*
 * Lists the user's uploaded Facebook photos in a three-column grid, filtered by an optional date
 * range, and preselects up to 16 of them. Done turns the selected items into frame records, and
 * then a new task starts with SelectImageActivity. onCreate copies the intent's sdate, edate and
 * type into AppState, builds the UI, and then either logs in or calls loadPhotos directly. The
 * photo callback rebuilds AppState.pendingItems and attaches a new ImageSelectAdapter.
 * openImageSelection reads pendingItems, writes frames to the database when it opens, fills
 * AppState.selectedImages and clears pendingItems before navigating away.
 */
package com.zallalix.moviemaker.tovideo.ideas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.activity.SelectImageActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;
import com.zallalix.moviemaker.tovideo.view.RevealBackgroundView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import com.facebook.AccessToken;
import unnamed.AppState;
import unnamed.BaseActivity;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.facebook.CallbackManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import unnamed.FrameInfo;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import unnamed.ImageSelectAdapter;
import unnamed.ItemList;
import com.google.gson.Gson;
import unnamed.MediaDbHelper;
import unnamed.MediaItem;
import unnamed.PendingItem;
import unnamed.PostResponse;
import com.facebook.ProfileTracker;
import com.google.gson.reflect.TypeToken;

public class FbMovieMakerActivity extends BaseActivity {

    /**
     * Created in onCreate before the login callback is registered; onActivityResult forwards login
     * results to it.
     */
    CallbackManager callbackManager;
    AccessToken accessToken = null;
    ProfileTracker profileTracker = null;
    RevealBackgroundView revealBackground;
    RecyclerView recyclerView;
    /**
     * The shared loader singleton, configured by initImageLoader in onCreate before any adapter
     * receives it.
     */
    ImageLoader imageLoader;
    Context context;
    ImageButton backButton;
    ImageButton doneButton;
    CustomTextView titleView;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    ImageSelectAdapter adapter;

    /**
     * Done builds the frame list from the current selection and leaves the screen if at least one
     * item is selected.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openImageSelection();
        }
    };

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private static final String photoFields = TextUtils.join(",", new String[]{
            "source",
            "picture",
            "likes",
            "created_time",
            "from"
    });

    ProgressDialog progressDialog = null;

    /**
     * Called from onCreate when a token exists, or from the login success callback.
     */
    private void loadPhotos() {
        progressDialog = new ProgressDialog(FbMovieMakerActivity.this, R.style.AppDialog);
        progressDialog.setMessage("Requesting...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        accessToken = AccessToken.getCurrentAccessToken();
        // With no token or no permission the dialog is closed again, and the screen stays open for
        // back.
        if (accessToken == null) {
            progressDialog.dismiss();
            return;
        }
        // user_photos must be among the token's granted permissions, otherwise no request is sent.
        if (!hasPhotoPermission()) {
            Toast.makeText(FbMovieMakerActivity.this, "permission not authorized", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }

        final GraphRequest.Callback callback = new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                try {
                    Type type = new TypeToken<PostResponse>() {
                    }.getType();
                    PostResponse postResponse = new Gson().fromJson(response.getJSONObject().toString(), type);
                    int cnt = postResponse.data.size();
                    ItemList list = new ItemList();
                    list.items = new ArrayList<>();
                    // pendingItems is emptied on every response, so a repeated load replaces the
                    // previous items rather than appending to them.
                    if (AppState.pendingItems.size() > 0) {
                        AppState.pendingItems.clear();
                    }
                    for (int i = 0; i < cnt; i++) {
                        Date date = null;
                        try {
                            // The pattern reads timestamps with a numeric zone offset, such as
                            // "2015-03-01T10:20:30+0000". When parsing fails, the exception is
                            // printed and date stays null.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                            date = df.parse(postResponse.data.get(i).createdTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Type "all" skips the date filter. Any other type keeps items whose
                        // epoch-millisecond time is within [startDate, endDate], bounds included:
                        // with start 1000 and end 2000, a time of 2000 is kept and 2001 is
                        // dropped.
                        if (AppState.type.equals("all")) {
                            MediaItem item = new MediaItem();
                            item.thumbPath = postResponse.data.get(i).picture;
                            item.createdTime = postResponse.data.get(i).createdTime;
                            item.path = postResponse.data.get(i).source;
                            // photoCount holds the size of the nested photos list when one is
                            // present. It is the sort key below.
                            if (postResponse.data.get(i).photos != null)
                                item.photoCount = postResponse.data.get(i).photos.data.size();
                            list.items.add(item);
                        } else if (date.getTime() >= AppState.startDate && date.getTime() <= AppState.endDate) {
                            MediaItem item = new MediaItem();
                            item.thumbPath = postResponse.data.get(i).picture;
                            item.createdTime = postResponse.data.get(i).createdTime;
                            item.path = postResponse.data.get(i).source;
                            if (postResponse.data.get(i).photos != null)
                                item.photoCount = postResponse.data.get(i).photos.data.size();
                            list.items.add(item);
                        }
                    }

                    int displayCnt = list.items.size();
                    if (displayCnt > 0) {
                        // Sorts ascending by photoCount, so items with fewer nested photos come
                        // first.
                        Collections.sort(list.items, new Comparator<MediaItem>() {

                            // Boxes both counts as Integer and compares them; compare delegates
                            // here.
                            public int compareItems(MediaItem item1, MediaItem item2) {
                                Integer count1 = item1.getPhotoCount();
                                Integer count2 = item2.getPhotoCount();
                                return count1.compareTo(count2);
                            }

                            public int compare(MediaItem lhs, MediaItem rhs) {
                                return compareItems(lhs, rhs);
                            }
                        });
                        // At most 51 items are shown; the first 16 are preselected in order
                        int count = 0;
                        // count runs one ahead of i. With 60 items, indices 0 to 50 are added, and
                        // the loop breaks when i is 51 and count reaches 52.
                        for (int i = 0; i < displayCnt; i++) {
                            count++;
                            if (count > 51) break;
                            PendingItem pendingItem = new PendingItem();
                            pendingItem.key = list.items.get(i).path;
                            pendingItem.value = list.items.get(i).thumbPath;
                            // Indices 0 to 15 get selection numbers 1 to 16 and the rest get -1,
                            // so the stored selected count is at most 16.
                            if (i <= 15) {
                                pendingItem.index = i + 1;
                            } else {
                                pendingItem.index = -1;
                            }
                            AppState.pendingItems.add(pendingItem);
                        }
                        // With 10 items the stored count is 10; with 51 items it is 16.
                        PreferenceManager.setSelectedCount(Math.min(16, AppState.pendingItems.size()));
                        // A new adapter is created and attached on each successful load.
                        adapter = new ImageSelectAdapter(context, imageLoader);
                        recyclerView.setAdapter(adapter);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        // With no matching items, the screen stays open with an empty grid after
                        // the dialog closes.
                        Toast.makeText(context, "No images", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception exception) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A failed or unparseable response closes the screen.
                    finish();
                }
            }
        };

        Bundle parameters = new Bundle();
        parameters.putString("fields", photoFields);
        // The photos come from the uploaded-photos edge of the current user, with the fields
        // joined above.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/photos/uploaded", parameters, HttpMethod.GET, callback);
        request.executeAsync();
    }

    private void openImageSelection() {
        // This dialog is local and is dismissed on every path before leaving or showing the toast.
        ProgressDialog dialog = new ProgressDialog(context, R.style.AppDialog);
        dialog.setMessage("Preparing...");
        dialog.setCancelable(false);
        dialog.show();
        MediaDbHelper helper = null;
        // When opening succeeds, control skips the catch and continues in the second try below.
        try {
            helper = new MediaDbHelper(getApplicationContext());
            helper.openDatabase();
        } catch (IOException e) {
            // When the database fails to open, helper is still null, so the frames are kept in
            // memory only.
            e.printStackTrace();
            if (AppState.selectedImages.size() > 0) {
                AppState.selectedImages.clear();
            }
            int chosenSize = AppState.pendingItems.size();
            for (int i = 0; i < chosenSize; i++) {
                int frmIdx = AppState.pendingItems.get(i).index;
                // Only selected items (index >= 0) become frames.
                if (frmIdx >= 0) {
                    FrameInfo frameInfo = new FrameInfo();
                    // Each frame takes the next value of a persisted counter. With a counter of 7,
                    // frames get ids 7 and 8, and the counter is left at 9.
                    frameInfo.frameId = PreferenceManager.getFrameCounter();
                    PreferenceManager.setFrameCounter(frameInfo.frameId + 1);
                    frameInfo.position = -1;
                    // value holds the thumbnail URL taken from the photo's picture field, so each
                    // frame points at the thumbnail and not at the full-size source.
                    frameInfo.path = AppState.pendingItems.get(i).value.toString();
                    frameInfo.index = -1;
                    // Frames are marked remote and not local, since their paths are URLs.
                    frameInfo.remote = true;
                    // number carries the selection number (1 to 16) set when the photos loaded.
                    frameInfo.number = frmIdx;
                    frameInfo.localFile = false;
                    if (helper != null) helper.insertFrame(frameInfo);
                    AppState.selectedImages.add(frameInfo);
                }
            }
            if (AppState.selectedImages.size() > 0) {
                if (AppState.pendingItems.size() > 0) AppState.pendingItems.clear();
                dialog.dismiss();
                Intent intent = new Intent(this, SelectImageActivity.class);
                intent.putExtra("instaidx", 1);
                // NEW_TASK together with CLEAR_TASK starts the next screen in a fresh task and
                // drops this screen and earlier ones from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                // Returning here keeps the second build pass below from running.
                return;
            } else {
                dialog.dismiss();
                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
            }
        }

        // This pass runs only after the database opened; every selected item is inserted as a
        // frame and added to selectedImages.
        try {
            // Rebuilds selectedImages from the current pending items. It is emptied first so that a
            // second tap does not duplicate frames.
            if (AppState.selectedImages.size() > 0) {
                AppState.selectedImages.clear();
            }
            int chosenSize = AppState.pendingItems.size();
            for (int i = 0; i < chosenSize; i++) {
                int frmIdx = AppState.pendingItems.get(i).index;
                if (frmIdx >= 0) {
                    FrameInfo frameInfo = new FrameInfo();
                    frameInfo.frameId = PreferenceManager.getFrameCounter();
                    PreferenceManager.setFrameCounter(frameInfo.frameId + 1);
                    frameInfo.position = -1;
                    frameInfo.path = AppState.pendingItems.get(i).value.toString();
                    frameInfo.index = -1;
                    frameInfo.remote = true;
                    frameInfo.number = frmIdx;
                    frameInfo.localFile = false;
                    helper.insertFrame(frameInfo);
                    AppState.selectedImages.add(frameInfo);
                }
            }
        } catch (ArrayIndexOutOfBoundsException exception) {

        }
        // The database is closed before navigation or the toast.
        if (helper != null) helper.close();


        // Leaves only when at least one item was selected; otherwise the screen stays open with a
        // toast.
        if (AppState.selectedImages.size() > 0) {
            if (AppState.pendingItems.size() > 0) AppState.pendingItems.clear();
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            Intent intent = new Intent(this, SelectImageActivity.class);
            intent.putExtra("instaidx", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs once in onCreate, before the first load, so the adapter always gets an initialized
     * loader.
     */
    private void initImageLoader() {
        // Images fade in over 400 ms. RGB_565 halves the memory per pixel compared with
        // ARGB_8888.
        FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(400);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(displayer)
                .build();
        // The weak-reference memory cache lets the garbage collector reclaim cached bitmaps under
        // memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private boolean hasPhotoPermission() {
        AccessToken access = AccessToken.getCurrentAccessToken();
        return access != null && access.getPermissions().contains("user_photos");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen awake while this activity runs; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // sdate and edate must be present as decimal strings of epoch milliseconds; a missing or
        // non-numeric extra makes parseLong throw.
        AppState.startDate = Long.parseLong(getIntent().getStringExtra("sdate"));
        AppState.endDate = Long.parseLong(getIntent().getStringExtra("edate"));
        AppState.type = getIntent().getStringExtra("type");

        // The SDK is initialized before the callback manager and LoginManager are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_reveal_list);

        context = this;

        initImageLoader();

        revealBackground = (RevealBackgroundView) findViewById(R.id.revealBackgroundView);
        // The reveal background is hidden, so the list appears without it.
        revealBackground.setVisibility(View.GONE);

        titleView = (CustomTextView) findViewById(R.id.toolbar_title_center);
        titleView.setText("Facebook Photos");

        backButton = (ImageButton) findViewById(R.id.backBtn);
        backButton.setOnClickListener(backClickListener);

        doneButton = (ImageButton) findViewById(R.id.doneBtn);
        doneButton.setOnClickListener(doneClickListener);

        setupRecyclerView();


        // A successful login loads the photos; cancel or error closes the screen.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                loadPhotos();
            }

            @Override
            public void onError(FacebookException error) {
                finish();
            }
        });
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            try {
                // Read permissions include user_photos, which hasPhotoPermission checks before any
                // photo request.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_photos", "email"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loadPhotos();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the keep-screen-on flag set in onCreate.
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
