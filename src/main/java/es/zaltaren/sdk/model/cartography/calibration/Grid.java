package es.zaltaren.sdk.model.cartography.calibration;

/**
 * The grid of a floor's calibration on which {@link Scans} lie.
 */
public class Grid {
}
