/*
 * Turns a building-info JSON object into a BuildingInfo. The building's own fields come from the
 * same object, and the floors, events and geofences come from their arrays. The POIs go to the
 * indoor or the outdoor list by each one's isIndoor.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Poi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parsers of the building info of the API. */
public final class ParserRegistry {

    /**
     * Parses a building's info: the building's fields, with its "floors", "pois" (indoor and outdoor, told apart by
     * their "position" or "location") and "geofences".
     */
    public static final class ConfigParser implements JsonParser<BuildingInfo> {
        @Override
        public BuildingInfo parse(JSONObject json) throws JSONException {
            JSONArray floors = json.optJSONArray("floors"), pois = json.optJSONArray("pois");
            JSONArray geofences = json.optJSONArray("geofences");
            List<Poi> indoor = new ArrayList<>(), outdoor = new ArrayList<>();
            // A missing "pois" array is parsed as an empty one, so both POI lists come out empty
            // instead of failing.
            for (Poi poi : new ListParser<Poi>(new PoiJsonParser()).parseArray(pois != null ? pois : new JSONArray())) {
                (poi.isIndoor() ? indoor : outdoor).add(poi);
            }
            // Geofences default to an empty list when absent, while the floors and events arrays
            // are passed on as optJSONArray gave them, null included.
            return new BuildingInfo.Builder()
                    .building(new BuildingsParser.ItemParser().parse(json))
                    .floors(new ListParser<Floor>(new FloorJsonParser()).parseArray(floors))
                    .events(new EventParser.ListParser().parseArray(json.optJSONArray("events")))
                    .indoorPOIs(indoor)
                    .outdoorPOIs(outdoor)
                    .geofences(geofences != null ? new GeofenceListParser().parseArray(geofences) : new ArrayList<>())
                    .build();
        }
    }
}
