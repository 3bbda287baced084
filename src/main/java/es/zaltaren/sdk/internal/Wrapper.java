package es.zaltaren.sdk.internal;

/**
 * What a {@link TrainerMetadataHandler} reports to: {@link Wrapper2} wraps the positioning manager.
 */
public interface Wrapper {
}
