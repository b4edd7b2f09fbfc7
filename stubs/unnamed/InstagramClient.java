// Stand-in for the app's Instagram OAuth client (Instagram's legacy API is shut down): a local folder is the account. See the class comment.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the app's Instagram OAuth client (Instagram's legacy sign-in and media API are shut
 * down). InstagramAuth (SettingsActivity) and InstagramLoader (InstaMovieMakerActivity) are the same
 * client under the names and listener methods their callers use.
 *
 * Authorising succeeds for a local account: a token is made and kept in the app's preferences
 * (file "instagram_standin"), so hasAccessToken() holds on later runs. The account's media are the
 * image files of a local folder, given by the setting System.getProperty("moviemaker.instagram.dir")
 * (default &lt;external storage&gt;/moviemaker/instagram); the user name is that folder's name.
 * Loading lists the images newest first (by file time): mediaUrls are the images' file:// URLs, and
 * thumbnailUrls, parallel to mediaUrls, the URLs of their thumbnails (the ones the grids show); a
 * local image is its own thumbnail. With the date filter
 * on (last constructor argument), only images whose file time lies in [startDate, endDate] (ms) are
 * listed. The total count is the number of images in the folder. A missing folder fails the
 * sign-in. Listeners are answered on the main thread once the caller has returned.
 */
public class InstagramClient {

    public interface AuthListener {
        void onAuthSuccess();

        void onAuthFailure(String error);
    }

    public final ArrayList<String> mediaUrls = new ArrayList<>();
    public final ArrayList<String> thumbnailUrls = new ArrayList<>();

    private final SharedPreferences preferences;
    private final long startDate;
    private final long endDate;
    private final boolean filterByDate;
    private AuthListener listener;
    private String userName;
    private int totalCount;

    /**
     * The client id, secret and redirect URL are placeholders, and the first flag (true only from
     * SettingsActivity) has no use the callers show: the stand-in needs none of them.
     */
    public InstagramClient(Context context, String clientId, String clientSecret, String callbackUrl,
                           boolean flag, long startDate, long endDate, boolean filterByDate) {
        this.preferences = context.getSharedPreferences("instagram_standin", Context.MODE_PRIVATE);
        this.startDate = startDate;
        this.endDate = endDate;
        this.filterByDate = filterByDate;
    }

    public void setAuthListener(AuthListener listener) {
        this.listener = listener;
    }

    public boolean hasAccessToken() {
        return getToken() != null;
    }

    public String getToken() {
        return preferences.getString("access_token", null);
    }

    /** Signs in to the local account, then loads its media. */
    public void authorize() {
        preferences.edit().putString("access_token", UUID.randomUUID().toString()).apply();
        loadPhotos();
    }

    public void loadPhotos() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File folder = new File(System.getProperty("moviemaker.instagram.dir",
                        new File(Environment.getExternalStorageDirectory(), "moviemaker/instagram").getPath()));
                File[] files = folder.listFiles();
                if (files == null) {
                    listener.onAuthFailure("No Instagram folder " + folder);
                    return;
                }
                List<File> images = new ArrayList<>();
                for (File file : files) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    if (file.isFile() && type != null && type.startsWith("image/")) {
                        images.add(file);
                    }
                }
                Collections.sort(images, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        int byTime = Long.compare(b.lastModified(), a.lastModified());
                        return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
                    }
                });
                mediaUrls.clear();
                thumbnailUrls.clear();
                for (File image : images) {
                    if (!filterByDate || (image.lastModified() >= startDate && image.lastModified() <= endDate)) {
                        mediaUrls.add("file://" + image.getAbsolutePath());
                        thumbnailUrls.add("file://" + image.getAbsolutePath());
                    }
                }
                userName = folder.getName();
                totalCount = images.size();
                listener.onAuthSuccess();
            }
        });
    }

    public String getUserName() {
        return userName;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
