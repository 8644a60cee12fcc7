/*
 * Carries the Fresco-side loader settings: user agent, an https flag, the default
 * DisplayImageOptions and the monitoring callback, along with the application Context. Builder
 * collects these, and build fills a missing default options object with
 * DisplayImageOptions.createSimple before the constructor copies the fields. The fields are
 * package-private, so code in this package reads them directly without getters.
 */
package android.common.lib.imageloader.fresco;

import android.common.lib.imageloader.core.DisplayImageOptions;
import android.content.Context;

public class CtripImageLoaderConfig {

    /**
     * UserAgent header
     */
    String userAgent;

    /**
     * 强制URI请求为https
     */
    boolean httpsMode = false;
    /**
     * 默认显示配置对象
     */
    final DisplayImageOptions defaultDisplayImageOptions;
    /**
     * 监控回调
     */
    CtripImageLoaderCallback ctripImageLoaderCallback;

    Context context;

    private CtripImageLoaderConfig(Builder builder) {
        defaultDisplayImageOptions = builder.defaultDisplayImageOptions;
        ctripImageLoaderCallback = builder.ctripImageLoaderCallback;
        context = builder.context;
        userAgent = builder.userAgent;
        httpsMode = builder.httpsMode;
    }

    public static class Builder {
        private Context context;

        private String userAgent;
        /**
         * 强制URI请求为https
         */
        private boolean httpsMode = false;

        private DisplayImageOptions defaultDisplayImageOptions;

        /**
         * 监控回调
         */
        private CtripImageLoaderCallback ctripImageLoaderCallback;

        /**
         * Stores the application context rather than the given one, so the config does not keep an
         * Activity or similar short-lived context alive; a null context throws
         * NullPointerException.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Only the default display options get a fallback; userAgent and the callback stay null
         * when unset, and httpsMode stays false.
         */
        private void initEmptyFieldsWithDefaultValues() {

            if (defaultDisplayImageOptions == null) {

                defaultDisplayImageOptions = DisplayImageOptions.createSimple();
            }

        }

        /**
         * Defaults are applied before construction because defaultDisplayImageOptions is final in
         * the config and cannot be filled in afterwards.
         */
        public CtripImageLoaderConfig build() {
            initEmptyFieldsWithDefaultValues();
            return new CtripImageLoaderConfig(this);
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions defaultDisplayImageOptions) {
            this.defaultDisplayImageOptions = defaultDisplayImageOptions;
            return this;
        }

        public Builder httpsMode(boolean httpsMode) {
            this.httpsMode = httpsMode;
            return this;
        }

        public Builder setImageLoaderCallBack(CtripImageLoaderCallback ctripImageLoaderCallback) {
            this.ctripImageLoaderCallback = ctripImageLoaderCallback;
            return this;
        }

        public Builder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

    }

}
