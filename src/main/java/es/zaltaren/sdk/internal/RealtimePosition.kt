/*
 * A snapshot of a device location prepared for real-time reporting. It is built through
 * Factory.fromLocation, with rounded coordinates and bearings and at least one of indoor or
 * outdoor context. equals, hashCode and toString are written out by hand over all fifteen
 * properties, so any property added must be added to all three.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.model.location.Location

class RealtimePosition internal constructor(
    val id: String,
    val userEmail: String,
    val sessionId: Long,
    @JvmField val timestamp: Long,
    val provider: String,
    @JvmField val deviceId: String,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    @JvmField val accuracy: Double,
    @JvmField var bearingDegrees: Double,
    var bearingRadians: Double,
    var quality: String,
    var bearingQuality: String,
    @JvmField val indoor: RealtimePositionIndoor?,
    @JvmField val outdoor: ClosestBuildingInfo?,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RealtimePosition) return false
        if (this.id != other.id) return false
        if (this.userEmail != other.userEmail) return false
        if (this.sessionId != other.sessionId) return false
        if (this.timestamp != other.timestamp) return false
        if (this.provider != other.provider) return false
        if (this.deviceId != other.deviceId) return false
        // Doubles are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0, which
        // matches Double.hashCode below.
        if (this.latitude.compareTo(other.latitude) != 0) return false
        if (this.longitude.compareTo(other.longitude) != 0) return false
        if (this.accuracy.compareTo(other.accuracy) != 0) return false
        if (this.bearingDegrees.compareTo(other.bearingDegrees) != 0) return false
        if (this.bearingRadians.compareTo(other.bearingRadians) != 0) return false
        if (this.quality != other.quality) return false
        if (this.bearingQuality != other.bearingQuality) return false
        if (this.indoor != other.indoor) return false
        if (this.outdoor != other.outdoor) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines every property with the usual multiplier of 31; a null indoor or outdoor
        // contributes 0.
        var result = this.id.hashCode()
        result = 31 * result + this.userEmail.hashCode()
        result = 31 * result + this.sessionId.hashCode()
        result = 31 * result + this.timestamp.hashCode()
        result = 31 * result + this.provider.hashCode()
        result = 31 * result + this.deviceId.hashCode()
        result = 31 * result + this.latitude.hashCode()
        result = 31 * result + this.longitude.hashCode()
        result = 31 * result + this.accuracy.hashCode()
        result = 31 * result + this.bearingDegrees.hashCode()
        result = 31 * result + this.bearingRadians.hashCode()
        result = 31 * result + this.quality.hashCode()
        result = 31 * result + this.bearingQuality.hashCode()
        result = 31 * result + (this.indoor?.hashCode() ?: 0)
        result = 31 * result + (this.outdoor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RealtimePosition(id=" + this.id + ", userEmail=" + this.userEmail + ", sessionId=" + this.sessionId + ", timestamp=" + this.timestamp + ", provider=" + this.provider + ", deviceId=" + this.deviceId + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", accuracy=" + this.accuracy + ", bearingDegrees=" + this.bearingDegrees + ", bearingRadians=" + this.bearingRadians + ", quality=" + this.quality + ", bearingQuality=" + this.bearingQuality + ", indoor=" + this.indoor + ", outdoor=" + this.outdoor + ")"
    }

    companion object Factory {

        /**
         * The sessionId argument fills userEmail, and lastReportedSessionId fills sessionId.
         */
        fun fromLocation(sessionId: String, lastReportedSessionId: Long, location: Location, indoor: RealtimePositionIndoor? = null, outdoor: ClosestBuildingInfo? = null) = if (indoor != null || outdoor != null) {
            RealtimePosition(
                id = String.format("%s%d", location.deviceId, location.time),
                userEmail = sessionId,
                sessionId = lastReportedSessionId,
                timestamp = location.time,
                provider = location.provider,
                deviceId = location.deviceId,
                latitude = SdkUtils.roundToDecimals(7, location.coordinate.latitude),
                longitude = SdkUtils.roundToDecimals(7, location.coordinate.longitude),
                accuracy = SdkUtils.roundToDecimals(2, location.accuracy.toDouble()),
                bearingDegrees = SdkUtils.roundToDecimals(2, location.bearing.degrees()),
                bearingRadians = SdkUtils.roundToDecimals(2, location.cartesianBearing.radians()),
                quality = location.quality.toString(),
                bearingQuality = location.bearingQuality.toString(),
                indoor = indoor,
                outdoor = outdoor,

            )
        } else {
            // Reached only when both indoor and outdoor are null; callers must pass at least one
            // of them.
            throw IllegalStateException("Both indoor and outdoor can't be null")
        }
    }
}
