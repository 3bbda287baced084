package es.zaltaren.sdk.internal;

/**
 * Uploads the next batch of stored own positions, those taken after the given timestamp.
 */
public class SyncTask implements Runnable {
    public static final int BATCH_SIZE = 100;

    public final EventUploader uploader;
    public final long timestamp;

    public SyncTask(EventUploader uploader, long timestamp) {
        this.uploader = uploader;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        if (uploader.eventDao == null) {
            EventUploader.setBusy(uploader, false);
            return;
        }
        uploader.uploadEvents(uploader.eventDao.getAfter(timestamp, BATCH_SIZE), uploader.lastTimestamp);
    }
}
