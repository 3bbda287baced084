package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.PoiWithDistance;
import es.zaltaren.sdk.model.location.Location;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * The SDK's folders on the device, and the closest-POI filter.
 */
public final class CacheDirFactory {

    /** The folder the tiles of every building are unzipped into. */
    public static File tilesDirectory(Context context) {
        return new File(context.getFilesDir(), "tiles");
    }

    /** The folder of the tiles of one building. */
    public static File buildingDestination(Context context, String buildingId) {
        return new File(tilesDirectory(context), String.valueOf(buildingId));
    }

    /**
     * @return the POIs on the location's floor (of the given category, when there is one), with their great-circle
     * distance to the location, nearest first, at most {@code limit} of them when it is positive.
     */
    public static List<PoiWithDistance> filterClosestPois(Collection<Poi> pois, String categoryId, int limit, Location location) {
        List<PoiWithDistance> result = new ArrayList<>();
        for (Poi poi : pois) {
            if (!location.getFloorIdentifier().equals(poi.getFloorIdentifier())
                    || (categoryId != null && !categoryId.equals(poi.getCategoryIdentifier())
                    && !poi.getCategoryIdentifiers().contains(categoryId))) {
                continue;
            }
            result.add(new PoiWithDistance(poi, location.getCoordinate().distanceTo(poi.getCoordinate())));
        }
        result.sort(Comparator.comparing(PoiWithDistance::getDistance));
        return limit > 0 && result.size() > limit ? new ArrayList<>(result.subList(0, limit)) : result;
    }
}
