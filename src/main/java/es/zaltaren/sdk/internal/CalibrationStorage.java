package es.zaltaren.sdk.internal;

import android.content.Context;

import java.io.File;

/**
 * Holds the directory where calibrations are stored.
 */
public class CalibrationStorage {

    /**
     * Resolved once, at construction, to the "calibrations" data directory.
     */
    public File directory;

    public CalibrationStorage(Context context) {
        directory = StorageUtils.getDataDir(context, "calibrations");
    }

}
