// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package unnamed;

import android.net.Uri;

/**
 * Stand-in for com.facebook.share.model.ShareVideo (see FacebookSdk): the local video to share.
 */
public class VideoContent {

    private final Uri localUrl;

    private VideoContent(Uri localUrl) {
        this.localUrl = localUrl;
    }

    public Uri getLocalUrl() {
        return localUrl;
    }

    public static class Builder {
        private Uri videoUri;

        public Builder setVideoUri(Uri videoUri) {
            this.videoUri = videoUri;
            return this;
        }

        public VideoContent build() {
            return new VideoContent(videoUri);
        }
    }
}
