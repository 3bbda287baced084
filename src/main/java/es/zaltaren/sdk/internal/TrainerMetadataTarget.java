package es.zaltaren.sdk.internal;

/**
 * What a {@link TrainerMetadataHandler} reports to: {@link PositioningManagerWrapper} wraps the positioning manager.
 */
public interface TrainerMetadataTarget {
}
