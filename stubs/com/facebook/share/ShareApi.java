// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for com.facebook.share.ShareApi (Facebook SDK 4.x; Facebook's servers can't be reached
 * here, see com.facebook.FacebookSdk). Posting a video copies the video file into the local folder that
 * stands in for Facebook's server: &lt;folder&gt;/me/videos/&lt;video file name&gt;, with the post's
 * message in &lt;folder&gt;/me/videos/&lt;video file name&gt;.txt. The result is delivered on the
 * main thread once the caller has returned; a failed copy is reported through onError.
 */
public class ShareApi {

    public static void share(final ShareVideoContent content, final FacebookCallback<Sharer.Result> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No sign-in or publish_actions permission is checked here, whereas the SDK
                // reports an error without them.
                try {
                    File video = new File(content.getVideo().getLocalUrl().getPath());
                    File videos = new File(FacebookSdk.getGraphDir(), "me/videos");
                    videos.mkdirs();
                    Files.copy(video.toPath(), new File(videos, video.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    String message = content.getMessage() == null ? "" : content.getMessage();
                    Files.write(new File(videos, video.getName() + ".txt").toPath(), message.getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    callback.onError(new FacebookException("Video not posted: " + e));
                    return;
                }
                callback.onSuccess(new Sharer.Result());
            }
        });
    }
}
