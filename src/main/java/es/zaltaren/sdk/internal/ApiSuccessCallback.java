/*
 * Chains a second request: once the preceding call succeeds, its result is ignored and the
 * organization theme is fetched with the session from the endpoint's credentials, reporting to the
 * caller's handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

public class ApiSuccessCallback extends HandlerCallback<Object> {
    public final RemoteDataFetcher api;
    public final Handler callback;

    @Override // es.zaltaren.sdk.internal.HandlerCallback
    public void onSuccess(Object result) {
        this.api.fetchOrganizationTheme(this.callback, this.api.endpoint.credentials.session);
    }

    public ApiSuccessCallback(RemoteDataFetcher api, Handler handler, Handler callback) {
        super(handler);
        this.api = api;
        this.callback = callback;
    }
}
