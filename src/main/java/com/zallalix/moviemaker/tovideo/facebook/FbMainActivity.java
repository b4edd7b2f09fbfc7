/*
 * Loads the signed-in Facebook user's albums and the photos of each album into AppState.fbAlbums,
 * opens the album list screen, and hands the total photo count back to whoever launched it.
 * Control runs from onCreate (login if there is no token) to fetchProfile, then loadAlbums, then
 * loadPhotos once per album, then openAlbumList, and finally onActivityResult for request 99,
 * which sets the result and closes. Each album request is sent only from the previous album's
 * callback. The fields albums, albumIndex and progressDialog carry state between these
 * asynchronous callbacks. Every failed step dismisses the dialog and finishes the activity.
 */
package com.zallalix.moviemaker.tovideo.facebook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import com.facebook.AccessToken;
import unnamed.AlbumInfo;
import unnamed.AppState;
import unnamed.BaseActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import unnamed.PhotoItem;
import unnamed.PostResponse;
import unnamed.ProfileResponse;
import com.facebook.ProfileTracker;
import com.google.gson.reflect.TypeToken;

public class FbMainActivity extends BaseActivity {

    /**
     * onCreate swaps in a fresh manager on the login path, and onActivityResult forwards results
     * to whichever one is current so the login callback fires.
     */
    CallbackManager callbackManager = CallbackManager.Factory.create();
    AccessToken accessToken = null;
    ProfileTracker profileTracker = null;

    /**
     * Joined as "id,name" and sent as the fields parameter of the /me request.
     */
    private static final String profileFields = TextUtils.join(",", new String[]{
            "id",
            "name"
    });

    /**
     * Joined as "source,picture,likes,created_time,from"; of these, the photo callback reads only
     * source and picture.
     */
    private static final String photoFields = TextUtils.join(",", new String[]{
            "source",
            "picture",
            "likes",
            "created_time",
            "from"
    });

    /**
     * The parsed /me/albums response. loadPhotos indexes albums.data by albumIndex, so it has to
     * be set before that chain starts.
     */
    ProfileResponse albums;
    /**
     * Position in albums.data of the album being fetched. loadAlbums resets it to 0, and each
     * photo callback moves it forward.
     */
    int albumIndex = 0;
    /**
     * Read from the launching intent's "instaidx" extra (default 0) and passed unchanged to the
     * album list.
     */
    int instaIdx = 0;
    ProgressDialog progressDialog = null;

    // Requests the photos of the current album, then continues with the next one until all are loaded
    private void loadPhotos(final int albumCount) {
        // When the account has no albums, get(0) throws here; the exception reaches the catch in
        // loadAlbums's callback, which closes the screen.
        final String path = albums.data.get(albumIndex).id;
        final GraphRequest.Callback callback = new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                try {
                    // A missing or malformed response body throws inside this try, which dismisses
                    // the dialog and finishes.
                    PostResponse photoData = new Gson().fromJson(response.getJSONObject().toString(), new TypeToken<PostResponse>() {
                    }.getType());
                    AlbumInfo info = new AlbumInfo();
                    info.id = albums.data.get(albumIndex).id;
                    info.name = albums.data.get(albumIndex).name;
                    // onActivityResult later adds up these count fields over all albums to build
                    // the returned total.
                    info.count = 0;
                    info.photos = new ArrayList<>();
                    int photoCount = photoData.data.size();
                    // When the album list already holds albumCount entries, albumIndex jumps to
                    // albumCount. That ends the chain without adding duplicates, for example when a
                    // callback fires again after every album has been loaded.
                    if (AppState.fbAlbums.size() == albumCount) {
                        albumIndex = albumCount;
                    } else {
                        // An album with no photos is still added, with an empty list, so fbAlbums
                        // keeps one entry per album in album order.
                        if (photoCount > 0) {
                            for (int idx = 0; idx < photoCount; idx++) {
                                PhotoItem photo = new PhotoItem();
                                photo.path = photoData.data.get(idx).source;
                                photo.thumbnail = photoData.data.get(idx).picture;
                                // -1 marks the photo as not yet selected.
                                photo.selectionIndex = -1;
                                info.photos.add(photo);
                            }
                        }
                        AppState.fbAlbums.add(info);
                        albumIndex++;
                    }
                    // Requests run one after another. With 3 albums, callbacks handle indices 0, 1
                    // and 2; after the third one albumIndex is 3 and the list opens.
                    if (albumIndex < albumCount) {
                        loadPhotos(albumCount);
                    } else {
                        openAlbumList();
                    }
                } catch (Exception exception) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    finish();
                }
            }
        };
        // Without the user_photos permission no request is sent and no callback runs, so the chain
        // stops here.
        if (hasPhotoPermission()) {
            Bundle parameters = new Bundle();
            parameters.putString("fields", photoFields);
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + path + "/photos", parameters, HttpMethod.GET, callback);
            request.executeAsync();
        }
    }

    private void fetchProfile() {
        // The dialog cannot be cancelled. It stays up until openAlbumList or a failure path
        // dismisses it.
        progressDialog = new ProgressDialog(FbMainActivity.this, R.style.AppDialog);
        progressDialog.setMessage("Requesting...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest profileRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject me, GraphResponse graphResponse) {
                    try {
                        // The name is stored in preferences before album loading begins; a missing
                        // name field throws and closes the screen.
                        PreferenceManager.setFacebookName(me.getString("name"));
                        loadAlbums();
                    } catch (Exception e) {
                        // A failed request gives no object (me is null); the screen closes as on
                        // the other failed requests.
                        e.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        finish();
                    }
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", profileFields);
            profileRequest.setParameters(parameters);
            // Runs the single profile request through the batch API, asynchronously.
            GraphRequest.executeBatchAsync(profileRequest);
        }
    }

    private void loadAlbums() {
        if (!hasPhotoPermission()) {
            Toast.makeText(FbMainActivity.this, "Photo permission not granted", Toast.LENGTH_SHORT).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            finish();
            return;
        }
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/albums", null, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                try {
                    Type type = new TypeToken<ProfileResponse>() {
                    }.getType();
                    albums = new Gson().fromJson(response.getJSONObject().toString(), type);
                    int albumCount = albums.data.size();
                    // The list is emptied so that the size == albumCount check in loadPhotos
                    // counts only albums from this run.
                    if (AppState.fbAlbums.size() > 0) {
                        AppState.fbAlbums.clear();
                    }
                    // The index is reset before the chain starts, because loadPhotos reads the
                    // album at albumIndex.
                    albumIndex = 0;
                    loadPhotos(albumCount);
                } catch (Exception exception) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    finish();
                }
            }
        });
        request.executeAsync();

    }

    private void openAlbumList() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(this, FbAlbumListActivity.class);
        intent.putExtra("instaidx", instaIdx);
        // Request code 99 is the one onActivityResult waits for before returning a result.
        startActivityForResult(intent, 99);
    }

    private boolean hasPhotoPermission() {
        AccessToken access = AccessToken.getCurrentAccessToken();
        // The current token is read on every call, so a permission granted at login is seen right
        // away.
        return access != null && access.getPermissions().contains("user_photos");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook login result reach the callback registered in onCreate;
        // every request code is forwarded, not only 99.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            // The total is the sum of every album's count; counts of 2, 0 and 3 return 5 under the
            // "count" extra.
            int photoCount = 0;
            for (int idx = 0; idx < AppState.fbAlbums.size(); idx++) {
                photoCount = photoCount + AppState.fbAlbums.get(idx).count;
            }
            Intent intent = new Intent();
            intent.putExtra("count", photoCount);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instaIdx = getIntent().getIntExtra("instaidx", 0);

        // When the flag is off, onCreate stops here: no content view is set and nothing is loaded.
        if (!AppState.enabled) {
            return;
        }
        // Albums cached from an earlier run open the list directly and skip login and network
        // loading.
        if (AppState.fbAlbums.size() > 0) {
            openAlbumList();
        } else {
            FacebookSdk.sdkInitialize(getApplicationContext());
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    fetchProfile();
                }

                @Override
                public void onError(FacebookException error) {
                    finish();
                }
            });

            // An existing token skips the login dialog and goes straight to the profile request.
            accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_photos", "public_profile", "email"));
            } else {
                fetchProfile();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Back returns RESULT_OK without a "count" extra.
        setResult(RESULT_OK);
        finish();
    }
}
