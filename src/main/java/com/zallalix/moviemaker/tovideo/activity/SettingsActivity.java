/*
 * Shows a settings screen that stores a background color, a video aspect ratio and the account
 * names for Facebook, Instagram and Dropbox through PreferenceManager. onCreate keeps the screen
 * on and builds the views in initViews, then checks the radio buttons that match the stored
 * values; checking a button fires the listener attached in initViews, which writes the same value
 * back. Each account row has its own click listener. Facebook switches between sign-in and
 * sign-out depending on whether a name is stored, and Instagram runs a dialog whose callback
 * stores the token and user name. Dropbox starts an OAuth2 flow outside the app that onResume
 * completes, so the static dropboxApi and the awaitingDropboxAuth flag link the click listener,
 * onResume and AccountNameTask.
 */
package com.zallalix.moviemaker.tovideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zallalix.moviemaker.images.tovideo.slider.ImagePagerActivity;
import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.InstagramAuth;

public class SettingsActivity
        extends Activity
{

    /**
     * Shared by the Dropbox click listener, onResume and AccountNameTask. Being static, it keeps
     * the session built before leaving for authorization, so onResume can read it on return.
     */
    static DropboxAPI<AndroidAuthSession> dropboxApi;

    /**
     * Access type given to the AndroidAuthSession built in the Dropbox click listener.
     */
    private static final Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
    /**
     * Redirect address handed to InstagramAuth at each Instagram sign-in.
     */
    public static String callbackUrl = "http://yourcallback.com/";

    Context activityContext;

    RadioButton blackRadio;
    RadioButton whiteRadio;
    RadioGroup colorGroup;

    RadioButton squareRadio;
    RadioButton portraitRadio;
    RadioButton landscapeRadio;
    RadioGroup ratioGroup;

    ImageButton extraButton;
    ImageButton backButton;
    CustomTextView titleText;
    TextView facebookNameText;
    TextView dropboxNameText;
    TextView instagramNameText;
    LinearLayout facebookLayout;
    LinearLayout instagramLayout;
    LinearLayout dropboxLayout;
    private InstagramAuth instagramAuth;

    Toolbar toolbar;

    CallbackManager callbackManager;
    AccessToken accessToken = null;
    ProfileTracker profileTracker = null;
    /**
     * Set when the Dropbox flow starts and cleared on the next onResume whether or not
     * authentication succeeded, so only the first resume after a tap tries to finish the session.
     */
    boolean awaitingDropboxAuth = false;
    boolean profileFetchPending = false;
    private boolean dropboxLoggedIn;

    /**
     * Joins to "id,name" and is sent with the Graph me-request, so the response carries the "name"
     * field that fetchFacebookName reads.
     */
    private static final String USER_FIELDS = TextUtils.join(",", new String[]{"id", "name"});

    /**
     * Looks up the views of activity_settings and attaches their listeners. It must run before
     * onCreate checks the radio buttons, because that checking relies on these listeners to store
     * the restored values.
     */
    private void initViews() {

        titleText = (CustomTextView) findViewById(R.id.tabact_text_title);
        titleText.setText("" + this.getResources().getString(R.string.settings));

        backButton = (ImageButton) findViewById(R.id.act_btn_back);
        backButton.setOnClickListener(backClickListener);

        extraButton = (ImageButton) findViewById(R.id.internalimage_btn_extra);
        extraButton.setOnClickListener(gallerySelectListener);

        facebookLayout = (LinearLayout) findViewById(R.id.settings_layout_facebook);
        facebookLayout.setOnClickListener(facebookClickListener);
        facebookNameText = (CustomTextView) findViewById(R.id.settings_text_facebook_name);
        facebookNameText.setText("" + PreferenceManager.getFacebookName());


        instagramLayout = (LinearLayout) findViewById(R.id.settings_layout_instagram);
        instagramLayout.setOnClickListener(instagramClickListener);
        instagramNameText = (CustomTextView) findViewById(R.id.settings_text_insta_count);
        instagramNameText.setText("" + PreferenceManager.getInstagramUserName());


        dropboxLayout = (LinearLayout) findViewById(R.id.settings_layout_dropbox);
        dropboxLayout.setOnClickListener(dropboxClickListener);
        dropboxNameText = (CustomTextView) findViewById(R.id.settings_text_dropbox_name);
        dropboxNameText.setText("" + PreferenceManager.getDropboxName());

        blackRadio = (RadioButton) findViewById(R.id.radio_black);
        whiteRadio = (RadioButton) findViewById(R.id.radio_white);
        colorGroup = (RadioGroup) findViewById(R.id.radio_group_color);
        // Stores the chosen background color as an ARGB int. Any other id leaves the stored color
        // unchanged.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.radio_black:
                        PreferenceManager.setColor(Color.BLACK);
                        break;
                    case R.id.radio_white:
                        PreferenceManager.setColor(Color.WHITE);
                        break;
                }
            }
        });

        squareRadio = (RadioButton) findViewById(R.id.radio_square);
        portraitRadio = (RadioButton) findViewById(R.id.radio_portrait);
        landscapeRadio = (RadioButton) findViewById(R.id.radio_landscape);
        ratioGroup = (RadioGroup) findViewById(R.id.radio_group_aspect_ratio);
        // Stores the ratio as one of the strings "square", "portrait" or "landscape", the same
        // strings onCreate compares against to restore the selection.
        ratioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.radio_square:
                        PreferenceManager.setAspectRatio("square");
                        break;
                    case  R.id.radio_portrait:
                        PreferenceManager.setAspectRatio("portrait");
                        break;
                    case R.id.radio_landscape:
                        PreferenceManager.setAspectRatio("landscape");
                        break;
                }
            }
        });

    }

    /**
     * Reads the token and user name from the instagramAuth created in the Instagram click
     * listener, so it depends on that listener having run. A failed sign-in closes the whole
     * settings screen rather than just the dialog.
     */
    InstagramAuth.AuthListener instagramCallback = new InstagramAuth.AuthListener() {
        @Override
        public void onSuccess() {
            PreferenceManager.setInstagramToken(instagramAuth.getToken());
            PreferenceManager.setInstagramUserName(instagramAuth.getUserName());
            instagramNameText.setText("" + PreferenceManager.getInstagramUserName());
        }

        @Override
        public void onFailure(String s) {
            finish();
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * Opens the image pager only when AppState reports a network connection; otherwise only a
     * toast is shown.
     */
    View.OnClickListener gallerySelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(AppState.isNetworkAvailable(SettingsActivity.this))
            {
                Intent in=new Intent(SettingsActivity.this,ImagePagerActivity.class);
                startActivity(in);
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
            }

        }
    };

    View.OnClickListener dropboxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tap first signs out: the stored flag, token and name are cleared and the row is
            // blanked before a new session is built.
            PreferenceManager.setDropboxLoggedIn(false);
            PreferenceManager.setDropboxToken("");
            PreferenceManager.setDropboxName("");
            dropboxNameText.setText("" + PreferenceManager.getDropboxName());

            // Raised before the app is left, so onResume knows it has to complete this session on
            // return.
            awaitingDropboxAuth = true;
            AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY","YOUR_DROPBOX_APP_SECRET");
            AndroidAuthSession session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
            // Each tap replaces the static API object with one built around the new session, and
            // onResume checks that newest session.
            dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
            if (!dropboxLoggedIn) {
                if (PreferenceManager.isDropboxLoggedIn()) {
                    session.setOAuth2AccessToken(PreferenceManager.getDropboxToken());
                } else {
                    // Opens the Dropbox sign-in outside this activity. The result is picked up in
                    // onResume, not in onActivityResult.
                    dropboxApi.getSession().startOAuth2Authentication(SettingsActivity.this);
                }
            }
        }
    };

    /**
     * Fetches the Dropbox display name off the main thread, then stores it and shows it in the
     * Dropbox row on the main thread. On a DropboxException the name stays the empty string it
     * started as, so an empty name is stored and shown.
     */
    class AccountNameTask
            extends AsyncTask<Void, Void, Boolean> {
        String accountName = "";
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                accountName = dropboxApi.accountInfo().displayName.toString();
            } catch (DropboxException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean avoid) {
            super.onPostExecute(avoid);
            PreferenceManager.setDropboxName(accountName);
            dropboxNameText.setText("" + PreferenceManager.getDropboxName());
        }
    }

    View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try
            {
                // An empty stored name means signed out, so a tap signs in; any other stored name
                // makes the tap sign out. Any exception, including one from a null name, is only
                // printed, and the row stays as it was.
                if(PreferenceManager.getFacebookName().equals(""))
                {
                    loginFacebook();
                }else
                {
                    logoutFacebook();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener instagramClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears the stored token before each attempt. A new InstagramAuth is then wired to
            // instagramCallback and its dialog shown; only the callback updates the name row.
            PreferenceManager.setInstagramToken("");
            instagramAuth = new InstagramAuth(SettingsActivity.this, "YOUR_INSTAGRAM_CLIENT_ID", "YOUR_INSTAGRAM_CLIENT_SECRET", callbackUrl, true, 0L, 0L, false);
            instagramAuth.setAuthListener(instagramCallback);
            instagramAuth.authorize();
            instagramAuth.showDialog();
        }
    };

    /**
     * Creates a fresh CallbackManager on each sign-in so that onActivityResult can forward the
     * login result to it. Without a current token the SDK login screen opens: success leads to
     * fetchFacebookName, while cancel or error closes the settings screen. If a token already
     * exists, the name is fetched at once.
     */
    private void loginFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                finish();
            }
            @Override
            public void onSuccess(LoginResult loginResult) {
                fetchFacebookName();
            }
            @Override
            public void onError(FacebookException error) {
                finish();
            }
        });

        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","user_photos","public_profile", "email"));
        } else {
            fetchFacebookName();
        }
    }

    /**
     * Sends an asynchronous Graph me-request that asks only for USER_FIELDS; its callback stores
     * the returned name and shows it. Without a current token, nothing is sent.
     */
    private void fetchFacebookName() {
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // A failed request gives no object; the row then stays signed out.
                    if (object == null) {
                        return;
                    }
                    try {
                        PreferenceManager.setFacebookName(object.getString("name"));
                        facebookNameText.setText("" + object.getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("fields", USER_FIELDS);
            request.setParameters(bundle);
            GraphRequest.executeBatchAsync(request);
        }
    }

    private void logoutFacebook() {
        // The stored name is cleared even without a current token (a sign-in of an earlier run),
        // so the row can sign in again.
        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferenceManager.setFacebookName("");
        facebookNameText.setText("");
    }

    /**
     * Forwards every result to the CallbackManager so that the Facebook login callback registered
     * in loginFacebook can fire.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

    // When pressing back button finishing this Activity.
    @Override
    public void onBackPressed() {
        // Drops the keep-screen-on flag that onCreate added before the activity is finished.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onBackPressed();
    }

    // When entering this Activity, make sure that screen is ON.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_settings);
        activityContext = SettingsActivity.this;
        toolbar = (Toolbar) findViewById(R.id.tab_toolbar);
        initViews();
        // Any stored color other than black selects white, and the listener then stores
        // Color.WHITE. For example, a stored gray becomes white after one visit to this screen.
        if (PreferenceManager.getColor() == Color.BLACK) {
            blackRadio.setChecked(true);
        } else {
            whiteRadio.setChecked(true);
        }
        // Any stored ratio other than "square" or "portrait" selects landscape, which the listener
        // then stores as "landscape".
        if (PreferenceManager.getAspectRatio().equals("square")) {
            squareRadio.setChecked(true);
        } else if (PreferenceManager.getAspectRatio().equals("portrait")) {
            portraitRadio.setChecked(true);
        } else {
            landscapeRadio.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Completes the Dropbox OAuth2 flow on the first resume after it started. On success the
        // session is finished, the token and the logged-in flag are saved, and the account name is
        // fetched in the background.
        if (awaitingDropboxAuth) {
            if (dropboxApi.getSession().authenticationSuccessful()) {
                try {
                    dropboxApi.getSession().finishAuthentication();
                    PreferenceManager.setDropboxToken(dropboxApi.getSession().getOAuth2AccessToken());
                    PreferenceManager.setDropboxLoggedIn(true);
                    new AccountNameTask().execute();
                } catch (IllegalStateException e) {
                    Toast.makeText(this, "Authentication Error", Toast.LENGTH_SHORT).show();
                }
            }
            // Cleared in every case so that later resumes, such as returning from other screens,
            // do not re-check an old session.
            awaitingDropboxAuth = false;
        }
    }
}
