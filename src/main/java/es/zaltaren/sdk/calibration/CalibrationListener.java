package es.zaltaren.sdk.calibration;

/**
 * Receives updates during the calibration process.
 */
public interface CalibrationListener {
    /**
     * This function will be called when the distance calibrated has changed.
     *
     * @param distance The distance calibrated.
     */
    void onDistanceCalibratedUpdate(float distance);

    /**
     * This function will be called when the speed has changed.
     *
     * @param speed The speed.
     */
    void onSpeedUpdate(float speed);

    /**
     * This function will be called when the pedometer speed has changed.
     *
     * @param speed The pedometer speed.
     */
    void onPedometerSpeedUpdate(float speed);

    /**
     * This function will be called when a new wifi scan is completed.
     *
     * @param found The scan result value.
     */
   void onWifiScanned(int found);

    /**
     * This function will be called when a new BLE scan is completed.
     *
     * @param found The scan result value.
     */
    void onBleScanned(int found);

    /**
     * This function will be called when there is an error.
     *
     * @param code The error code.
     */
    void onError(CalibrationManager.Code code);
}
