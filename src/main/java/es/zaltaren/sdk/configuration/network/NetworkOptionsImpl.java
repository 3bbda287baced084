package es.zaltaren.sdk.configuration.network;

/**
 * Both values are copied unchanged from the builder. Null means the option was never set, and no
 * default is applied here.
 */
public class NetworkOptionsImpl implements NetworkOptions {

    public CacheStrategy cacheStrategy = null;
    public Boolean preloadImages = null;

    public NetworkOptionsImpl(Builder builder) {
        cacheStrategy = builder.cacheStrategy;
        preloadImages = builder.preloadImages;
    }

    @Override
    public Boolean getPreloadImages() {
        return preloadImages;
    }

    @Override
    public CacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }

    public static final class Builder {

        public CacheStrategy cacheStrategy = null;
        public Boolean preloadImages = null;

        public NetworkOptions build() {
            return new NetworkOptionsImpl(this);
        }

        public Builder() {}
        /**
         * Copies both values from any NetworkOptions, so an existing configuration can be changed
         * and rebuilt without touching the source.
         */
        public Builder(NetworkOptions networkOptions) {
            cacheStrategy = networkOptions.getCacheStrategy();
            preloadImages = networkOptions.getPreloadImages();
        }

        /**
         * Sets the cache strategy used for all SDK requests.
         *
         * @param cacheStrategy The cacheStrategy to be used.
         */
        public Builder setCacheStrategy(CacheStrategy cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
            return this;
        }

        /**
         * Allows the SDK to download resources sequentially
         * so they are cached beforehand.
         *
         * @param preloadImages Whether to preload resources or not.
         */
        public Builder setPreloadImages(Boolean preloadImages) {
            this.preloadImages = preloadImages;
            return this;
        }

    }
}
