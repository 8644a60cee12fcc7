/*
 * Holds per-request display settings: placeholders for loading, empty URI and failure, both cache
 * flags, rounding, bitmap config, scale type, WebP, tap-to-retry, fade duration, resize options,
 * static and circle flags, and the ubtMapData string map. Instances are only made through Builder,
 * and createSimple returns the builder defaults unchanged; cloneFrom seeds a builder from an
 * existing instance so a caller can derive a variant. Each placeholder can be given as a resource
 * id or as a Drawable, and the getters resolve the id first. Most fields are final, but
 * bitmapConfig and resizeOptions can still be changed after build through setters.
 */
package android.common.lib.imageloader.core;

import ctrip.business.imageloader.ImageResizeOptions;
import android.common.lib.imageloader.fresco.RoundParams;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Map;

public class DisplayImageOptions {

    /**
     * Placeholder resource ids; 0 means unset, and a non-zero id takes precedence over the
     * matching Drawable field below.
     */
    private final int imageResOnLoading;
    private final int imageResForEmptyUri;
    private final int imageResOnFail;
    /**
     * Drawable placeholders, used only when the matching resource id is 0; null means none.
     */
    private final Drawable imageOnLoading;
    private final Drawable imageForEmptyUri;
    private final Drawable imageOnFail;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final Map<String, String> ubtMapData;
    private final RoundParams roundParams;

    /**
     * Non-final so setBitmapConfig and setResizeOptions can change an already built instance;
     * every holder of that same instance sees the change.
     */
    private Bitmap.Config bitmapConfig;
    private ImageView.ScaleType scaleType;
    private final boolean enableWebp;
    private final boolean tapToRetryEnabled;
    private final int fadeDuration;
    private ImageResizeOptions resizeOptions;
    private final boolean isStaticImage;
    private final boolean isCircleImage;

    /**
     * Returns the builder defaults: both caches on, WebP and tap-to-retry on, fade 200, static
     * true, circle false, no placeholders, and null config, scale type, rounding, resize options
     * and ubt map.
     */
    public static DisplayImageOptions createSimple() {
        return new Builder().build();
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public boolean getEnableWebp() {
        return enableWebp;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    /**
     * A non-zero id is loaded through res on every call, so res is needed only in that case;
     * otherwise the stored Drawable, possibly null, is returned. Example: with both an id and a
     * Drawable set, the resource drawable is returned.
     */
    public Drawable getImageForEmptyUri(Resources res) {
        if (imageResForEmptyUri != 0) {
            return res.getDrawable(imageResForEmptyUri);
        } else return imageForEmptyUri;
    }

    /**
     * Same precedence as getImageForEmptyUri: the failure resource id wins, else the failure
     * Drawable.
     */
    public Drawable getImageOnFail(Resources res) {
        if (imageResOnFail != 0) {
            return res.getDrawable(imageResOnFail);
        } else return imageOnFail;
    }

    /**
     * Same precedence for the loading placeholder: resource id first, then the stored Drawable.
     */
    public Drawable getImageOnLoading(Resources res) {
        if (imageResOnLoading != 0) {
            return res.getDrawable(imageResOnLoading);
        } else return imageOnLoading;
    }

    /**
     * Exposes only the raw id, which is 0 when the failure placeholder was given as a Drawable or
     * not at all.
     */
    public int getImageResOnFail() {
        return imageResOnFail;
    }

    public ImageResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public RoundParams getRoundParams() {
        return roundParams;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public boolean getTapToRetryEnabled() {
        return tapToRetryEnabled;
    }

    public Map<String, String> getUbtMapData() {
        return ubtMapData;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public boolean isCircleImage() {
        return isCircleImage;
    }

    public boolean isStaticImage() {
        return isStaticImage;
    }

    /**
     * Changes this instance in place, not a copy, so every caller holding it sees the new value.
     */
    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public void setResizeOptions(ImageResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
    }

    /**
     * True when either form of the placeholder was set, mirroring the branch in
     * getImageForEmptyUri.
     */
    public boolean shouldShowImageForEmptyUri() {
        return imageForEmptyUri != null || imageResForEmptyUri != 0;
    }

    public boolean shouldShowImageOnFail() {
        return imageOnFail != null || imageResOnFail != 0;
    }

    public boolean shouldShowImageOnLoading() {
        return imageOnLoading != null || imageResOnLoading != 0;
    }

    /**
     * Copies each builder field, so later builder calls do not affect this instance; the map,
     * Drawables and RoundParams are shared by reference.
     */
    private DisplayImageOptions(Builder builder) {
        imageResOnLoading = builder.imageResOnLoading;
        imageResForEmptyUri = builder.imageResForEmptyUri;
        imageResOnFail = builder.imageResOnFail;
        imageOnLoading = builder.imageOnLoading;
        imageForEmptyUri = builder.imageForEmptyUri;
        imageOnFail = builder.imageOnFail;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        ubtMapData = builder.ubtMapData;
        roundParams = builder.roundParams;
        bitmapConfig = builder.bitmapConfig;
        scaleType = builder.scaleType;
        enableWebp = builder.enableWebp;
        tapToRetryEnabled = builder.tapToRetryEnabled;
        fadeDuration = builder.fadeDuration;
        resizeOptions = builder.resizeOptions;
        isStaticImage = builder.isStaticImage;
        isCircleImage = builder.isCircleImage;
    }

    /**
     * Fluent builder whose setters all return this; the field initialisers below are the defaults
     * every built instance starts from.
     */
    public static class Builder {
        private int imageResOnLoading = 0;
        private int imageResForEmptyUri = 0;
        private int imageResOnFail = 0;
        private Drawable imageOnLoading = null;
        private Drawable imageForEmptyUri = null;
        private Drawable imageOnFail = null;
        private boolean cacheInMemory = true;
        private boolean cacheOnDisk = true;
        private RoundParams roundParams;
        private Bitmap.Config bitmapConfig;
        private ImageView.ScaleType scaleType;
        private boolean enableWebp = true;
        private boolean tapToRetryEnabled = true;
        private int fadeDuration = 200;
        private ImageResizeOptions resizeOptions;
        private boolean isStaticImage = true;
        private boolean isCircleImage = false;
        private Map<String, String> ubtMapData = null;

        public Builder() {

        }

        /**
         * Each call creates a new instance from the current builder state, so one builder can
         * produce several options objects.
         */
        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        /**
         * Copies every option except ubtMapData, which keeps this builder's value, null unless
         * setUbtMapData was called. Drawables and RoundParams are shared, and a null options
         * throws NullPointerException.
         */
        public Builder cloneFrom(DisplayImageOptions options) {
            imageResOnLoading = options.imageResOnLoading;
            imageResForEmptyUri = options.imageResForEmptyUri;
            imageResOnFail = options.imageResOnFail;
            imageOnLoading = options.imageOnLoading;
            imageForEmptyUri = options.imageForEmptyUri;
            imageOnFail = options.imageOnFail;
            cacheInMemory = options.cacheInMemory;
            cacheOnDisk = options.cacheOnDisk;
            roundParams = options.roundParams;
            bitmapConfig = options.bitmapConfig;
            scaleType = options.scaleType;
            enableWebp = options.enableWebp;
            tapToRetryEnabled = options.tapToRetryEnabled;
            fadeDuration = options.fadeDuration;
            resizeOptions = options.resizeOptions;
            isStaticImage = options.isStaticImage;
            isCircleImage = options.isCircleImage;
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder setFadeDuration(int fadeDuration) {
            this.fadeDuration = fadeDuration;
            return this;
        }

        public Builder setImageResizeOptions(ImageResizeOptions resizeOptions) {
            this.resizeOptions = resizeOptions;
            return this;
        }

        public Builder setIsCircle(boolean isCircleImage) {
            this.isCircleImage = isCircleImage;
            return this;
        }

        public Builder setIsStaticImage(boolean isStaticImage) {
            this.isStaticImage = isStaticImage;
            return this;
        }

        public Builder setRoundParams(RoundParams roundParams) {
            this.roundParams = roundParams;
            return this;
        }

        public Builder setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder setTapToRetryEnabled(boolean tapToRetryEnabled) {
            this.tapToRetryEnabled = tapToRetryEnabled;
            return this;
        }

        public Builder setUbtMapData(Map<String, String> ubtMapData) {
            this.ubtMapData = ubtMapData;
            return this;
        }

        public Builder setWebpEnable(boolean enable) {
            this.enableWebp = enable;
            return this;
        }

        /**
         * Int and Drawable overloads set separate fields; setting both is allowed and the resource
         * id wins when read.
         */
        public Builder showImageForEmptyUri(int imageRes) {
            this.imageResForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            this.imageResOnFail = imageRes;
            return this;
        }

        public Builder showImageOnLoading(int imageRes) {
            this.imageResOnLoading = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(Drawable imageDrawable) {
            this.imageForEmptyUri = imageDrawable;
            return this;
        }

        public Builder showImageOnFail(Drawable failDrawable) {
            this.imageOnFail = failDrawable;
            return this;
        }

        public Builder showImageOnLoading(Drawable imageDrawable) {
            this.imageOnLoading = imageDrawable;
            return this;
        }

    }

}
