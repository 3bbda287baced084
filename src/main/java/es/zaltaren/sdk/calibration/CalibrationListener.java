package es.zaltaren.sdk.calibration;

/**
 * Receives updates during the calibration process.
 */
public interface CalibrationListener {
    /**
     * This function will be called when the distance calibrated has changed.
     *
     * @param v The distance calibrated.
     */
    void onDistanceCalibratedUpdate(float v);

    /**
     * This function will be called when the speed has changed.
     *
     * @param v The speed.
     */
    void onSpeedUpdate(float v);

    /**
     * This function will be called when the pedometer speed has changed.
     *
     * @param v The pedometer speed.
     */
    void onPedometerSpeedUpdate(float v);

    /**
     * This function will be called when a new wifi scan is completed.
     *
     * @param support The scan result value.
     */
   void onWifiScanned(int support);

    /**
     * This function will be called when a new BLE scan is completed.
     *
     * @param encontrados The scan result value.
     */
    void onBleScanned(int encontrados);

    /**
     * This function will be called when there is an error.
     *
     * @param code The error code.
     */
    void onError(CalibrationManager.Code code);
}
