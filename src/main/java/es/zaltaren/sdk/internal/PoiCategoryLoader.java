package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;

/** Keeps the last error of the icon downloads of a set of POI categories. */
public class PoiCategoryLoader {
    public Error lastError;

    public void reportError(Error error) {
        lastError = error;
    }
}
