package es.zaltaren.sdk.internal

/** The upload of the device's own positions while positioning runs with a realtime update interval. */
interface RealtimeManager
