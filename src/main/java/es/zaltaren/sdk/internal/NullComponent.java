package es.zaltaren.sdk.internal;

public class NullComponent implements LocationSource {
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
