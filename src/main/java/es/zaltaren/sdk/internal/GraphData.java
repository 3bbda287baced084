package es.zaltaren.sdk.internal;

/**
 * The route graph of a building, as the API serves it (JSON).
 */
public class GraphData {
    public final String data;

    public GraphData(String data) {
        this.data = data;
    }
}
