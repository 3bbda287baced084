package es.zaltaren.sdk.wayfinding

import android.webkit.URLUtil

/**
 * Configuration class containing all information to adapt MapView
 */
class MapViewConfiguration(builder: Builder) {
    val buildingIdentifier = builder.buildingIdentifier
    @Deprecated(
        message = "Deprecated for viewerDomain",
        replaceWith = ReplaceWith("viewerDomain")
    )
    /**
     * This is an alias and always equals viewerDomain.
     */
    val baseUrl = builder.viewerDomain
    val viewerDomain = builder.viewerDomain
    @Deprecated(
        message = "Deprecated for profile",
        replaceWith = ReplaceWith("profile")
    )
    /**
     * This is an alias and always equals profile.
     */
    val remoteIdentifier = builder.profile
    val profile = builder.profile
    /**
     * Null means unset. MapView then posts no navigation-library config.
     */
    val useViewerNavigation = builder.useViewerNavigation
    val language = builder.language
    /**
     * With debug mode you can use the MapView to connect to local servers and other debug configurations.
     *
     * Enabling debug mode allows a non https-enabled URL for the field [viewerDomain].
     */
    val debugMode = builder.debugMode

    /**
     * Fields can be read but are set only through the chainable setters.
     */
    class Builder {
        var buildingIdentifier = ""
            private set
        /**
         * The https default passes build without debugMode.
         */
        var viewerDomain = "https://map-viewer.zaltaren.com"
            private set
        var profile = ""
            private set
        var useViewerNavigation: Boolean? = null
            private set
        var language: String? = null
            private set
        var debugMode = false
            private set

        /**
         * Sets the building identifier to be shown with the MapView.
         *
         * Required if the [profile] is not set.
         */
        fun setBuildingIdentifier(
            buildingIdentifier: String,
        ): Builder = apply { this.buildingIdentifier = buildingIdentifier }

        /**
         * This setter sets the viewerDomain to be shown with the MapView.
         * The viewerDomain is used to construct the url of the web app.
         *
         * Optional. Default value is used if not provided.
         */
        fun setViewerDomain(viewerDomain: String): Builder =
            apply { this.viewerDomain = viewerDomain }

        /**
         * This setter sets the customized profile to be shown with the MapView.
         *
         * Optional.
         */
        fun setProfile(profile: String): Builder =
            apply { this.profile = profile }

        /**
         * This setter is intended for advanced usage.
         * It overrides the final geolocation engine being used by default in the MapView.
         *
         * Setting it to true the MapView will directionate with the same WebAssembly engine as the WebApp.
         * Setting to false will plot the route with the SDK geolocation engine.
         */
        fun setUseViewerNavigation(useViewerNavigation: Boolean): Builder {
            this.useViewerNavigation = useViewerNavigation
            return this
        }

        /**
         * This setter sets a custom language for the MapView.
         *
         * Optional.
         */
        fun setLanguage(language: String) = apply {
            this.language = language
        }

        /**
         * With debug mode you can use the MapView to connect to local servers and other debug configurations.
         *
         * Enabling debug mode allows a non https-enabled URL for the field [viewerDomain].
         *
         * Optional.
         */
        fun setDebugMode(enabled: Boolean) = apply {
            this.debugMode = enabled
        }

        fun build(): MapViewConfiguration {
            val error = when {
                !URLUtil.isValidUrl(viewerDomain) -> "Not a valid URL"
                !debugMode && !URLUtil.isHttpsUrl(viewerDomain) -> "Using an unsecure viewerDomain (no https) is only allowed with debugMode=true"
                // isEmpty accepts a whitespace-only value here, yet MapView's isBlank checks leave
                // it out of the URL.
                profile.isEmpty() && buildingIdentifier.isEmpty() -> "profile or buildingIdentifier must not be empty"
                else -> null
            }
            // require throws IllegalArgumentException with the message, e.g. "Configuration error:
            // [Not a valid URL].".
            require(error == null) { "Configuration error: [$error]." }
            return MapViewConfiguration(this)
        }

        @Deprecated("This method is deprecated and should be replaced with setViewerDomain", ReplaceWith("setViewerDomain(String)"))
        fun setBaseUrl(baseUrl: String) = setViewerDomain(baseUrl)

        @Deprecated("This method is deprecated and should be replaced with setProfile", ReplaceWith("setProfile(String)"))
        fun setRemoteIdentifier(remoteIdentifier: String) = setProfile(remoteIdentifier)
    }
}
