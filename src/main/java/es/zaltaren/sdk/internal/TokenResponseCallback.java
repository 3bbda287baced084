/*
 * Parses a token response by reading its whole body, storing the access_token found there in the
 * auth client, and passing the raw body string on to the wrapped request callback as the result.
 */
package es.zaltaren.sdk.internal;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the access token of a token response in the auth client and hands the response body on.
 */
public class TokenResponseCallback extends ResponseParsingCallback<Object, ResultCallback.RequestCallback> {
    public final JwtAuthClient authClient;

    public TokenResponseCallback(JwtAuthClient authClient, ResultCallback.RequestCallback callback) {
        super(callback);
        this.authClient = authClient;
    }

    @Override
    public Object parseResponse(Response response) throws IOException {
        // An OkHttp body can be read only once, so the string is kept and returned after parsing.
        String body = response.body().string();
        try {
            // A blank body clears the stored token, and a JSON body without access_token also
            // stores null.
            authClient.setAccessToken(body.trim().isEmpty() ? null : new JSONObject(body).optString("access_token", null));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return body;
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
