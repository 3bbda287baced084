package es.zaltaren.sdk.model;

/** A resource that belongs to a floor of a building. */
public interface FloorResource extends BuildingResource {
    String getFloorIdentifier();
}
