/*
 * Implements LocationSource with start and stop methods that do nothing.
 */
package es.zaltaren.sdk.internal;

public class NoOpLocationSource implements LocationSource {
    @Override
    public void startUpdates() {
    }

    @Override
    public void stop() {
    }
}
