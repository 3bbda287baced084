package es.zaltaren.sdk.internal

/** The numeric identifier of this device (see [DeviceUtils.getDeviceId]). */
class DeviceIdentity(val id: Long)
