/*
 * Empty PositioningService subclass; stop() targets this class through stopGuard.
 */
package es.zaltaren.sdk.location.internal

class FGPositioningService : es.zaltaren.sdk.location.internal.PositioningService()
