package es.zaltaren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.internal.ApiEndpoints;

import java.net.MalformedURLException;

/**
 * Value class that wraps {@link URL}, it filters NULL URLs.
 */
public final class URL implements Parcelable {

    /**
     * IMPORTANT: This represents an "empty", dummy URL. Do not perform networking operations using
     * this instance.
     */
    public static final URL EMPTY = new URL("");

    public static final Creator<URL> CREATOR = new Creator<URL>() {
        @Override
        public URL createFromParcel(Parcel parcel) {
            return new URL(parcel);
        }

        @Override
        public URL[] newArray(int i) {
            return new URL[i];
        }
    };

    public final String value;
    public final boolean absolute;

    // The resolved java.net.URL is cached by asURL(). For relative URLs the cached instance is
    // regenerated when the current base URL no longer matches the one used to resolve it
    // (resolvedBase).
    public String resolvedBase = null;
    public java.net.URL resolvedUrl = null;
    public String[] pathTerms = null;

    /**
     * Reads value, then the absolute flag, in the order writeToParcel writes them; absolute is
     * taken from the parcel, not recomputed from value.
     */
    public URL(Parcel parcel) {
        this.value = parcel.readString();
        this.absolute = parcel.readByte() != 0;
    }

    public URL(String value) {
        this.value = value != null ? value : "";
        // Only a leading "/" marks a relative URL; every other value counts as absolute and
        // asURL() parses it without a base.
        this.absolute = !this.value.startsWith("/");
    }

    /**
     * Gets the URL as a {@link java.net.URL} object.
     *
     * @return the underlying URL.
     */
    public java.net.URL asURL() throws MalformedURLException {
        // Invalidate the cached resolvedUrl instance if the base URL has changed and we're resolving relative paths.
        if (resolvedUrl != null && isRelative() && resolvedBase != null && isRelative() && !ApiEndpoints.endpoint.getBaseUrl().equals(resolvedBase)) {
            resolvedUrl = null; // Ensure to invalidate the instance.
        }
        // Absolute URLs never depend on the base, so once built they stay cached for the life of
        // this instance.
        if (resolvedUrl == null) {
            // The base is read once and stored in resolvedBase, so the next call compares against
            // the base that was actually used.
            String base = ApiEndpoints.endpoint.getBaseUrl();
            if (absolute) {
                resolvedUrl = new java.net.URL(value);
            } else {
                // A value with a leading "/" keeps the base's protocol, host and port and replaces
                // its whole path.
                resolvedUrl = new java.net.URL(new java.net.URL(base), value);
            }
            resolvedBase = base;
        }
        return resolvedUrl;
    }

    public String asStringURL() {
        if (isAbsolute()) {
            return value;
        } else {
            // Does not use the asURL() cache; relative values go through the endpoint on every
            // call.
            return ApiEndpoints.endpoint.resolve(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        URL url = (URL) o;

        // Only value takes part in equality; the cache fields are ignored. value can be null only
        // when it was read from a Parcel.
        return value != null ? value.equals(url.value) : url.value == null;

    }

    /**
     * Returns the last term of the path. Useful when the url ends with a filename and we want to
     * extract it.
     *
     * @return last term of the path.
     */
    public String getLastTerm() {
        // Cached without invalidation, which holds because value is final. For "a/b/file.png" this
        // returns "file.png"; split drops trailing empty pieces, so "a/b/" returns "b".
        if (pathTerms == null) {
            pathTerms = value.split("/");
        }
        return pathTerms[pathTerms.length - 1];
    }

    /**
     * Returns the value of the URL in string format.
     *
     * @return the URL value.
     */
    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    public String host() throws MalformedURLException {
        return asURL().getHost();
    }

    public boolean isAbsolute() {
        return absolute;
    }

    public boolean isRelative() {
        return !absolute;
    }

    public String path() throws MalformedURLException {
        String path = asURL().getPath();
        if (path == null) path = "";
        return path;
    }

    public int port() throws MalformedURLException {
        int port = asURL().getPort();
        // getPort() gives -1 when the URL names no port, so this falls back to the protocol
        // default, such as 443 for https.
        if (port == -1) {
            port = asURL().getDefaultPort();
        }
        return port;
    }

    public String protocol() throws MalformedURLException {
        return asURL().getProtocol();
    }

    @Override
    public String toString() {
        return "URL{" +
                "value='" + value + '\'' +
                ", isAbsolute=" + absolute +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must stay in the same order as the Parcel constructor reads.
        parcel.writeString(value);
        parcel.writeByte(absolute ? (byte) 1 : 0);
    }
}
