package es.zaltaren.sdk.internal;

import java.util.List;

/**
 * The access points and beacons of the installed models (table model_aps), by building.
 */
public interface ModelApDao {

    void insertAll(List<ModelAp> aps);

    /**
     * Only one building's rows are removed; deleteAll clears them for every building.
     */
    void deleteByBuilding(String buildingId);

    void deleteAll();

    /** The buildings among the given ones whose model holds the given ids of the given type, with their count. */
    List<BuildingMatches> findMatchingBuildings(List<String> mapBuildingIds, List<Long> mapApIds, String type);

    List<ModelAp> getAll();
}
