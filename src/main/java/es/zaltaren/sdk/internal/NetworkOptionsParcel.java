/*
 * Combines NetworkOptions with Parcelable, redeclaring its cache-strategy and image-preload
 * getters.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcelable;

import es.zaltaren.sdk.configuration.network.NetworkOptions;

public interface NetworkOptionsParcel extends NetworkOptions, Parcelable {
    @Override
    CacheStrategy getCacheStrategy();

    @Override
    Boolean getPreloadImages();
}
