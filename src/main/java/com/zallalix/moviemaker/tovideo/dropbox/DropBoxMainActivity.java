package com.zallalix.moviemaker.tovideo.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.DropboxDownloadTask;
import unnamed.DropboxEntryAdapter;
import unnamed.DropboxEntryItem;

/**
 * Browses the linked Dropbox account folder by folder in a 3-column grid (DropboxEntryAdapter).
 * Tapping a folder opens it and tapping an image picks or unpicks it; the up button goes to the
 * parent folder and stays at the root. Done downloads the picks into the temp folder
 * (DropboxDownloadTask), which then calls confirmSelection to return the pick count to the caller.
 * If no account is linked yet, the Dropbox link is made first, as SettingsActivity makes it.
 */
public class DropBoxMainActivity extends Activity {

    /** The folder shown, always ending with "/"; DropboxEntryAdapter sets it when a folder is tapped. */
    public static String currentPath = "/";

    /**
     * Static so that DropboxEntryAdapter can call updateTitle without an instance; it holds the view
     * of the most recently created instance.
     */
    static TextView titleView;

    TextView pathView;
    RecyclerView recyclerView;
    ImageButton backButton, upButton, doneButton;
    DropboxAPI<AndroidAuthSession> dropboxApi;
    boolean awaitingDropboxAuth = false;

    public static void updateTitle() {
        // Call only after an instance's onCreate has set titleView.
        titleView.setText("Photos (" + AppState.selectedCount + ")");
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    View.OnClickListener upClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // "/a/b/" goes to "/a/", and "/a/" to "/"; the root has no parent, so it stays.
            if (!currentPath.equals("/")) {
                String path = currentPath.substring(0, currentPath.length() - 1);
                currentPath = path.substring(0, path.lastIndexOf('/') + 1);
                reloadDirectory();
            }
        }
    };

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // selectedPaths holds the picks from every folder visited.
            if (AppState.selectedPaths.size() > 0) {
                // The task records a download entry for every pick, so entries from an earlier
                // visit are dropped first rather than recorded twice.
                AppState.dropboxImages.clear();
                new DropboxDownloadTask(DropBoxMainActivity.this, dropboxApi).execute();
            } else {
                Toast.makeText(DropBoxMainActivity.this, "Select At Least One Image", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /** Lists currentPath (folders and images) in the background and shows it in the grid. */
    public void reloadDirectory() {
        pathView.setText(currentPath);
        new ListFolderTask().execute(currentPath);
    }

    /** Called by DropboxDownloadTask once the picks are downloaded. */
    public void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra("count", AppState.selectedPaths.size());
        setResult(RESULT_OK, intent);
        finish();
    }

    class ListFolderTask extends AsyncTask<String, Void, ArrayList<DropboxEntryItem>> {
        String error = null;

        @Override
        protected ArrayList<DropboxEntryItem> doInBackground(String... paths) {
            ArrayList<DropboxEntryItem> items = new ArrayList<>();
            try {
                // true asks for the folder's children, which come back in contents.
                DropboxAPI.Entry folder = dropboxApi.metadata(paths[0], 0, null, true, null);
                // Folders get a plain coloured tile with their name; images their own thumbnail.
                Bitmap folderTile = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                folderTile.eraseColor(Color.parseColor("#FFB74D"));
                for (DropboxAPI.Entry entry : folder.contents) {
                    if (entry.isDir) {
                        items.add(new DropboxEntryItem(entry.fileName(), folderTile, entry.path, true));
                    } else if (entry.mimeType != null && entry.mimeType.startsWith("image/")) {
                        items.add(new DropboxEntryItem(entry.fileName(), loadThumbnail(entry.path), entry.path, false));
                    }
                }
            } catch (DropboxException e) {
                // On failure the items gathered so far are still shown, after the message.
                error = e.getMessage();
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<DropboxEntryItem> items) {
            if (error != null) {
                Toast.makeText(DropBoxMainActivity.this, error, Toast.LENGTH_SHORT).show();
            }
            recyclerView.setAdapter(new DropboxEntryAdapter(DropBoxMainActivity.this, items));
        }
    }

    /** Decodes the image at the Dropbox path, halved while it stays at least a grid cell wide. */
    private Bitmap loadThumbnail(String path) throws DropboxException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so each thumbnail fetches the file twice.
        options.inJustDecodeBounds = true;
        decode(path, options);
        int cell = AppState.getScreenWidth() / 3;
        options.inSampleSize = 1;
        // For example, 4000 x 3000 with a 360 px cell gives sample size 8 (500 x 375), because 16
        // would give 250.
        while (options.outWidth / (2 * options.inSampleSize) >= cell && options.outHeight / (2 * options.inSampleSize) >= cell) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    private Bitmap decode(String path, BitmapFactory.Options options) throws DropboxException {
        InputStream stream = dropboxApi.getFileStream(path, null);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_main);

        titleView = (TextView) findViewById(R.id.dropbox_text_title);
        updateTitle();
        pathView = (TextView) findViewById(R.id.dropbox_text_path);
        backButton = (ImageButton) findViewById(R.id.dropbox_btn_back);
        backButton.setOnClickListener(backClickListener);
        upButton = (ImageButton) findViewById(R.id.dropbox_btn_up);
        upButton.setOnClickListener(upClickListener);
        doneButton = (ImageButton) findViewById(R.id.dropbox_btn_done);
        doneButton.setOnClickListener(doneClickListener);
        recyclerView = (RecyclerView) findViewById(R.id.dropbox_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // Every new start of this screen begins at the root.
        currentPath = "/";
        AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX);
        dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
        if (PreferenceManager.isDropboxLoggedIn()) {
            // A stored token is reused, so no new link is needed.
            session.setOAuth2AccessToken(PreferenceManager.getDropboxToken());
            reloadDirectory();
        } else {
            // The link returns here through onResume, which lists the root once it is made.
            awaitingDropboxAuth = true;
            session.startOAuth2Authentication(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag keeps later resumes from finishing the link again once it is done.
        if (awaitingDropboxAuth && dropboxApi.getSession().authenticationSuccessful()) {
            awaitingDropboxAuth = false;
            // The link has to be finished before the access token can be read.
            dropboxApi.getSession().finishAuthentication();
            PreferenceManager.setDropboxToken(dropboxApi.getSession().getOAuth2AccessToken());
            PreferenceManager.setDropboxLoggedIn(true);
            reloadDirectory();
        }
    }
}
