/*
 * Checked exception carrying an Error object, which callers read from its error field.
 */
package es.zaltaren.sdk.internal;

public final class FetchException extends Exception {

    public final es.zaltaren.sdk.error.Error error;

    public FetchException(es.zaltaren.sdk.error.Error error) {
        this.error = error;
    }
}
