package es.zaltaren.sdk.internal

internal data class RealtimePositionIndoor(
    var cartesianBearingDegrees: Double,
    var x: Double,
    var y: Double,
    var buildingId: String,
    var floorId: String)
