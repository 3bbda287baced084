package es.zaltaren.sdk.v1;

import android.content.Context;
import android.os.HandlerThread;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.CalibrationInfo;
import es.zaltaren.sdk.internal.DiskRepository;
import es.zaltaren.sdk.internal.StorageUtils;
import es.zaltaren.sdk.internal.IoScope;
import es.zaltaren.sdk.internal.ModelUpdater;
import es.zaltaren.sdk.internal.NetworkOptionsParcel;
import es.zaltaren.sdk.internal.RemoteDataFetcher;
import es.zaltaren.sdk.internal.ZipUtils;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenModelTask.ModelOfBuildingTaskCallback;
import es.zaltaren.sdk.v1.ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType;
import es.zaltaren.sdk.v1.ZaltarenModelTask.ProcessingSteps;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The Zaltaren Model is provided as a zip file.
 * The resource is represented by the {@link CalibrationInfo} entity.
 *
 * ZaltarenDataManager fetches the model, unpacks it and installs it.
 *
 * Given the size of the Model, a network call for it can be slow.
 * For this reason we offer the {@link ModelOfBuildingTaskCallback},
 * so you can be notified of the actual steps.
 */
@Deprecated
public final class ZaltarenDataManager {

    /**
     * Passed to every ModelUpdater created in processNextTask.
     */
    public DiskRepository diskRepository;
    public static final ZaltarenDataManager instance = new ZaltarenDataManager();

    // Model downloading tasks queue
    public ArrayList<ZaltarenModelTask> taskQueue = new ArrayList<>();
    // The currently executing model downloading task
    public ZaltarenModelTask currentTask = ZaltarenModelTask.emptyTask();

    /**
     * Must be set before a model that is not up to date reaches the download step, because
     * processNextTask calls downloadModel on it.
     */
    public RemoteDataFetcher repository = null;


    public ZaltarenDataManager() {
        HandlerThread thread = new HandlerThread("DataManagerThread");
        thread.start();
        new android.os.Handler(thread.getLooper());
    }

    /**
     * Returns the shared instance, which is created when the class loads.
     */
    public static ZaltarenDataManager getZaltarenDataManager() {
        return instance;
    }

    @Deprecated
    public synchronized void initialize(Context context) {
    }

    @Deprecated
    public synchronized void initialize(Context context, String apiKey) {
        initialize(context.getApplicationContext());
    }

    // Processes the next task on the queue
    public final void processNextTask() {
        // If there is a running task, return
        if (currentTask.isValid()) {
            // Only one task runs at a time. When idle, currentTask holds the emptyTask
            // placeholder.
            return;
        }
        // If no more tasks, return
        if (taskQueue.isEmpty()) {
            return;
        }

        // Picking new current task to run
        currentTask = taskQueue.get(0);
        // The running task stays at index 0 of the queue until finishCurrentTask removes it.
        ZaltarenModelTask modelTask = currentTask;

        // Task notifier
        CalibrationInfo building = modelTask.getBuildingModel();
        String buildingId = building.id;

        IoScope.logEvent("Thread proccessNextTask model download: " + Thread.currentThread().getName(), "thread_info");

        // Model manager
        ModelUpdater builtInModelUpdater = new ModelUpdater(building, diskRepository);

        // Notify the caller
        modelTask.getCallback().onStarted(buildingId);
        // Validation step.
        notifyStep(ProcessingSteps.VALIDATION, 0, modelTask);
        notifyStep(ProcessingSteps.VALIDATION, 100, modelTask); // [100%]

        // Only an exact millisecond match counts as up to date. An installed model that is either
        // older or newer than the server's updatedAt is downloaded again.
        long lastUpdate = builtInModelUpdater.getModelTime();
        long externalLastUpdate = building.getUpdatedAt().getTime();

        boolean isRequiredModelUpToDate = externalLastUpdate == lastUpdate;
        IoScope.logEvent("Model need updating - " + isRequiredModelUpToDate, "time_measurement");

        // Check if model is already installed
        if (isRequiredModelUpToDate) {
            // The model is up to date
            IoScope.logEvent("Building Model Exists - " + buildingId, "time_measurement");
            // Nothing is downloaded on this path, so the task finishes synchronously, and
            // finishCurrentTask starts the next queued task from here.
            File modelDir = builtInModelUpdater.modelDir;
            StorageUtils.printTree(modelDir, 0);
            builtInModelUpdater.setInstalled(true);
            modelTask.getCallback().onFinish(buildingId);
            finishCurrentTask();
            return;
        }

        // Download the model zip file
        notifyStep(ProcessingSteps.DOWNLOADING, 0, modelTask); // [0%]

        // Download handler
        NetworkOptionsParcel networkOptionsParcel = modelTask.getOptions();

        // Every path through both callbacks ends in finishCurrentTask. Without that call the queue
        // would never advance past this task.
        Handler<byte[]> builtInModelDownloadHandler = new Handler<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                IoScope.logEvent("Thread model download success: " + Thread.currentThread().getName(), "thread_info");
                notifyStep(ProcessingSteps.DOWNLOADING, 100, modelTask); // [100%]

                // Installation step
                notifyStep(ProcessingSteps.INSTALLING, 0, modelTask); // [0%]

                // Install downloaded data
                if (builtInModelUpdater.install(data)) {
                    notifyStep(ProcessingSteps.INSTALLING, 20, modelTask);

                    // Store the model generation time next to the unpacked files
                    IoScope.logEvent("Write update file - " + builtInModelUpdater.building.id, "time_measurement");
                    // This is the server updatedAt in milliseconds as decimal text; for example,
                    // 1500 is written as "1500".
                    String generation = String.valueOf(builtInModelUpdater.building.getUpdatedAt().getTime());
                    IoScope.logEvent("Thread writeUpdatedDateFile: " + Thread.currentThread().getName(), "thread_info");
                    // Written into stagingDir, so the file moves into modelDir together with the
                    // model when unpackDownloadedModel renames the directory.
                    File generationFile = new File(String.format("%s/generation.txt", builtInModelUpdater.stagingDir.getAbsolutePath()));
                    try {
                        FileWriter writer = new FileWriter(generationFile);
                        writer.write(generation);
                        writer.flush();
                        writer.close();
                    } catch (IOException e) {
                        // A write failure is only printed. Unpacking and onFinish still happen.
                        e.printStackTrace();
                    }

                    unpackDownloadedModel(builtInModelUpdater, modelTask);

                    // Notify listener that model installation is finished
                    modelTask.getCallback().onFinish(building.id);
                }
                else {
                    // When install returns false, nothing is unpacked and the caller gets a
                    // PROCESSING error.
                    IoScope.logEvent("8005 - Unable to unzip model", "time_measurement");
                    modelTask.getCallback().onError(buildingId, ErrorType.PROCESSING);
                }
                finishCurrentTask();
            }

            @Override
            public void onFailure(Error error) {
                // Read again here, because the failure arrives later than the check in
                // processNextTask.
                long lastUpdate = builtInModelUpdater.getModelTime();
                // The previous model is kept only if one exists (its time is not 0) and the
                // building is calibrated; otherwise the download failure is reported.
                if ("-1".equals(building.calibrationId) || lastUpdate == 0L) {
                    // There is no installed model to fall back to.
                    modelTask.getCallback().onError(buildingId, ErrorType.DOWNLOADING);
                    finishCurrentTask();
                    return;
                }
                // The previously installed model is kept.
                modelTask.getCallback().onFinish(buildingId);
                finishCurrentTask();
            }
        };

        // Start model download
        String modelDownloadUrl = building.downloadUrl.getValue();
        IoScope.logEvent("Thread prefetchModelOfBuilding: " + Thread.currentThread().getName(), "thread_info");

        // The download is asynchronous. currentTask stays valid, so retrieveModelForBuilding calls
        // made meanwhile only add to the queue.
        repository.downloadModel(modelDownloadUrl, networkOptionsParcel, builtInModelDownloadHandler);
    }

    /**
     * Unzips downloadDir/<calibrationId>.zip into stagingDir and expands nested archives, then
     * replaces modelDir with stagingDir.
     */
    private void unpackDownloadedModel(ModelUpdater builtInModelUpdater, ZaltarenModelTask modelTask) {
        // Unzip the model
        IoScope.logEvent("Start Unzipping Model - " + modelTask.getBuildingModel().id, "time_measurement");
        IoScope.logEvent("Thread unzipModelOfBuilding: " + Thread.currentThread().getName(), "thread_info");
        String zipPath = builtInModelUpdater.downloadDir.getAbsolutePath() + "/" + builtInModelUpdater.building.calibrationId + ".zip";
        String targetPath = builtInModelUpdater.stagingDir.getAbsolutePath();
        // Nested zip files are extracted into a folder named after them
        for (String entry : ZipUtils.unzipToList(zipPath, targetPath)) {
            if (entry.endsWith(".zip")) {
                IoScope.logEvent("Thread unzip " + entry + ": " + Thread.currentThread().getName(), "thread_info");
                String[] parts = entry.split("/");
                // Example: an entry ".../maps/floor1.zip" is expanded into "<staging>/floor1" at
                // the top of stagingDir, not beside the entry. Only one level of nesting is
                // expanded.
                ZipUtils.unzip(entry, targetPath + "/" + parts[parts.length - 1].split(".zip")[0]);
                // Each inner archive is deleted after it is expanded. The outer zip is deleted
                // once the loop ends.
                new File(entry).delete();
            }
        }
        new File(zipPath).delete();
        notifyStep(ProcessingSteps.INSTALLING, 40, modelTask);

        notifyStep(ProcessingSteps.INSTALLING, 50, modelTask);

        // Replace the installed model with the unpacked one
        builtInModelUpdater.setInstalled(false);
        // The installed flag stays false while modelDir is being replaced.
        builtInModelUpdater.stagingDir.renameTo(builtInModelUpdater.modelDir);
        File modelDir = builtInModelUpdater.modelDir;
        StorageUtils.printTree(modelDir, 0);

        // Mark the model as installed
        builtInModelUpdater.setInstalled(true);
        IoScope.logEvent("Finish Unzipping Model - " + modelTask.getBuildingModel().id, "time_measurement");
    }

    /**
     * A calibrationId of "-1" is rejected before queuing. The callback then gets NOT_CALIBRATED
     * and never gets onAddedToQueue.
     */
    public void retrieveModelForBuilding(CalibrationInfo building, NetworkOptionsParcel options, ModelOfBuildingTaskCallback callback) {
        ZaltarenModelTask modelTask = new ZaltarenModelTask(building, options, callback);

        // A "-1" identifier means there is no model to retrieve.
        if ("-1".equals(building.calibrationId)) {
            IoScope.logEvent("8005 - buildingModel has empty identifier", "time_measurement");
            callback.onError(building.id, ErrorType.NOT_CALIBRATED);
            return;
        }

        //Debe bajarse un modelo nuevo o actualizar las imagenes del viejo.
        this.taskQueue.add(modelTask);
        modelTask.getCallback().onAddedToQueue(modelTask.getBuildingModel().id);
        // Runs at once if no task is running; otherwise the task waits its turn.
        this.processNextTask();
    }

    /**
     * The next task starts from inside this call, so a chain of up-to-date models runs nested on
     * the same stack.
     */
    public final void finishCurrentTask() {
        if (!taskQueue.isEmpty()) {
            taskQueue.remove(0);
            currentTask = ZaltarenModelTask.emptyTask();
            processNextTask();
        }
    }


    /* Utils */

    public final void notifyStep(ProcessingSteps step, float stepRatePercent, ZaltarenModelTask modelTask) {
        // The percentage passed in ranges from 0 to 100 in this class.
        modelTask.getCallback().onStep(modelTask.getBuildingModel().id, step, stepRatePercent);
    }
}
