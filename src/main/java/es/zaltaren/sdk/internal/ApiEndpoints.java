/*
 * Each constant holds a relative path, and buildUrl formats it and resolves it against the shared
 * endpoint's url with OkHttp's HttpUrl. Because url is a public mutable field, changing
 * endpoint.url changes every URL built afterwards. When the base does not parse, the path is
 * parsed on its own, and when that fails too, the string comes back unresolved.
 */
package es.zaltaren.sdk.internal;

import okhttp3.HttpUrl;

/**
 * The REST paths of the Zaltaren API, relative to one base URL ({@link #endpoint}), which
 * {@link AppComponents#setApiUrl} and {@code Configuration.setDashboardURL} set.
 * A path holds a {@code %s} for each argument that {@link Endpoint#buildUrl} takes.
 */
public final class ApiEndpoints {
    public static final ApiEndpoints INSTANCE = new ApiEndpoints();
    /**
     * Starts empty, so the base becomes "/", which HttpUrl cannot parse; relative paths therefore
     * come back unchanged until the base is set.
     */
    public static final Endpoint endpoint = new Endpoint("");

    public static final Endpoint AUTH = new Endpoint("api/v1/auth/token");
    public static final Endpoint logout = new Endpoint("api/v1/auth/logout");
    public static final Endpoint buildings = new Endpoint("api/v1/buildings");
    public static final Endpoint buildingInfo = new Endpoint("api/v1/buildings/%s/info");
    public static final Endpoint FLOORS = new Endpoint("api/v1/buildings/%s/floors");
    public static final Endpoint indoorPois = new Endpoint("api/v1/buildings/%s/pois");
    public static final Endpoint EVENTS = new Endpoint("api/v1/buildings/%s/events");
    public static final Endpoint pathGraph = new Endpoint("api/v1/buildings/%s/graph");
    public static final Endpoint markedAps = new Endpoint("api/v1/buildings/%s/marked_aps");
    public static final Endpoint railWidth = new Endpoint("api/v1/buildings/%s/rail_width");
    public static final Endpoint scanUpload = new Endpoint("api/v1/buildings/%s/sim_files");
    public static final Endpoint CALIBRATIONS = new Endpoint("api/v1/buildings/%s/calibrations");
    public static final Endpoint DELETE_CALIBRATIONS = new Endpoint("api/v1/buildings/%s/calibrations/delete");
    public static final Endpoint internalGeofences = new Endpoint("api/v1/geofences/%s");
    public static final Endpoint SCANS = new Endpoint("api/v1/floors/%s/scans/%s");
    public static final Endpoint ACTIVE_SCANS = new Endpoint("api/v1/floors/%s/active_scans/%s");
    public static final Endpoint CALIBRATED_AREAS = new Endpoint("api/v1/floors/%s/calibrated_areas");
    public static final Endpoint TILES = new Endpoint("api/v1/tiles");
    public static final Endpoint ALL_POIS = new Endpoint("api/v1/pois");
    public static final Endpoint poiCategories = new Endpoint("api/v1/poi_categories");
    public static final Endpoint scanMapping = new Endpoint("api/v1/scan_mapping");
    public static final Endpoint configurations = new Endpoint("api/v1/configurations");
    public static final Endpoint organizationTheme = new Endpoint("api/v1/organizations/%s/theme");
    public static final Endpoint OCCURRENCES = new Endpoint("api/v1/events/%s/occurrences");
    public static final Endpoint OCCURRENCE_CLICKED = new Endpoint("api/v1/occurrences/%s/clicked");
    public static final Endpoint OCCURRENCE_CONVERTED = new Endpoint("api/v1/occurrences/%s/converted");
    public static final Endpoint ENTRIES_UPLOAD = new Endpoint("api/v1/logs");
    /**
     * Its argument is the whole query string: buildUrl("a=1") gives
     * .../api/v1/realtime/positions?a=1.
     */
    public static final Endpoint REALTIME_UPLOAD = new Endpoint("api/v1/realtime/positions?%s");
    public static final Endpoint REALTIME_POSITIONS = new Endpoint("api/v1/realtime/buildings/%s/positions");

    /** A url relative to the base URL made absolute; an absolute one stays as it is. */
    public String toAbsoluteUrl(String url) {
        // Goes through the same resolve as buildUrl, so while the base is unset it returns a
        // relative url unchanged.
        return endpoint.resolve(url);
    }

    public static class Endpoint {
        public String url;

        public Endpoint(String url) {
            this.url = url;
        }

        /**
         * Static factory equal to the constructor.
         */
        public static Endpoint build(String url) {
            return new Endpoint(url);
        }

        public String getUrl() {
            return url;
        }

        public String getBaseUrl() {
            return url.endsWith("/") ? url : url + "/";
        }

        public String resolve(String path) {
            HttpUrl base = HttpUrl.parse(getBaseUrl());
            HttpUrl resolved = base != null ? base.resolve(path) : HttpUrl.parse(path);
            return resolved != null ? resolved.toString() : path;
        }

        /** The absolute URL of this path, its {@code %s} replaced by the arguments. */
        public String buildUrl(String... args) {
            // Always resolves against the shared endpoint, not against this one. With no arguments
            // the path skips String.format, so a % in it is not parsed; with arguments, passing
            // fewer than the number of %s throws MissingFormatArgumentException.
            return endpoint.resolve(args.length == 0 ? url : String.format(url, (Object[]) args));
        }

        public Endpoint append(String segment) {
            // Returns a new Endpoint and leaves this one unchanged: api/v1/pois with segment 3
            // gives api/v1/pois/3.
            return new Endpoint(url + "/" + segment);
        }

        public String build() {
            return buildUrl();
        }
    }
}
