/*
 * Three scan kinds whose names match CalibrationScans' gt, wifi and ble lists.
 */
package es.zaltaren.sdk.model.calibration;

public enum  ScansType {
    GT, WIFI, BLE
}
