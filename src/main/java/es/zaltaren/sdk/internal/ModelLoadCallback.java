/*
 * Runs when a building's graph has loaded. It stores the building and the graph on the directions
 * manager and, if the task asks for notification, carries the route request on; failures reach the
 * task's handler only in that case too.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

/**
 * Adapter class for model fetch
 */
public class ModelLoadCallback implements Handler<GraphData> {
    public final LoadTask task;
    public final BuildingWithFloors payload;

    public ModelLoadCallback(LoadTask task, BuildingWithFloors payload) {
        this.task = task;
        this.payload = payload;
    }

    @Override
    public void onSuccess(GraphData graph) {
        // These are stored before the shouldNotify check, so even a silent load leaves the manager
        // holding this building and graph.
        task.manager.building = payload;
        task.manager.graph = graph;

        if (task.shouldNotify) {
            DirectionsManagerImpl manager = task.manager;
            // With no destination POI identifier, null or empty, the route is calculated at once;
            // otherwise the POI is fetched first.
            if (task.request.getPoiToIdentifier() == null || task.request.getPoiToIdentifier().isEmpty()) {
                manager.calculateRoute(task.request, task.handler, payload, manager.graph, null);
            } else {
                manager.fetchPoiAndCalculate(task.request, task.handler, payload, manager.graph);
            }
        }
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        if (task.shouldNotify) {
            task.manager.notifyFailure(task.handler, ErrorMapper.mapError(error));
        }
    }
}
