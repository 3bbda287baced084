package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.location.Location

/** Uploads the beacons of a BLE scan, each with the device's position at the time. */
internal suspend fun BleDataSender(bleData: BeaconBatch, scanner: LocationAwareScanner, location: Location) {
    val cartesian = location.cartesianCoordinate
    scanner.scanUploader.uploadChunks(bleData.beacons.map {
        ScanEntry(
            bleData.timestamp, scanner.deviceId, location.coordinate.latitude, location.coordinate.longitude,
            cartesian?.x, cartesian?.y, location.buildingIdentifier, location.floorIdentifier,
            it.id1.toString(), it.id2.toString(), it.id3.toString(), it.rssi
        )
    })
}
