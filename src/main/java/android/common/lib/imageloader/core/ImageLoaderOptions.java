/*
 * Selects which image library backs the loader, GLIDE or FRESCO, through a builder with a single
 * setting.
 */
package android.common.lib.imageloader.core;

public class ImageLoaderOptions {

    public enum LoaderEngine {
        GLIDE,
        FRESCO
    }

    private LoaderEngine loaderEngine;

    public static ImageLoaderOptions createDefault() {
        return new Builder().build();
    }

    public LoaderEngine getLoaderEngine() {
        return loaderEngine;
    }

    private ImageLoaderOptions(Builder builder) {
        loaderEngine = builder.engine;
    }

    public static class Builder {
        /**
         * FRESCO is the default, so createDefault and a builder without setLoaderEngine both
         * select it.
         */
        private LoaderEngine engine = LoaderEngine.FRESCO;

        public ImageLoaderOptions build() {
            return new ImageLoaderOptions(this);
        }

        public Builder setLoaderEngine(LoaderEngine engine) {
            this.engine = engine;
            return this;
        }

    }
}
