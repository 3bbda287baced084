package es.zaltaren.sdk.navigation;

import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.navigation.NavigationProgress;

/**
 * Receives the events of a navigation.
 */
public interface NavigationListener {

    /** The navigation of the route started. */
    default void onStart(Route route) {
    }

    /** The navigation was cancelled. */
    default void onCancellation() {
    }

    /** The user reached the goal of the route. */
    default void onDestinationReached(Route route) {
    }

    /** @deprecated use {@link #onDestinationReached(Route)}. */
    @Deprecated
    default void onDestinationReached() {
    }

    /** @deprecated use {@link #onProgress(NavigationProgress, Route)}. */
    @Deprecated
    default void onProgress(NavigationProgress progress) {
    }

    /** The user moved along the route. */
    default void onProgress(NavigationProgress progress, Route route) {
    }

    /** The user is farther from the route than the request's outside-route threshold. */
    void onUserOutsideRoute();
}
