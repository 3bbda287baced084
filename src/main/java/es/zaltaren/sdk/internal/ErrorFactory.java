package es.zaltaren.sdk.internal;

import android.location.Location;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

import org.altbeacon.beacon.Beacon;

/**
 * Helpers shared by the SDK's components.
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    /** An error of the location domain. */
    public static SdkError createLocationError(int code, String message) {
        SdkError.Builder builder = ErrorMapper.newErrorBuilder();
        builder.domain = Error.Domain.LOCATION;
        builder.code = code;
        builder.message = message;
        return new SdkError(builder);
    }

    /** @return the meters from {@code location} to the rectangle of {@code building} (0 inside it). */
    public static float distanceOutsideBuilding(Building building, Location location) {
        if (building == null) return Float.MAX_VALUE;
        CartesianCoordinate c = new CoordinateConverter(building.getDimensions(), building.getCenter(), building.getRotation())
                .toCartesianCoordinate(new Coordinate(location.getLatitude(), location.getLongitude()));
        double dx = Math.max(0, Math.max(-c.x, c.x - building.getDimensions().getWidth()));
        double dy = Math.max(0, Math.max(-c.y, c.y - building.getDimensions().getHeight()));
        return (float) Math.hypot(dx, dy);
    }

    /** @return the key of a beacon in the building models: major * 65536 + minor. */
    public static long beaconToKey(Beacon beacon) {
        return beacon.getId2().toInt() * 65536L + beacon.getId3().toInt();
    }
}
