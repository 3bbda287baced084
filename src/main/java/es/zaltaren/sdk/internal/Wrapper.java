package es.zaltaren.sdk.internal;

/**
 * A handler's target: a component that a response is handed back to.
 */
public interface Wrapper {
}
