/*
 * A mutable indoor position with bearing, x, y, building and floor, exposed to Java as plain
 * fields.
 */
package es.zaltaren.sdk.internal

data class RealtimePositionIndoor(
    @JvmField var cartesianBearingDegrees: Double,
    @JvmField var x: Double,
    @JvmField var y: Double,
    @JvmField var buildingId: String,
    @JvmField var floorId: String)
