/*
 * Builds an organization's theme from the object under "theme_colors", which ThemeColorsParser
 * reads.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.organization.OrganizationTheme;
import es.zaltaren.sdk.model.organization.ThemeColors;

import org.json.JSONException;
import org.json.JSONObject;

/** Parses an organization's theme: {@code {"theme_colors": {"primary": "RRGGBB", ...}}}. */
public final class OrganizationThemeParser implements JsonParser<OrganizationTheme> {
    @Override
    public OrganizationTheme parse(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when "theme_colors" is missing or isn't an object.
        return new OrganizationTheme((ThemeColors) new ThemeColorsParser().parse(json.getJSONObject("theme_colors")));
    }
}
