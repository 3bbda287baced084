/*
 * Builds outgoing messages for one device mac. toLocationMessage turns an Android Location into a
 * GlobalLocationData builder that carries the raw fix plus a pose in building coordinates.
 * newMessageBuilder starts a ZaltarenMessage stamped with the mac, the current time, the building
 * id and the session start. Both methods read the building field, and toLocationMessage also reads
 * converter, so both fields must be set before either call. The timing fields and id lists are not
 * read by these methods.
 */
package es.zaltaren.sdk.internal;

import android.location.Location;
import android.os.Build;

import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.v1.messages.Messages;

import java.util.List;

public final class LocationMessageFactory {

    public final long mac;
    public LocationRequest request;
    public BuildingWithFloors building;
    public CoordinateConverter converter;
    public Route route;
    public List<Long> pendingIds;
    public List<Long> ackedIds;

    public long lastUpdateTime = 0;
    public long lastSentTime = 0;
    public long lastAckTime = 0;
    public long lastStateTime = 0;
    public long lastRouteTime = 0;
    public long lastPositionTime = 0;
    public long lastHeartbeatTime = 0;
    public long sessionStartTime = 0;

    public LocationMessageFactory(long mac) {
        this.mac = mac;
    }

    /**
     * Converts a normal Location object into a LocationMessage.
     *
     * @param location The Location to be converted.
     * @return LocationMessage ready to be Serialized.
     */
    public final GlobalLocationData.Builder toLocationMessage(Location location) {
        // The fix goes through the building's converter and its Y is flipped against the building
        // height, so y 3 in a building 20 high becomes 17.
        Coordinate coordinate = new Coordinate(location.getLatitude(), location.getLongitude());

        // get cartesian coords of the input location
        CartesianCoordinate cartesian = converter.toCartesianCoordinate(coordinate);

        // invert Y axis
        CartesianCoordinate inverted = new CartesianCoordinate(cartesian.getX(),
            building.getDimensions().getHeight() - cartesian.getY());

        // compute pose and angle
        Angle angle = Angle.fromDegrees(location.getBearing()); // android uses clockwise since north
        Angle buildingRotation = building.getRotation();
        // The bearing is negated to turn Android's clockwise angle counter-clockwise, and the
        // building rotation is subtracted.
        double pose = -angle.degrees() - buildingRotation.degrees();
        // The pose is turned a further quarter turn. Java's % keeps the sign, so the next line
        // adds 360 to land in [0, 360). For example, bearing 30 with rotation 10 gives -40, then
        // 50, so the yaw is 50 degrees; bearing 200 with rotation 0 gives -200, then -110, then
        // 250.
        double rotatedPose = (pose + 90) % 360;
        Angle rotatedAngle = Angle.fromDegrees((rotatedPose + 360) % 360);

        LocationData.Builder locationMessageBuilder = LocationData.newBuilder()
            .setLatitude((float) location.getLatitude())
            .setLongitude((float) location.getLongitude())
            .setAccuracy(location.getAccuracy())
            .setBearing(location.getBearing())
            .setSpeed(location.getSpeed())
            .setAltitude(location.getAltitude())
            .setTime(location.getTime());

        // The accuracy getters for bearing, speed and altitude exist only from Android O (API 26),
        // so older devices send the message without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locationMessageBuilder
                .setBearingAccuracy(location.getBearingAccuracyDegrees())
                .setSpeedAccuracy(location.getSpeedAccuracyMetersPerSecond())
                .setVerticalAccuracy(location.getVerticalAccuracyMeters());
        }

        // The pose takes the Y-flipped building coordinates and the yaw in radians, each narrowed
        // to float.
        Pose.Builder poseBuilder = Pose.newBuilder()
                .setX((float) inverted.getX())
                .setY((float) inverted.getY())
                .setYaw((float) rotatedAngle.radians());

            return GlobalLocationData.newBuilder()
                .setLocation(locationMessageBuilder)
                .setPose(poseBuilder);
    }

    /**
     * The building identifier is parsed as an int, so a non-numeric id throws
     * NumberFormatException. sessionStartTime is sent as 0 until it is set.
     */
    public final Messages.ZaltarenMessage.Builder newMessageBuilder() {
        return Messages.ZaltarenMessage.newBuilder()
            .setMac(mac)
            .setTimestamp(System.currentTimeMillis())
            .setBuildingId(Integer.parseInt(building.getIdentifier()))
            .setTimestampSession(sessionStartTime);
    }

    public enum Direction {
        WITHOUT_CHANGE,
        UP,
        DOWN
    }
}
