package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.location.Location

/** Uploads the beacons of a scan, each with the place where the device was. */
internal class BleDataSender(
    private val bleData: BeaconBatch,
    private val scanner: LocationAwareScanner,
    private val location: Location
) {
    suspend fun send() = scanner.scanUploader.uploadChunks(bleData.beacons.map { beacon ->
        ScanEntry(
            bleData.timestamp, scanner.deviceId, location.coordinate.latitude, location.coordinate.longitude,
            location.cartesianCoordinate?.x, location.cartesianCoordinate?.y,
            location.buildingIdentifier, location.floorIdentifier,
            beacon.id1.toString(), beacon.id2.toString(), beacon.id3.toString(), beacon.rssi
        )
    })
}
