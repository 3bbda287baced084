/*
 * Checked exception for data-manager failures, carrying a message, a cause, or both through the
 * matching Exception constructors.
 */
package es.zaltaren.sdk.v1;

@Deprecated
public class ZaltarenDataManagerError extends Exception {

    public ZaltarenDataManagerError(String message) {
        super(message);
    }

    public ZaltarenDataManagerError(String message, Throwable throwable) {
        super(message, throwable);
    }

    public ZaltarenDataManagerError(Throwable throwable) {
        super(throwable);
    }

}
