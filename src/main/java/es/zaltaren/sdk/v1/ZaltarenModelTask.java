/*
 * Bundles a building model to install, its network options and a progress callback into one fixed,
 * deprecated task. emptyTask builds a task with all three null. isValid tells that task apart by
 * checking only the model, so a task that has a model but no callback or options still counts as
 * valid.
 */
package es.zaltaren.sdk.v1;

import es.zaltaren.sdk.internal.CalibrationInfo;
import es.zaltaren.sdk.internal.NetworkOptionsParcel;

/**
 * A queued download and installation of the positioning model of a building.
 */
@Deprecated
public final class ZaltarenModelTask {

    private final CalibrationInfo buildingModel;
    private final NetworkOptionsParcel options;
    private final ModelOfBuildingTaskCallback callback;

    public ZaltarenModelTask(CalibrationInfo buildingModel, NetworkOptionsParcel options, ModelOfBuildingTaskCallback callback) {
        this.buildingModel = buildingModel;
        this.options = options;
        this.callback = callback;
    }

    // The placeholder that stands while no task runs
    public static ZaltarenModelTask emptyTask() {
        return new ZaltarenModelTask(null, null, null);
    }

    public boolean isValid() {
        // Callers that get a valid task must still allow for a null callback or null options.
        return buildingModel != null;
    }

    public CalibrationInfo getBuildingModel() {
        return buildingModel;
    }

    public NetworkOptionsParcel getOptions() {
        return options;
    }

    public ModelOfBuildingTaskCallback getCallback() {
        return callback;
    }

    /**
     * The stages passed to onStep, each given with its own progress value.
     */
    public enum ProcessingSteps { VALIDATION, DOWNLOADING, INSTALLING }

    /**
     * Reports the life of a queued task, keyed by the building identifier string. An error is
     * reported with one of the ErrorType kinds.
     */
    public interface ModelOfBuildingTaskCallback {
        enum ErrorType { DOWNLOADING, PROCESSING, NOT_CALIBRATED }

        void onAddedToQueue(String buildingIdentifier);

        void onStarted(String buildingIdentifier);

        void onStep(String buildingIdentifier, ProcessingSteps step, float progress);

        void onCancel(String buildingIdentifier);

        void onError(String buildingIdentifier, ErrorType errorType);

        void onFinish(String buildingIdentifier);
    }
}
