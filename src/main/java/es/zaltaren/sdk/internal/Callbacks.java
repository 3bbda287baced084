/*
 * Interface whose only member is the empty nested interface Callback2.
 */
package es.zaltaren.sdk.internal;

/**
 * Internal callbacks.
 */
public interface Callbacks {

  interface Callback2 { }

}
