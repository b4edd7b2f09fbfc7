package com.zallalix.moviemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import com.zallalix.moviemaker.tovideo.imagealbumselection.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import unnamed.ContentServer;

/**
 * Starts the program under Robolectric (not part of the normal test run: the name does not end in Test).
 *
 *   mvn -q test -Dtest=LaunchApp [-Dactivity=CLASS] [-Dseconds=5] [-Dshot=shot.png] [-Dphotos=DIR] [-Dvideos=DIR]
 *
 * Starts the stand-in content server (stubs/unnamed/ContentServer, online themes and songs), registers the media store (with the image files of DIR in it, if given, and the videos of the other DIR
 * copied into the app folder as if the app had saved them), launches the activity, runs the main looper for the given seconds, prints logcat and the view tree,
 * and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Logcat goes to standard output alongside the view tree.
        ShadowLog.stream = System.out;
        String name = System.getProperty("activity", MainActivity.class.getName());
        HttpServer content = ContentServer.start();
        MediaStoreProvider.register();
        // listFiles returns null for a missing directory (the default), so both loops fall back to
        // an empty array.
        File[] photos = new File(System.getProperty("photos", "/nonexistent")).listFiles();
        for (File photo : photos == null ? new File[0] : photos) {
            android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
            // Reads only the size. Files that do not decode leave outWidth non-positive and are
            // skipped.
            o.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(photo.getPath(), o);
            if (o.outWidth > 0) {
                MediaStoreProvider.addImage(RuntimeEnvironment.getApplication(), photo, o.outWidth, o.outHeight);
            }
        }
        File[] videos = new File(System.getProperty("videos", "/nonexistent")).listFiles();
        File appDir = new File(android.os.Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_folder));
        for (File video : videos == null ? new File[0] : videos) {
            // The folder is created only when there are videos to copy.
            appDir.mkdirs();
            File saved = new File(appDir, video.getName());
            // Files.copy without REPLACE_EXISTING throws if the app folder already holds a file of
            // that name.
            java.nio.file.Files.copy(video.toPath(), saved.toPath());
            MediaStoreProvider.addVideo(RuntimeEnvironment.getApplication(), saved);
        }
        // Throws ClassCastException unless the named class is an Activity.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // the main looper's clock moves with real time, so work on background threads (image loading) lands
        for (long ms = 0; ms < Long.getLong("seconds", 5) * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        System.out.println("Launched " + name + ", title: " + activity.getTitle());
        dump(activity.getWindow().getDecorView(), "");
        File shot = screenshot(activity, new File(System.getProperty("shot", "shot.png")));
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        // stop(0) closes the server without waiting for open exchanges.
        content.stop(0);
    }

    /** Draws the activity's whole window into a PNG. */
    static File screenshot(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    private static void dump(View v, String indent) {
        // Resource names are looked up only for views with an id; NO_ID has no entry name.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
