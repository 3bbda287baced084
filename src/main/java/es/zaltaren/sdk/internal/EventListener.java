/*
 * Callback contract to reset, record timestamped data and log messages; INITIAL is 0.
 */
package es.zaltaren.sdk.internal;

public interface EventListener {
    int INITIAL = initialState();

    static int initialState() {
        return 0;
    }

    void reset();

    void record(long time, String data);

    void log(String message);
}
