/*
 * Holds a tracking session's device id, session key and start time. The constructor stores only
 * deviceId, sessionKey and startTimestamp.
 */
package es.zaltaren.sdk.internal;

public class TrackSession {
    public String deviceId;

    public String sessionKey;

    public TrackSession(String creationTime, String deviceId, String sessionKey, long timestamp,
                        long startTimestamp) {
        this.deviceId = deviceId;
        this.sessionKey = sessionKey;
        this.startTime = startTimestamp;
    }

    public long startTime;
}
