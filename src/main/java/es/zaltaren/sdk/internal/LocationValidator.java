package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationRequest;

/**
 * Interface that says if a location request is correct or not.
 */
public interface LocationValidator {
    /**
     * @return if the request is valid or not.
     */
    boolean validate(LocationRequest request);

    /**
     * @return a domain error if {@link #validate(LocationRequest)} returns false
     */
    es.zaltaren.sdk.error.Error getError();
}
