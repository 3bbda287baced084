package es.zaltaren.sdk.internal;

/**
 * State of the Service.
 */
public enum ServiceState {
    /**
     * Declaration order fixes ordinal() and compareTo between states.
     */
    STOPPED, INITIALIZING, STARTED,

    NO_OUTDOOR_LOCATION
}
