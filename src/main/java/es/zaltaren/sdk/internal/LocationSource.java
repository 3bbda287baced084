/*
 * Contract for a location source that can start and stop its updates.
 */
package es.zaltaren.sdk.internal;

public interface LocationSource {

    void startUpdates();

    void stop();
}
