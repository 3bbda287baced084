package es.zaltaren.sdk.directions

/**
 * Distance algorithm to calculate the distance between two points.
 *
 */
enum class DistanceAlgorithm {
    /**
     * Haversine algorithm.
     * @property HAVERSINE Haversine algorithm.
     */
    HAVERSINE
}
