/*
 * Runs the BaseCallback constructor; the given RequestConfig is not kept.
 */
package es.zaltaren.sdk.internal;

public class RequestConfigurator extends BaseCallback {

    public RequestConfigurator(RequestConfig requestConfig) {
        super();
    }
}
