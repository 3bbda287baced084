/*
 * Applies the held NetworkOptions to a DefaultFetchOptions from a new builder; CachedFetcher uses
 * this when called without options.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.configuration.network.NetworkOptions;

public final class RequestOptionsHolder {

    public NetworkOptions options;

    public NetworkOptionsParcel buildRequestOptions() {
        DefaultFetchOptions.NetworkOptionsBuilder builder = new DefaultFetchOptions.NetworkOptionsBuilder();
        return new DefaultFetchOptions(builder).applyOptions(options);
    }
}
