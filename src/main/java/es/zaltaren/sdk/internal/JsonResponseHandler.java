/*
 * Turns a raw response string into a parsed object through the owner's parser and hands it, or any
 * failure, to the handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import org.json.JSONException;

public class JsonResponseHandler implements ResultCallback.RequestCallback {

    public final RequestProcessor owner;
    public final Handler handler;
    public final String responseBody;

    public JsonResponseHandler(RequestProcessor owner, Handler handler, String responseBody) {
        this.owner = owner;
        this.handler = handler;
        this.responseBody = responseBody;
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a String; anything else throws ClassCastException here.
        String response = (String) result;
        if (handler != null) {
            // The parser is read from the owner at response time, so a parser swapped on the
            // RequestProcessor after construction is the one used.
            ResponseParser<?> parser = owner.parser;
            try {
                if (parser != null) {
                    Object obj = parser.parse(response);
                    //noinspection unchecked
                    handler.onSuccess(obj);
                } else {
                    // Without a parser the call still succeeds, with null.
                    handler.onSuccess(null);
                }
            } catch (JSONException exception) {
                String errorMessage = "responseWithObject: Error parsing json to object: " + responseBody;
                handler.onFailure(ErrorMapper.fromException(exception));
            }
        }
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        if (handler != null) {
            handler.onFailure(error);
        }
    }
}
