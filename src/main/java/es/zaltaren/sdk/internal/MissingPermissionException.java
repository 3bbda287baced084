package es.zaltaren.sdk.internal;

/**
 * ACCESS_FINE_LOCATION, needed for GPS, is not granted.
 */
public class MissingPermissionException extends Exception {
}
