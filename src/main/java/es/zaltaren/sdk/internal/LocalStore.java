/*
 * Storage contract for room points of interest and their categories, queried by building id and
 * optionally by category ids, with bulk inserts, clear and flush; lookups may throw JSONException.
 */
package es.zaltaren.sdk.internal;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;

public interface LocalStore {

    RoomPoi findOne(String buildingId, String roomPoiId) throws JSONException;

    List<RoomPoiCategory> findAll(String buildingId) throws JSONException;

    List<RoomPoiCategory> findAllIn(String buildingId, Collection<String> categoryIds) throws JSONException;

    void clear();

    void insertAll(Collection<RoomPoiCategory> roomPoiCategories);

    List<RoomPoi> findAllFor(String buildingId, String categoryId) throws JSONException;

    void flush();

    void insertPois(Collection<RoomPoi> roomPois);
}
