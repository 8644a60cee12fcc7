/*
 * Holds the settings for displaying one image: placeholders for the loading, empty-URI and failure
 * states, cache and WebP switches, fade length, scale types, rounding, resizing, a postprocessor
 * and a string map. The mutable Builder starts from defaults and gathers values. build() then
 * hands the builder to the private constructor, which copies those values into a new object. After
 * that, only bitmapConfig, postprocessor and resizeOptions can change, through the setters near
 * the end. Each placeholder getter prefers a resource id to a Drawable, so reading a placeholder
 * needs a Resources instance.
 */
package ctrip.business.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.BasePostprocessor;

import java.util.Map;

public class DisplayImageOptions {
    private final boolean cacheHierarchy;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final boolean enableWebp;
    private final int fadeDuration;
    private final Drawable imageForEmptyUri;
    /**
     * A nonzero id in each imageRes* field takes precedence over the matching Drawable field; 0
     * means no id was given.
     */
    private final int imageResForEmptyUri;
    private final int imageResOnFail;
    private final int imageResOnLoading;
    private final Drawable imageOnFail;
    private final Drawable imageOnLoading;
    private final boolean staticImage;
    private final boolean tapToRetryEnabled;
    /**
     * Holds the builder's map reference, not a copy, so later edits to that map show through the
     * built options.
     */
    private final Map<String, String> ubtMapData;
    /**
     * bitmapConfig, postprocessor and resizeOptions can be replaced after build() through the
     * setters below; the other non-final fields have no setter on this class.
     */
    private Bitmap.Config bitmapConfig;
    private ScaleTypeExt scaleTypeExt;
    private ImageView.ScaleType emptyScaleType;
    private ImageView.ScaleType failScaleType;
    private BasePostprocessor postprocessor;
    private final RoundParams roundParams;
    private ImageResizeOptions resizeOptions;
    private ImageView.ScaleType scaleType;


    /************
     * Inner Class
     ***********/


    public static class Builder {
        /**
         * Defaults: id 0 and null drawables mean no placeholder; both caches, WebP, tap-to-retry
         * and cacheHierarchy start on, fadeDuration starts at 200 and staticImage starts off; the
         * remaining object fields stay null until set.
         */
        private int imageResOnLoading = 0;
        private int imageResForEmptyUri = 0;
        private int imageResOnFail = 0;
        private Drawable imageOnLoading = null;
        private Drawable imageForEmptyUri = null;
        private Drawable imageOnFail = null;
        private boolean cacheInMemory = true;
        private boolean cacheOnDisk = true;
        private boolean enableWebp = true;
        private boolean tapToRetryEnabled = true;
        private int fadeDuration = 200;
        private boolean staticImage = false;
        private Bitmap.Config bitmapConfig;
        private ImageResizeOptions resizeOptions;
        private BasePostprocessor postprocessor;
        private ImageView.ScaleType scaleType;
        private ScaleTypeExt scaleTypeExt;
        private ImageView.ScaleType emptyScaleType;
        private ImageView.ScaleType failScaleType;
        private RoundParams roundParams;
        private boolean cacheHierarchy = true;
        private boolean disableRoundsParamsWhenUrlInvalid = false;
        private Map<String, String> ubtMapData = null;


        /************
         * Public  Method
         ***********/

        public DisplayImageOptions build() {
            // Each call makes a new options object from the current values, so one builder can
            // yield several variants; the drawables, round params and map are shared between those
            // objects, not copied.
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
         * Copies placeholders, cache flags, round params, bitmap config, all three scale types,
         * WebP, tap-to-retry, fade, resize, static and postprocessor values from the other
         * builder; cacheHierarchy and ubtMapData keep this builder's current values.
         */
        public Builder cloneFrom(
            Builder builder) {
            this.imageResOnLoading = builder.imageResOnLoading;
            this.imageResForEmptyUri = builder.imageResForEmptyUri;
            this.imageResOnFail = builder.imageResOnFail;
            this.imageOnLoading = builder.imageOnLoading;
            this.imageForEmptyUri = builder.imageForEmptyUri;
            this.imageOnFail = builder.imageOnFail;
            this.cacheInMemory = builder.cacheInMemory;
            this.cacheOnDisk = builder.cacheOnDisk;
            this.roundParams = builder.roundParams;
            this.bitmapConfig = builder.bitmapConfig;
            this.scaleType = builder.scaleType;
            this.emptyScaleType = builder.emptyScaleType;
            this.failScaleType = builder.failScaleType;
            this.enableWebp = builder.enableWebp;
            this.tapToRetryEnabled = builder.tapToRetryEnabled;
            this.fadeDuration = builder.fadeDuration;
            this.resizeOptions = builder.resizeOptions;
            this.staticImage = builder.staticImage;
            this.postprocessor = builder.postprocessor;
            this.scaleTypeExt = builder.scaleTypeExt;
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder setCacheHierarchy(boolean cacheHierarchy) {
            this.cacheHierarchy = cacheHierarchy;
            return this;
        }

        public Builder setDisableRoundsParamsWhenUrlInvalid
                (boolean disableRoundsParamsWhenUrlInvalid) {
            this.disableRoundsParamsWhenUrlInvalid = disableRoundsParamsWhenUrlInvalid;
            return this;
        }


        /**
         * Returns void rather than Builder, so it can't sit inside a fluent chain; call it on a
         * builder variable before build().
         */
        public void setEmptyScaleType(ImageView.ScaleType emptyScaleType) {
            this.emptyScaleType = emptyScaleType;
        }

        public Builder setFadeDuration(int fadeDuration) {
            this.fadeDuration = fadeDuration;
            return this;
        }

        /**
         * Also returns void, like setEmptyScaleType, so it must be called as a separate statement.
         */
        public void setFailScaleType(ImageView.ScaleType failScaleType) {
            this.failScaleType = failScaleType;
        }

        public Builder setImageResizeOptions
                (ImageResizeOptions resizeOptions) {
            this.resizeOptions = resizeOptions;
            return this;
        }

        public Builder setPostprocessor(BasePostprocessor postprocessor) {
            this.postprocessor = postprocessor;
            return this;
        }


        public Builder setRoundParams(
            RoundParams roundParams) {
            this.roundParams = roundParams;
            return this;
        }

        public Builder setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }


        public Builder setScaleTypeExt(ScaleTypeExt scaleTypeExt) {
            this.scaleTypeExt = scaleTypeExt;
            return this;
        }


        public Builder setStaticImage(boolean staticImage) {
            this.staticImage = staticImage;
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


        public Builder setWebpEnable(boolean enableWebp) {
            this.enableWebp = enableWebp;
            return this;
        }

        /**
         * The int and Drawable overloads write separate fields, so both can be set at once. The
         * built getter then uses the id: for example, id 5 plus a Drawable returns the drawable
         * for id 5. Passing 0 here falls back to the Drawable.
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

        public Builder showImageForEmptyUri(Drawable drawable) {
            this.imageForEmptyUri = drawable;
            return this;
        }

        public Builder showImageOnFail(Drawable drawable) {
            this.imageOnFail = drawable;
            return this;
        }

        public Builder showImageOnLoading(Drawable drawable) {
            this.imageOnLoading = drawable;
            return this;
        }

        /**
         * Seeds this builder from built options using the same fields as cloneFrom(Builder);
         * cacheHierarchy and ubtMapData are not read from options, so a rebuild takes this
         * builder's values for them.
         */
        public Builder cloneFrom(
            DisplayImageOptions options) {
            this.imageResOnLoading = options.imageResOnLoading;
            this.imageResForEmptyUri = options.imageResForEmptyUri;
            this.imageResOnFail = options.imageResOnFail;
            this.imageOnLoading = options.imageOnLoading;
            this.imageForEmptyUri = options.imageForEmptyUri;
            this.imageOnFail = options.imageOnFail;
            this.cacheInMemory = options.cacheInMemory;
            this.cacheOnDisk = options.cacheOnDisk;
            this.roundParams = options.roundParams;
            this.bitmapConfig = options.bitmapConfig;
            this.scaleType = options.scaleType;
            this.emptyScaleType = options.emptyScaleType;
            this.failScaleType = options.failScaleType;
            this.enableWebp = options.enableWebp;
            this.tapToRetryEnabled = options.tapToRetryEnabled;
            this.fadeDuration = options.fadeDuration;
            this.resizeOptions = options.resizeOptions;
            this.staticImage = options.staticImage;
            this.postprocessor = options.postprocessor;
            this.scaleTypeExt = options.scaleTypeExt;
            return this;
        }
    }

    public static interface BitmapDisplayer {

        /**
         * Receives the bitmap and its target view in one call; no field of these options holds a
         * displayer.
         */
        public void display(Bitmap bitmap, ImageView imageView);
    }

    /**
     * Crop modes kept next to ImageView.ScaleType; the options only store the choice and return it
     * from getScaleTypeExt.
     */
    public static enum ScaleTypeExt {
        CENTER_CROP_FIT_WIDTH,
        CENTER_CROP_FIT_HEIGHT,
        TOP_CROP,
        BOTTOM_CROP;

        private ScaleTypeExt() {
        }
    }


    /**
     * Returns options with every Builder default, for example both caches on, WebP on and
     * fadeDuration 200.
     */
    public static DisplayImageOptions createSimple() {
        return (new Builder()).build();
    }

    public Bitmap.Config getBitmapConfig() {
        return this.bitmapConfig;
    }

    public ImageView.ScaleType getEmptyScaleType() {
        return this.emptyScaleType;
    }

    public boolean getEnableWebp() {
        return this.enableWebp;
    }

    public int getFadeDuration() {
        return this.fadeDuration;
    }

    public ImageView.ScaleType getFailScaleType() {
        return this.failScaleType;
    }

    /**
     * A nonzero imageResForEmptyUri is loaded through Resources.getDrawable on every call;
     * otherwise the stored Drawable is returned, which may be null, and resources is not touched.
     */
    public Drawable getImageForEmptyUri(Resources resources) {
        return this.imageResForEmptyUri != 0 ? resources.getDrawable(this.imageResForEmptyUri) : this.imageForEmptyUri;
    }

    /**
     * Same id-first rule as getImageForEmptyUri, applied to the failure placeholder.
     */
    public Drawable getImageOnFail(Resources resources) {
        return this.imageResOnFail != 0 ? resources.getDrawable(this.imageResOnFail) : this.imageOnFail;
    }

    /**
     * Same id-first rule, applied to the loading placeholder.
     */
    public Drawable getImageOnLoading(Resources resources) {
        return this.imageResOnLoading != 0 ? resources.getDrawable(this.imageResOnLoading) : this.imageOnLoading;
    }

    public BasePostprocessor getPostprocessor() {
        return this.postprocessor;
    }


    public ImageResizeOptions getResizeOptions() {
        return this.resizeOptions;
    }

    public RoundParams getRoundParams() {
        return this.roundParams;
    }

    public ImageView.ScaleType getScaleType() {
        return this.scaleType;
    }

    public ScaleTypeExt getScaleTypeExt() {
        return this.scaleTypeExt;
    }

    public boolean getTapToRetryEnabled() {
        return this.tapToRetryEnabled;
    }

    public Map<String, String> getUbtMapData() {
        return this.ubtMapData;
    }

    public boolean isCacheHierarchy() {
        return this.cacheHierarchy;
    }

    public boolean isCacheInMemory() {
        return this.cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return this.cacheOnDisk;
    }

    public boolean isStaticImage() {
        return this.staticImage;
    }


    /**
     * Changes a built object in place, so every holder of this instance sees the new value.
     */
    public void setBitmapConfig(Bitmap.Config bitmap) {
        this.bitmapConfig = bitmap;
    }

    public void setPostprocessor(BasePostprocessor postprocessor) {
        this.postprocessor = postprocessor;
    }

    public void setResizeOptions(ImageResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
    }

    /**
     * True when a Drawable or a nonzero id was set; with neither, getImageForEmptyUri returns
     * null, so check this before asking for the placeholder.
     */
    public boolean shouldShowImageForEmptyUri() {
        return this.imageForEmptyUri != null || this.imageResForEmptyUri != 0;
    }

    /**
     * Same either-form test as shouldShowImageForEmptyUri, applied to the failure placeholder.
     */
    public boolean shouldShowImageOnFail() {
        return this.imageOnFail != null || this.imageResOnFail != 0;
    }

    public boolean shouldShowImageOnLoading() {
        return this.imageOnLoading != null || this.imageResOnLoading != 0;
    }


    /**
     * Reached only through Builder.build(). Values are copied by assignment, so later changes to
     * the builder's own fields don't alter this object.
     */
    private DisplayImageOptions(
        Builder builder) {

        this.imageResOnLoading = builder.imageResOnLoading;
        this.imageResForEmptyUri = builder.imageResForEmptyUri;
        this.imageResOnFail = builder.imageResOnFail;
        this.imageOnLoading = builder.imageOnLoading;
        this.imageForEmptyUri = builder.imageForEmptyUri;
        this.imageOnFail = builder.imageOnFail;
        this.cacheInMemory = builder.cacheInMemory;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.ubtMapData = builder.ubtMapData;
        this.roundParams = builder.roundParams;
        this.bitmapConfig = builder.bitmapConfig;
        this.scaleType = builder.scaleType;
        this.scaleTypeExt = builder.scaleTypeExt;
        this.emptyScaleType = builder.emptyScaleType;
        this.failScaleType = builder.failScaleType;
        this.enableWebp = builder.enableWebp;
        this.tapToRetryEnabled = builder.tapToRetryEnabled;
        this.fadeDuration = builder.fadeDuration;
        this.resizeOptions = builder.resizeOptions;
        this.staticImage = builder.staticImage;
        this.cacheHierarchy = builder.cacheHierarchy;
        this.postprocessor = builder.postprocessor;
    }
}
