package es.zaltaren.sdk.internal

/**
 * Holds a reference to the map view controller.
 */
internal class MapViewControllerHolder(val mapViewController: MapViewControllerImpl)
