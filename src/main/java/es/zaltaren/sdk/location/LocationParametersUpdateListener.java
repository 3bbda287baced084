package es.zaltaren.sdk.location;

import es.zaltaren.sdk.error.Error;

/**
 * Use this interface to handle location provider setup status.
 */
public interface LocationParametersUpdateListener {
    /**
     * Callback called when changes to {@link LocationRequest} have been applied.
     */
    void onApplied(LocationParametersUpdate locationParametersUpdate);

    /**
     * Callback to be invoked when the location provider encounters an error
     */
    void onError(Error error);
}
