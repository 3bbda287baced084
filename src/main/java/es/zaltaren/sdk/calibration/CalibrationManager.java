package es.zaltaren.sdk.calibration;

import es.zaltaren.sdk.model.calibration.CalibrationReport;
import es.zaltaren.sdk.model.calibration.CalibrationScans;
import es.zaltaren.sdk.model.calibration.LocalCalibration;
import es.zaltaren.sdk.model.calibration.RemoteCalibration;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.utils.Handler;

import java.io.IOException;
import java.util.List;

/**
 * Manages the calibration processes.
 */
public interface CalibrationManager {
    /**
     * @param point A calibration point.
     * @return true if the point was added.
     */
    boolean add(Coordinate point);

    void cancel();

    CalibrationReport stop();

    /**
     * Begins a calibration with the given request and starting coordinate. Progress and errors are
     * reported through the listener, with errors given as a Code value.
     */
    void start(CalibrationRequest request, Coordinate currentCoordinate, CalibrationListener listener);

    /**
     * Undoes the last added point.
     *
     * @return the report of the current calibration process.
     */
    CalibrationReport undoPoint();

    /**
     * Redoes the last undone point.
     *
     * @return the report of the current calibration process.
     */
    CalibrationReport redoPoint();

    /**
     * @return true after a start() call; false after a stop() call.
     */
    boolean isCalibrating();

    /**
     * Save the current calibration.
     *
     * @return A LocalCalibration object with the info of the current calibration record.
     */
    LocalCalibration save() throws IOException;

    /**
     * @return The current calibration.
     */
    LocalCalibration getCurrentCalibration();

    /**
     * @return All the saved calibrations.
     */
    List<LocalCalibration> getSavedCalibrations();

    /**
     * Uploads the given calibrations to the server.
     *
     * @param calibrations The calibrations chosen.
     */
    void upload(List<LocalCalibration> calibrations, Handler<List<LocalCalibration>> handler);

    /**
     * Fetches the calibrations of the given building from the server.
     */
    void fetchCalibrations(Building building, Handler<List<RemoteCalibration>> handler);

    /**
     * Deletes the given local calibrations.
     *
     * @param calibrations The list of calibrations to be removed.
     */
    void delete(List<LocalCalibration> calibrations);

    /**
     * Unlike delete(List) for local calibrations, removing remote ones needs the building, and
     * completion is reported through the handler.
     */
    void delete(Building building, List<RemoteCalibration> calibrations, Handler<Object> handler);

    /**
     * Error reasons passed to CalibrationListener.onError.
     */
    enum Code {
        /**
         * The calibration timed out.
         */
        TIMEOUT,
        /**
         * The calibration gave an empty scan.
         */
        EMPTY_SCAN,
        /**
         * There are not enough scans.
         */
        NOT_ENOUGH_SCANS,
        /**
         * Wi-Fi scanning is not active.
         */
        WIFI_SCANNING_DEACTIVATED,
        /**
         * Wi-Fi scanning was throttled.
         */
        WIFI_THROTTLED,
        /**
         * Unknown code.
         */
        UNKNOWN
    }

    /**
     * These fetch methods return nothing directly; the scans for the floor arrive through the
     * handler. They come in Active and plain variants for each scan source: Wi-Fi, BLE and Gt.
     */
    void fetchActiveWifiScans(Floor floor, Handler<List<CalibrationScans>> handler);

    void fetchActiveBleScans(Floor floor, Handler<List<CalibrationScans>> handler);

    void fetchActiveGtScans(Floor floor, Handler<List<CalibrationScans>> handler);

    void fetchWifiScans(Floor floor, Handler<List<CalibrationScans>> handler);

    void fetchBleScans(Floor floor, Handler<List<CalibrationScans>> handler);

    void fetchGtScans(Floor floor, Handler<List<CalibrationScans>> handler);

    /**
     * As with the remote delete, the building is passed along with the calibrations, and the
     * result comes back through the handler.
     */
    void disableCalibrations(Building building, List<RemoteCalibration> calibrationsSet, Handler<Object> handler);

    void enableCalibrations(Building building, List<RemoteCalibration> calibrationsSet, Handler<Object> handler);

    void cancelOngoingCalibrationForWifiThrottling();

    void cancelOngoingCalibrationForWiFiScanning();
    /**
     * Deletes last path from the survey
     */
    @Deprecated
    CalibrationReport removeLast();
}
