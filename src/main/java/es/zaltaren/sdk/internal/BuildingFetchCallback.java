/*
 * Chains two fetches. Once calibration data for a building arrives, it asks the data manager for
 * that building's model with the same network options, and hands itself and the calibration data
 * to a ModelCallback.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenDataManager;

public class BuildingFetchCallback implements Handler {
    public final PositioningManager parent;
    public final NetworkOptionsParcel options;

    public BuildingFetchCallback(PositioningManager parent, NetworkOptionsParcel options) {
        this.parent = parent;
        this.options = options;
    }

    @Override
    public void onSuccess(Object payload) {
        // The payload must be a CalibrationInfo; any other type throws ClassCastException here.
        CalibrationInfo calibrationInfo = (CalibrationInfo) payload;
        ZaltarenDataManager.getZaltarenDataManager().retrieveModelForBuilding(calibrationInfo, options, new ModelCallback(this, calibrationInfo));
    }

    @Override public void onFailure(es.zaltaren.sdk.error.Error error) { /* ignore */ }
}
