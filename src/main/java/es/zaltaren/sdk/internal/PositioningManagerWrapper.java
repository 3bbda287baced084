/*
 * Wraps a PositioningManager so it can be passed on as a TrainerMetadataTarget.
 */
package es.zaltaren.sdk.internal;

public class PositioningManagerWrapper implements TrainerMetadataTarget {

    public final PositioningManager wrapped;

    public PositioningManagerWrapper(PositioningManager positioningManager) {
        this.wrapped = positioningManager;
    }
}
