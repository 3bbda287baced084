package es.zaltaren.sdk.model.location.groundtruth;

/**
 * The user's true position on a floor, in the building's cartesian metres, given by the app.
 */
public class GroundTruthEvent {
    public final float x;
    public final float y;
    public final int floorId;

    public GroundTruthEvent(float x, float y, int floorId) {
        this.x = x;
        this.y = y;
        this.floorId = floorId;
    }
}
