package es.zaltaren.sdk.internal;

/**
 * <p>Types of available location priorities.
 */
public enum LocationPriority {

    /**
     * Declaration order fixes each ordinal, and UNDEFINED is zero.
     */
    UNDEFINED, OFF, GPS_ONLY, BATTERY_SAVING, HIGH_ACCURACY
}
