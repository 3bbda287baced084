package es.zaltaren.sdk.internal;

/** Called once a cache has written an entry. */
public class BaseCallback {
    public void onComplete() {
    }
}
