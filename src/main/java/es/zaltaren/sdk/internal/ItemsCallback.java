/*
 * Carries a list of items through an asynchronous call. On success the returned list and the
 * original items go together to the owner's processPending; on failure nothing happens.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.List;

public class ItemsCallback implements Handler {
    public final LogSender owner;
    public final List items;

    public ItemsCallback(LogSender owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onSuccess(Object payload) {
        // The payload must be a List, or this cast throws ClassCastException.
        List result = (List) payload;
        owner.processPending(result, items);
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        // Errors are ignored
    }
}
