package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State shared between the screens of one session, plus small display and network helpers.
 */
public class AppState {

    /** The frames that become the video, in pick order. */
    public static ArrayList<FrameInfo> selectedImages = new ArrayList<FrameInfo>();
    /** One edit state per entry of selectedImages, by index. */
    public static ArrayList<EditorSnapshot> editStates = new ArrayList<EditorSnapshot>();

    /** Gallery buckets. */
    public static ArrayList<VideoFolder> galleryAlbums = new ArrayList<VideoFolder>();
    /** Facebook albums. */
    public static ArrayList<AlbumInfo> fbAlbums = new ArrayList<AlbumInfo>();
    /** Remote photos (Instagram and Facebook "ideas"). */
    public static ArrayList<PendingItem> pendingItems = new ArrayList<PendingItem>();
    /** Files downloaded from Dropbox. */
    public static ArrayList<DownloadEntry> dropboxImages = new ArrayList<DownloadEntry>();

    /** Dropbox paths picked, and the pick order of each (same index). */
    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Must stay the same length as selectedPaths; entries pair by index.
     */
    public static ArrayList<SelectedPhoto> selectedPhotos = new ArrayList<SelectedPhoto>();

    /** Lists that are only cleared. */
    public static ArrayList<Object> imageList = new ArrayList<Object>();
    public static ArrayList<Object> pendingFolders = new ArrayList<Object>();
    public static ArrayList<Object> imagePaths = new ArrayList<Object>();
    public static ArrayList<Object> albumNames = new ArrayList<Object>();
    public static ArrayList<Object> albumImages = new ArrayList<Object>();
    public static ArrayList<Object> frameImages = new ArrayList<Object>();

    /** Ad slot positions in a list. */
    public static ArrayList<Integer> itemPositions = new ArrayList<Integer>();
    /** Theme download progress steps. */
    public static ArrayList<Integer> progressValues = new ArrayList<Integer>();

    /** Number of photos picked, shown as "Photos (N)". */
    public static int selectedCount;

    public static int currentPosition;
    public static int mode;
    public static Object extraData;
    public static boolean enabled = true;

    /** "all", or a date-ranged movie between startDate and endDate (ms). */
    public static String type;
    public static long startDate;
    public static long endDate;

    public static String selectedThemePath;
    public static String selectedThemeTitle;
    /**
     * -1 means no theme chosen.
     */
    public static int selectedThemeIndex = -1;

    /**
     * Empties galleryAlbums before the gallery is loaded again, and returns the pick number of each
     * picked photo by uri, so the reloaded albums keep the picks.
     */
    public static HashMap<Uri, Integer> clearGalleryAlbums() {
        HashMap<Uri, Integer> picks = new HashMap<Uri, Integer>();
        for (VideoFolder folder : galleryAlbums) {
            for (VideoItem item : folder.videos) {
                // Any negative value means not picked. 0 and above is the pick number.
                if (item.selected >= 0) {
                    // Keyed by uri, so when two items share a uri the later one's number wins.
                    picks.put(item.uri, item.selected);
                }
            }
        }
        // Cleared only after the picks are copied out; clearing first would lose them.
        galleryAlbums.clear();
        return picks;
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics, not an activity's. E.g. 16 dp at density 2.0 gives 32
        // px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // This is the width in the current orientation, so it swaps with the height on rotation.
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** Centre of the screen, where a reveal starts when no view gave a location. */
    public static int getStartX() {
        // Integer division: a 1080 px wide screen gives 540.
        return getScreenWidth() / 2;
    }

    public static int getStartY() {
        return getScreenHeight() / 2;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as offline. Needs the ACCESS_NETWORK_STATE
        // permission.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
