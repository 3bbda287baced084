/*
 * Callback for downloads of raw files: the body of the response is read into a byte array. The
 * success or failure is passed on to the wrapped request callback.
 */
package es.zaltaren.sdk.internal;

import java.io.IOException;

import okhttp3.Response;

/** Reads the body of a response as bytes and passes them on. */
public class FileResponseCallback
        extends ResponseParsingCallback<Object, ResultCallback.RequestCallback>
        implements ResultCallback.RequestCallback {

    public FileResponseCallback(ResultCallback.RequestCallback delegate) {
        super(delegate);
    }

    @Override
    public Object parseResponse(Response response) throws IOException {
        // bytes() reads the whole body into memory, so large files are held at full size until the
        // delegate takes them.
        return response.body().bytes();
    }

    @Override
    public void onSuccess(Object result) {
        getCallback().onSuccess(result);
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        getCallback().onFailure(error);
    }
}
