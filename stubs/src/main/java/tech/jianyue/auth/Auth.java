package tech.jianyue.auth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the tech.jianyue Auth library (not served; sign-in and share through WeChat, QQ and Weibo
 * are outside services): build answers the callback, on the main thread, with onFailed "not available
 * here", never with a success.
 */
public final class Auth {

    private Auth() {
    }

    public static Builder withWX(Activity activity) {
        return new Builder(141);
    }

    public static Builder withWB(Activity activity) {
        return new Builder(142);
    }

    public static Builder withQQ(Activity activity) {
        return new Builder(143);
    }

    /** The request of one platform; its share content goes nowhere. */
    public static final class Builder {

        private final int with;
        private int action;

        Builder(int with) {
            this.with = with;
        }

        public Builder setAction(int action) {
            this.action = action;
            return this;
        }

        public Builder shareToSession() {
            return this;
        }

        public Builder shareToTimeline() {
            return this;
        }

        public Builder shareLinkTitle(String title) {
            return this;
        }

        public Builder shareLinkDescription(String description) {
            return this;
        }

        public Builder shareLinkImage(Bitmap image) {
            return this;
        }

        public Builder shareLinkUrl(String url) {
            return this;
        }

        public Builder shareLinkText(String text) {
            return this;
        }

        public Builder shareProgramTitle(String title) {
            return this;
        }

        public Builder shareProgramDescription(String description) {
            return this;
        }

        public Builder shareProgramName(String name) {
            return this;
        }

        public void build(final AuthCallback callback) {
            callback.with = with;
            callback.action = action;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed("-1", "not available here");
                }
            });
        }
    }
}
