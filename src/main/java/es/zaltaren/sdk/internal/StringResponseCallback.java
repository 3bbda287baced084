/*
 * Reads an HTTP response body as a string and hands it, or any failure, straight to the wrapped
 * RequestCallback. The value from parseResponse is what onSuccess later casts back to String.
 */
package es.zaltaren.sdk.internal;

import java.io.IOException;

import okhttp3.Response;

public class StringResponseCallback
        extends ResponseParsingCallback<Object, ResultCallback.RequestCallback>
        implements ResultCallback.RequestCallback {

    public final ResultCallback.RequestCallback delegate;

    public StringResponseCallback(ResultCallback.RequestCallback delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        delegate.onFailure(error);
    }

    @Override
    public Object parseResponse(Response response) throws IOException {
        // In OkHttp, string() reads the whole body into memory, and the body can be read only
        // once.
        return response.body().string();
    }

    @Override
    public void onSuccess(Object success) {
        String body = (String) success;
        delegate.onSuccess(body);
    }

}
