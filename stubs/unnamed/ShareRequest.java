// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package unnamed;

/**
 * Stand-in for com.facebook.share.model.ShareVideoContent (see FacebookSdk): a video post with its
 * message, as FacebookShareActivity builds it.
 */
public class ShareRequest {

    private final String message;
    private final VideoContent video;

    private ShareRequest(String message, VideoContent video) {
        this.message = message;
        this.video = video;
    }

    public String getMessage() {
        return message;
    }

    public VideoContent getVideo() {
        return video;
    }

    public static class Builder {
        private String message;
        private VideoContent video;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setVideo(VideoContent video) {
            this.video = video;
            return this;
        }

        public ShareRequest build() {
            return new ShareRequest(message, video);
        }
    }
}
