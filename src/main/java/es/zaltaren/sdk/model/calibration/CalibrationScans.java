/*
 * Bundles the coordinate lists recorded for one calibration, one list per source (gt, wifi, ble),
 * under the calibration's identifier; the constructor stores the given list references without
 * copying them.
 */
package es.zaltaren.sdk.model.calibration;

import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.List;

public class CalibrationScans {
    public final String calibrationIdentifier;
    public final List<CartesianCoordinate> gt;
    public final List<CartesianCoordinate> wifi;
    public final List<CartesianCoordinate> ble;

    public CalibrationScans(
            String identifier,
            List<CartesianCoordinate> gt,
            List<CartesianCoordinate> wifi,
            List<CartesianCoordinate> ble) {

        this.calibrationIdentifier = identifier;
        this.gt = gt;
        this.wifi = wifi;
        this.ble = ble;
    }

    public String getCalibrationIdentifier() {
        return calibrationIdentifier;
    }

    public List<CartesianCoordinate> getGt() {
        return gt;
    }

    public List<CartesianCoordinate> getWifi() {
        return wifi;
    }

    public List<CartesianCoordinate> getBle() {
        return ble;
    }

    /**
     * Only null marks a source as absent, so an empty list still makes these checks return true.
     */
    public boolean hasBle() {
        return ble != null;
    }

    public boolean hasGt() {
        return gt != null;
    }

    public boolean hasWifi() {
        return wifi != null;
    }
}
