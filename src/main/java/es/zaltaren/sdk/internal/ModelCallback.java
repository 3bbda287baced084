package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.v1.ZaltarenModelTask;

/**
 * Follows the download of the model of the building that the global positioning detected; a model that could not
 * be downloaded or installed is an error of the positioning (one not calibrated is not).
 */
public class ModelCallback implements ZaltarenModelTask.ModelOfBuildingTaskCallback {
    public final BuildingFetchCallback parent;
    public final CalibrationInfo model;

    public ModelCallback(BuildingFetchCallback parent, CalibrationInfo model) {
        this.parent = parent;
        this.model = model;
    }

    /**
     * Queueing, start, steps and cancel need no action; only errors and completion are handled.
     */
    @Override
    public void onAddedToQueue(String buildingIdentifier) {
    }

    @Override
    public void onStarted(String buildingIdentifier) {
    }

    @Override
    public void onStep(String buildingIdentifier, ZaltarenModelTask.ProcessingSteps step, float progress) {
    }

    @Override
    public void onCancel(String buildingIdentifier) {
    }

    @Override
    public void onError(String buildingIdentifier, ErrorType errorType) {
        DebugLog.log("model of building " + buildingIdentifier + ": " + errorType, PositioningManager.TAG);
        // Only DOWNLOADING and PROCESSING are sent to the positioning as errors. Any other type is
        // only logged.
        if (errorType == ErrorType.DOWNLOADING) {
            parent.parent.sendError(ErrorFactory.createLocationError(LocationManager.Code.BUILDING_MODEL_DOWNLOAD_ERROR, errorType.name()));
        } else if (errorType == ErrorType.PROCESSING) {
            parent.parent.sendError(ErrorFactory.createLocationError(LocationManager.Code.BUILDING_MODEL_PROCESSING_ERROR, errorType.name()));
        }
    }

    @Override
    public void onFinish(String buildingIdentifier) {
        // Success is only logged; nothing is sent to the parent.
        DebugLog.log("model of building " + buildingIdentifier + " installed", PositioningManager.TAG);
    }
}
