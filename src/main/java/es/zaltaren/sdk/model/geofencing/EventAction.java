package es.zaltaren.sdk.model.geofencing;

/**
 * The standard actions on an event that an {@link EventOccurrence} records.
 */
public enum EventAction {
    EVENT_CLICKED,
    EVENT_CONVERTED
}
