/*
 * Uploads stored RealtimePosition events to the realtime endpoint as a chain of batches.
 * startPeriodicUpload reposts a task every updateInterval that calls uploadNextBatch; when enabled
 * and not busy, that marks the uploader busy and runs a SyncTask on the executor from timestamp 0.
 * uploadEvents gzip-posts one batch. On success it deletes the batch from eventDao and runs
 * another SyncTask from the last event's timestamp. An empty batch, a failed post or a missing
 * eventDao clears busy, which ends the chain. Of the sensor callbacks, only onBeaconBatch does
 * anything.
 */
package es.zaltaren.sdk.internal;

import android.location.Location;
import android.os.Handler;

import es.zaltaren.sdk.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;

public class EventUploader implements SensorDataHolder.SensorDataListener {

    public static final String TAG = EventUploader.class.getSimpleName();

    public Handler handler = new Handler();

    public Runnable periodicTask;
    public String sessionId;
    public long lastTimestamp;
    public boolean enabled = true;
    /**
     * Stays true from uploadNextBatch until uploadEvents clears it, so ticks that arrive while a
     * chain is running are ignored.
     */
    public boolean busy = false;
    public RemoteDataFetcher apiClient;
    public int maxRetries = 2;
    public RealtimeDao eventDao;
    public final Executor executor;

    public List<Long> timestamps = new ArrayList<>();


    public LocationRequest.RealtimeUpdateInterval updateInterval;
    public List<BeaconBatch> pendingEvents = new ArrayList<>();

    public EventUploader(
            RemoteDataFetcher apiClient, Executor executor) {
        this.apiClient = apiClient;
        this.executor = executor;
    }

    @Override
    public void onAccelerometer(AccelerometerData accelerometerData) {}
    @Override
    public void onLocation(Location location) {
    }

    @Override
    public void onInertial(InertialEvent inertialEvent) {
    }

    @Override
    public void onBeacon(BeaconSample beaconSample) {}

    @Override
    public void onAltimeter(AltimeterSample altimeterSample) {
    }

    @Override
    public synchronized void onBeaconBatch(BeaconBatch beaconBatch) {
        // Each new batch is inserted at index 0, so the list runs newest first.
        pendingEvents.add(0, beaconBatch);
    }

    @Override
    public void onAcceleration(AccelerationData accelerationData) {}

    @Override
    public void onAffineTransform(AffineTransform affineTransform) {}

    @Override
    public void onWifi(WifiData wifiScan) {}

    @Override
    public void onSensorReading(SensorReading sensorReading) {}

    public final synchronized void startPeriodicUpload() {
        // Cancels the previous task, so calling this again does not leave two cycles running.
        if (periodicTask != null) {
            handler.removeCallbacks(periodicTask);
        }
        periodicTask = new Runnable() {
            @Override public void run() {
                // The task reschedules itself before it uploads, and updateInterval is read again
                // at every tick. updateInterval must be set before startPeriodicUpload, because it
                // is dereferenced here and in the first post.
                handler.postDelayed(periodicTask, updateInterval.getInterval());
                uploadNextBatch();
            }
        };
        handler.postDelayed(periodicTask, updateInterval.getInterval());
    }

    public final synchronized void uploadNextBatch() {
        if (enabled && !busy) {
            busy = true;
            synchronized (this) {
                executor.execute(new SyncTask(this, 0L));
            }
        }
    }

    /**
     * Static so the anonymous upload handler can clear the flag; it returns the value it was
     * given.
     */
    public static boolean setBusy(EventUploader uploader, boolean busy) {
        uploader.busy = busy;
        return busy;
    }

     public synchronized void uploadEvents(final List<RealtimePosition> events,
                                           final long attempt) {
        // An empty batch means there is nothing left to send, so the chain ends here.
        if (events.isEmpty()) {
            busy = false;
            return;
        }


        es.zaltaren.sdk.utils.Handler<Object> uploadHandler = new es.zaltaren.sdk.utils.Handler<Object>() {
            @Override
            public synchronized void onFailure(es.zaltaren.sdk.error.Error error) {
                setBusy(EventUploader.this, false);
            }

            @Override
            public void onSuccess(Object data) {
                // Deletion and the next batch run on the executor, not on the thread that
                // delivered the response.
                executor.execute(() -> deleteAndContinue(events));
            }

            // Removes the uploaded events and schedules the next batch after the last uploaded timestamp.
            private void deleteAndContinue(List<RealtimePosition> events) {
                // Without a DAO the sent events cannot be removed, so the chain stops rather than
                // continuing.
                if (eventDao == null) {
                    setBusy(EventUploader.this, false);
                } else {
                    eventDao.delete(events);
                    // The last element's timestamp becomes the start of the next SyncTask. For
                    // example, a batch whose final entry has timestamp 250 leads to SyncTask(this,
                    // 250).
                    long timestamp = events.get(events.size() - 1).timestamp;
                    synchronized (EventUploader.this) {
                        executor.execute(new SyncTask(EventUploader.this, timestamp));
                    }
                }
            }
        };
        try {
            // attempt is passed into the serializer, and the query string is built from the same
            // events.
            new GzipPostRequest<>(apiClient.httpClient, ApiEndpoints.REALTIME_UPLOAD, null)
                    .post(new PositionPayloadSerializer(attempt).serialize(events),
                            new String[]{ErrorFactory.buildBeaconQuery(events)}, null, uploadHandler);
        } catch (JSONException e) {
            // A serialization error takes the same path as a failed post, so busy is still
            // cleared.
            uploadHandler.onFailure(ErrorMapper.fromException(e));
        }

     }

    public List<String> devicesToFollow = new ArrayList<>();

    /**
     * Keeps the caller's list reference as is.
     */
    public void setDevicesToFollow(List<String> devices) { devicesToFollow = devices; }
}
