package es.zaltaren.sdk.internal;

/**
 * The GPS location provider is disabled.
 */
public class GpsDisabledException extends Exception {
}
