package es.zaltaren.sdk.internal;

public class NullComponent implements LocationSource {
    @Override
    public void startUpdates() {
    }

    @Override
    public void stop() {
    }
}
