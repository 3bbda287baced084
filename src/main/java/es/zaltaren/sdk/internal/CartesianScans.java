/*
 * Extends Scans over a grid with a collection of Cartesian points. The constructor keeps the
 * caller's collection and the getter returns that same instance, so both sides share any later
 * change.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.calibration.Grid;
import es.zaltaren.sdk.model.cartography.calibration.Scans;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.Collection;

public class CartesianScans extends Scans {
	public Collection<CartesianCoordinate> points;
	
	public CartesianScans(Grid grid, Collection<CartesianCoordinate> points) {
		super(grid);
		this.points = points;
	}

	public Collection<CartesianCoordinate> getCartesianCoordinates() {
		return points;
	}
}
