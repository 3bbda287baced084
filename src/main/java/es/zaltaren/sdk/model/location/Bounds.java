/*
 * Groups four corner coordinates of a building and writes them into a map keyed by corner name,
 * each corner as its own coordinate map. This map form is one-way: there is no fromMap, no
 * equality and no Parcel support.
 */
package es.zaltaren.sdk.model.location;

import es.zaltaren.sdk.model.MapperInterface;

import java.util.HashMap;
import java.util.Map;

/** The four corners of a building. */
public class Bounds implements MapperInterface {
    public final Coordinate southWest;
    public final Coordinate northEast;
    public final Coordinate northWest;
    public final Coordinate southEast;

    public Bounds(Coordinate southWest, Coordinate northEast, Coordinate northWest, Coordinate southEast) {
        this.southWest = southWest;
        this.northEast = northEast;
        this.northWest = northWest;
        this.southEast = southEast;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Every corner must be non-null, or this throws NullPointerException.
        map.put("southWest", southWest.toMap());
        map.put("northEast", northEast.toMap());
        map.put("northWest", northWest.toMap());
        map.put("southEast", southEast.toMap());
        return map;
    }
}
