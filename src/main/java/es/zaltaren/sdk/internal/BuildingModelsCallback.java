/*
 * Reacts to the result of updating building models for a PositioningManager: success only logs,
 * while failure logs, reports the error and moves the manager to STOPPED.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

public class BuildingModelsCallback implements Handler<Object> {
    public final PositioningManager detector;

    public BuildingModelsCallback(PositioningManager detector) {
        this.detector = detector;
    }

    @Override
    public void onSuccess(Object value) {
        detector.logger.log("scansBasedBuildingDetector: all buildings models updated");
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        detector.logger.log("scansBasedBuildingDetector: error downloading buildings models");
        detector.sendError(error);
        detector.changeState(ServiceState.STOPPED);
    }
}
