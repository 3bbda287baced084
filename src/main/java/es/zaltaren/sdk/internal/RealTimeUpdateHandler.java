/*
 * Turns an HTTP body stream into RealTimeData for the requesting building. The owner's reader
 * makes text of the stream, the text becomes a RealTimeResponse, and SdkUtils converts that for
 * the listener.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.realtime.RealTimeData;
import es.zaltaren.sdk.realtime.RealTimeListener;
import es.zaltaren.sdk.realtime.RealTimeRequest;
import es.zaltaren.sdk.utils.Handler;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses real time responses and forwards them, or any error, to the listener
 */
public class RealTimeUpdateHandler implements Handler {
    public final RealTimeProcessor owner;
    public final RealTimeRequest request;
    public final RealTimeListener listener;

    public RealTimeUpdateHandler(RealTimeProcessor owner, RealTimeRequest request, RealTimeListener listener) {
        this.owner = owner;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object body) {
        // The body must be an InputStream; any other type throws ClassCastException.
        InputStream response = (InputStream) body;

        String stringResponse = owner.reader.read(response);
        try {
            // A body that is not a valid JSON object throws JSONException here, and the listener
            // receives a mapped SDK error instead of onUserLocations.
            RealTimeResponse result = new RealTimeResponse(new JSONObject(stringResponse));
            final RealTimeData payload = SdkUtils.toRealTimeData(request.getBuilding(), result);
            listener.onUserLocations(payload);
        } catch (JSONException e) {
            SdkError error = ErrorMapper.fromJsonException(e);
            listener.onError(error);
        }
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        // Transport failures reach the listener unchanged, without mapping.
        listener.onError(error);
    }
}
