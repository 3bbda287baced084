package es.zaltaren.sdk.model.cartography.calibration;

import es.zaltaren.sdk.model.cartography.Point;

import java.util.List;

/**
 * The points of a floor where calibration scans were taken, on their grid.
 */
public class Scans {
    private final Grid grid;
    private List<Point> scanPoints;

    public Scans(Grid grid) {
        this.grid = grid;
    }

    public Grid getGrid() {
        return grid;
    }

    public List<Point> getScanPoints() {
        return scanPoints;
    }

    public void setPoints(List<Point> points) {
        this.scanPoints = points;
    }
}
