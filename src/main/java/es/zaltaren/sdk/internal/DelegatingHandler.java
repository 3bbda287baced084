package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

/**
 * Handler delegating logic to supplied delegate handler.
 * Default implementations ({@link #onSuccess(T)}) just notify success handler
 * <p>
 * Implementing classes should take care of notifying delegate handler deeper in call chain
 */
public abstract class DelegatingHandler<T> implements Handler<T> {

    public final Handler<? super T> delegate;

    public DelegatingHandler(Handler<? super T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Only success is forwarded, unchanged; with a null delegate the result is dropped.
     */
    @Override
    public void onSuccess(T response) {
        if (delegate != null) {
            delegate.onSuccess(response);
        }
    }
}
