package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.configuration.network.NetworkOptions;

public final class RequestOptionsHolder {

    public NetworkOptions options;

    public NetworkOptionsParcel buildRequestOptions() {
        DefaultFetchOptions.Builder builder = new DefaultFetchOptions.Builder();
        return new DefaultFetchOptions(builder).applyOptions(options);
    }
}
