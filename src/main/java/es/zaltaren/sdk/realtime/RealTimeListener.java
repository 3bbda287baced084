package es.zaltaren.sdk.realtime;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.realtime.RealTimeData;

/**
 * Receives the positions of the devices of a {@link RealTimeRequest}.
 */
public interface RealTimeListener {

    void onUserLocations(RealTimeData realTimeData);

    void onError(Error error);
}
