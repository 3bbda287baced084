/*
 * Adapts a model-building task's lifecycle callbacks to a plain Handler. Finishing is reported as
 * success and an error as failure, while queueing, starting, progress steps and cancellation do
 * not reach the handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenModelTask;

public class BuildingModelTaskAdapter implements ZaltarenModelTask.ModelOfBuildingTaskCallback {

    public final Handler handler;

    public BuildingModelTaskAdapter(RemoteDataFetcher rep, Handler handler) {
        this.handler = handler;
    }

    /**
     * Called when the task state changes to queue
     */
    @Override
    public void onAddedToQueue(String message) {

    }

    /**
     * Called when the task state changes to start
     */
    @Override
    public void onStarted(String message) {

    }

    @Override
    public void onStep(String message, ZaltarenModelTask.ProcessingSteps step, float progress) {}

    @Override
    public void onCancel(String message) {

    }

    @Override
    public void onError(String message, ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType errorType) {
        // Only the error type's name is kept: it becomes the message of a new Exception, which
        // ErrorMapper converts to the SDK error.
        handler.onFailure(ErrorMapper.fromException(new Exception(errorType.name())));
    }

    @Override
    public void onFinish(String message) {
        // No result object is produced, so the handler receives null on success.
        handler.onSuccess(null);
    }
}
