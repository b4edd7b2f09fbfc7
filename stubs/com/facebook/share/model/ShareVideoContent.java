// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook.share.model;

/**
 * Stand-in for com.facebook.share.model.ShareVideoContent (see com.facebook.FacebookSdk): a video post
 * with its message, as FacebookShareActivity builds it. The SDK's builder has no setMessage (there
 * the message is set on a ShareApi instance); the stand-in takes it where the caller passes it.
 */
public class ShareVideoContent {

    private final String message;
    private final ShareVideo video;

    private ShareVideoContent(String message, ShareVideo video) {
        this.message = message;
        this.video = video;
    }

    public String getMessage() {
        return message;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public static class Builder {
        private String message;
        private ShareVideo video;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(message, video);
        }
    }
}
