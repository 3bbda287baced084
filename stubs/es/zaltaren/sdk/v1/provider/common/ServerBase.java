package es.zaltaren.sdk.v1.provider.common;

import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.location.groundtruth.GroundTruthEvent;

/**
 * Stand-in for the base of the positioning engine's servers (the engine is a native library in the original): what
 * the dispatcher starts, stops and releases. The one server here is the phone's, {@code internal.PhoneServer}.
 */
public abstract class ServerBase {
    public enum ServerDescriptor { PHONE }

    /** Answer with {@link #cachedLocation} until the engine has heard a scan. */
    public boolean useCachedLocation;
    public Location cachedLocation;
    /** The user's true position, given by the app: the engine's next pose. */
    public GroundTruthEvent groundTruthEvent;

    public abstract void start(int intervalMs);

    public abstract void stop();

    public abstract void release();

    public abstract boolean isStarted();

    public abstract String serverInfo();
}
