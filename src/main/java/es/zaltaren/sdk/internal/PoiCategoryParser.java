/*
 * Turns a JSON array of POI categories into a list, one category per element in order, with
 * defaults for the fields an element leaves out.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.I18nString;
import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.cartography.PoiCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the POI categories: id, code, name (by language), public, icon_selected, icon_unselected and, when asked
 * for with base64_enabled, the icons themselves in icon_selected_base64 and icon_unselected_base64.
 */
public class PoiCategoryParser implements ArrayParser<List<PoiCategory>> {
    @Override
    public List<PoiCategory> parseArray(JSONArray jArray) throws JSONException {
        List<PoiCategory> categories = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject json = jArray.getJSONObject(i);
            I18nString.Builder name = new I18nString.Builder();
            JSONObject names = json.optJSONObject("name");
            // When "name" is an object, each key is a language, so {"en":"Shops"} puts "Shops"
            // under "en"; the iterator stays null when it isn't an object.
            for (Iterator<String> it = names != null ? names.keys() : null; it != null && it.hasNext(); ) {
                String language = it.next();
                name.put(language, names.getString(language));
            }
            // A plain string name such as "name":"Shops" is stored for any language, and a missing
            // one is stored as "".
            if (names == null) name.anyLanguage(json.optString("name", ""));
            // The code defaults to "" and public to true, while each base64 icon and the id
            // default to null when absent.
            PoiCategory.Builder builder = new PoiCategory.Builder().code(json.optString("code", ""))
                    .name(name.build()).isPublic(json.optBoolean("public", true))
                    .selectedIconBase64(json.optString("icon_selected_base64", null))
                    .unselectedIconBase64(json.optString("icon_unselected_base64", null));
            // Icon URLs are set only when their keys are present.
            if (json.has("icon_selected")) builder.selectedIcon(new URL(json.getString("icon_selected")));
            if (json.has("icon_unselected")) builder.unselectedIcon(new URL(json.getString("icon_unselected")));
            categories.add(builder.identifier(json.optString("id", null)).build());
        }
        return categories;
    }
}
