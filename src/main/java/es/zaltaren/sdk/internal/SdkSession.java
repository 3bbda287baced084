package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Route;

/**
 * State of the SDK shared by its components during a session.
 */
public class SdkSession {
    public static final SdkSession instance = new SdkSession();

    /** The route being navigated, or null. */
    public Route navigationRoute;
}
