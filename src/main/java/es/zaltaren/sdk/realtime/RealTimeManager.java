package es.zaltaren.sdk.realtime;

/**
 * The positions of the other devices, as they upload them.
 */
public interface RealTimeManager {

    /** Starts the periodic requests, replacing the previous ones. */
    void requestRealTimeUpdates(RealTimeRequest request, RealTimeListener listener);

    void removeRealTimeUpdates();
}
