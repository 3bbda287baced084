package es.zaltaren.sdk.utils;

import es.zaltaren.sdk.error.Error;

/** Receives the result of an asynchronous SDK call: the value, or the error that stopped it. */
public interface Handler<T> {
    void onSuccess(T result);

    void onFailure(Error error);

    /** A handler that ignores the result. */
    Handler EMPTY_HANDLER = new Handler() {
        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onFailure(Error error) {
        }
    };
}
