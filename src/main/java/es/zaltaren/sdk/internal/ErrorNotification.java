/*
 * Wraps one error as a Runnable that, when run, passes it to the owner's parameters listener; the
 * listener is looked up at run time, not at construction.
 */
package es.zaltaren.sdk.internal;

public class ErrorNotification implements Runnable {
    public final LocationParametersHolder owner;
    public final es.zaltaren.sdk.error.Error error;

    public ErrorNotification(LocationParametersHolder owner, es.zaltaren.sdk.error.Error error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.parametersListener.onError(error);
    }
}
