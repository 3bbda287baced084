package es.zaltaren.sdk.internal

/**
 * The checks that a location request passes, in order, before the location updates start.
 */
class LocationValidatorChain {
    val items = ArrayList<LocationValidator>()
}
