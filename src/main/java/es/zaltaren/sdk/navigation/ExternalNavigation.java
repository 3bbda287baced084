/*
 * Carries one navigation event from the map viewer as a message type and a loosely typed payload
 * map, both fixed at construction; NavigationManager.updateNavigationState takes these events in.
 */
package es.zaltaren.sdk.navigation;

import java.util.Map;

/**
 * An event of a navigation that the map viewer runs.
 */
public class ExternalNavigation {

    /**
     * Only five constants exist. The three aliases below point to the same instances as PROGRESS,
     * NAVIGATION_FINISHED and OUT_OF_ROUTE, so == treats each pair as equal and values() still
     * returns five.
     */
    public enum MessageType {
        NAVIGATION_STARTED,
        PROGRESS,
        NAVIGATION_FINISHED,
        NAVIGATION_CANCELLED,
        OUT_OF_ROUTE;

        /** The viewer's names of the same events. */
        public static final MessageType NAVIGATION_UPDATED = PROGRESS;
        public static final MessageType DESTINATION_REACHED = NAVIGATION_FINISHED;
        public static final MessageType OUTSIDE_ROUTE = OUT_OF_ROUTE;
    }

    private final MessageType messageType;
    private final Map<String, Object> payload;

    public ExternalNavigation(MessageType messageType, Map<String, Object> payload) {
        this.messageType = messageType;
        this.payload = payload;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }
}
