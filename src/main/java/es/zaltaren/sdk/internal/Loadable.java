package es.zaltaren.sdk.internal;

import org.json.JSONException;

/**
 * A Loadable is an object capable of loading a Model
 *
 * @param <T> Model type
 */
public interface Loadable<T> {

    /**
     * It loads the model.
     *
     * @return The loaded Model
     */
    DBResponse<T> load() throws JSONException;

    /**
     * Delivering of loaded model to destination
     *
     * @param result loaded model
     */
    void deliver(T result);

    /**
     * Cancel the load process
     */
    void cancel();
}
