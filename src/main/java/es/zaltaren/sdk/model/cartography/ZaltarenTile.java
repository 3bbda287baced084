/*
 * Holds a tile's local file path and remote URL as two immutable strings that are set once through
 * the nested builder. The builder checks nothing, so either value, both or neither may be set, and
 * a getter may return null.
 */
package es.zaltaren.sdk.model.cartography;

/**
 * A map tile: the path of its downloaded file, or else the URL to fetch it from.
 */
public class ZaltarenTile {
    private final String localPath;
    private final String url;

    private ZaltarenTile(Builder builder) {
        localPath = builder.localPath;
        url = builder.url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ZaltarenTile{localPath='" + localPath + "', url='" + url + "'}";
    }

    public static final class Builder {
        private String localPath;
        private String url;

        public Builder localPath(String localPath) {
            this.localPath = localPath;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Each call makes a new tile from the builder's current values, so one builder can build
         * several tiles.
         */
        public ZaltarenTile build() {
            return new ZaltarenTile(this);
        }
    }
}
