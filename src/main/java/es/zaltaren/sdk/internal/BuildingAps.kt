package es.zaltaren.sdk.internal

/** The BLE beacons and Wi-Fi access points of a building's model. */
internal class BuildingAps(val buildingId: String, val bleList: List<Ap>, val wifiList: List<Ap>) {
    class Ap(val identifier: Long)
}
