package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

/**
 * Handler that passes failures on to the given handler (when there is one); subclasses handle the success.
 */
public abstract class HandlerCallback<T> implements Handler<T> {

    public final Handler<?> handler;

    public HandlerCallback(Handler<?> handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        if (handler != null) {
            handler.onFailure(error);
        }
    }
}
