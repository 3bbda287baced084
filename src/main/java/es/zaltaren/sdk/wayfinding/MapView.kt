package es.zaltaren.sdk.wayfinding

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import es.zaltaren.sdk.R
import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.internal.AppComponents
import es.zaltaren.sdk.internal.ErrorMapper
import es.zaltaren.sdk.internal.MapViewControllerImpl
import es.zaltaren.sdk.internal.NavigationWebBridge
import es.zaltaren.sdk.internal.JsMessageHandler
import es.zaltaren.sdk.internal.SdkError
import org.json.JSONArray
import org.json.JSONObject

/**
 * This class is the MapView that the SDK provides.
 *
 * To configure the MapView, you must invoke [load] with a [MapViewConfiguration] and a [MapViewCallback].
 *
 * This view does not depend on any android MapView.
 */
class MapView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * These three are set only by load; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapViewConfiguration: MapViewConfiguration
    private lateinit var mapViewCallback: MapViewCallback
    private lateinit var mapViewControllerImpl: MapViewControllerImpl
    private val mapWebView: WebView
    private val webViewMessenger: NavigationWebBridge

    init {
        inflate(context, R.layout.mapview, this)
        // Throws at construction if the mapview layout lacks a WebView with this id.
        mapWebView = findViewById<WebView>(R.id.mapWebView)!!
        webViewMessenger = NavigationWebBridge(mapWebView)
    }

    interface MapViewCallback {
        /** Invoked after the MapView has finished its initial load. */
        fun onLoad(mapViewController: MapViewController)

        /**
         * Invoked when an error occurs while loading the MapView.
         */
        fun onError(error: Error)
    }

    private fun getUri(): String {
        val buildingId = "&buildingid=${mapViewConfiguration.buildingIdentifier}"
        val language = "&lng=${mapViewConfiguration.language}"
        val poiRepository = AppComponents.remoteDataFetcher
        // apikey comes first because the endpoint already ends with "?", so it takes no leading
        // "&".
        val apiKey = "apikey=${synchronized(poiRepository) { poiRepository.settings.credentials.apiKey }}"
        val mode = "&mode=embed"
        val deviceId = "&deviceId=${ZaltarenSdk.getDeviceID()}"
        // remoteIdentifier holds the same value as profile. A blank value adds no path segment.
        val profile = if (mapViewConfiguration.remoteIdentifier.isBlank()) "" else "/id/${mapViewConfiguration.remoteIdentifier}"
        val endpoint = mapViewConfiguration.viewerDomain + profile + "?"
        val sb = StringBuilder()
            .append(endpoint)
            .append(apiKey)
            .append(mode)
        if (mapViewConfiguration.buildingIdentifier.isNotBlank()) sb.append(buildingId)
        if (mapViewConfiguration.language != null) sb.append(language)
        sb.append(deviceId)
        return sb.toString()
    }

    /**
     * Loads the MapView with the data in [mapViewConfiguration].
     *
     * @param configuration Configuration needed to configure correctly the MapView.
     * @param callback Callback used to communicate load results to the MapView creator.
     * @see [onLoad]
     */
    fun load(configuration: MapViewConfiguration, callback: MapViewCallback) {
        this.mapViewConfiguration = configuration
        this.mapViewCallback = callback
        // Order matters: the client and JS interface must be in place before loadUrl, since an
        // added interface only appears after the next page load.
        mapWebView.settings.javaScriptEnabled = true
        mapWebView.settings.domStorageEnabled = true
        configureWebView(callback)
        // The controller must exist before JsMessageHandler wraps it.
        mapViewControllerImpl = MapViewControllerImpl(this@MapView, webViewMessenger)
        mapWebView.addJavascriptInterface(
            JsMessageHandler(mapViewControllerImpl),
            "ZaltarenWebView"
        )
        val uri = getUri()
        mapWebView.loadUrl(uri)
    }

    // Sets a WebViewClient that handles external links and load errors:
    private fun configureWebView(callback: MapViewCallback) {
        mapWebView.webViewClient = object : WebViewClient() {
            // This method is called when the WebView does not handle a link
            // on its own (e.g. when clicking on a pdf url)
            // newer API (24+):
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request gives the string "null" here.
                val webUrl = request?.url.toString()

                // If this link is in viewerDomain, this is interpreted by the WebView by default (default behavior).
                return if (isInViewerDomain(request?.url)) {
                    return false
                }
                // If this link is external, we must trigger the onExternalLinkClicked callback if available,
                // and call the callback, or open the default browser.
                else {
                    // Returning true cancels the WebView's own navigation. The controller handles
                    // the URL.
                    mapViewControllerImpl.triggerOnExternalLinkClicked(webUrl)
                    true
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures reach onError. Failed subresources such as images are
                // ignored.
                if (request.isForMainFrame) callback.onError(
                    SdkError(ErrorMapper.newErrorBuilder().apply {
                        code = error.errorCode
                        message = error.description.toString()
                    })
                )
            }

            @Deprecated("Deprecated override, suggested method already implemented.")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The guard covers attachment before load. If load runs after attaching, the listener is
        // registered only on the next attach.
        if (::mapViewControllerImpl.isInitialized) mapViewControllerImpl.locationForwarder.registerLocationListener()
    }

    override fun onDetachedFromWindow() {
        // The listener is unregistered before super, while the view is still attached.
        if (::mapViewControllerImpl.isInitialized) mapViewControllerImpl.locationForwarder.unregisterLocationListener()
        super.onDetachedFromWindow()
    }

    private fun isInViewerDomain(url: Uri?): Boolean {
        if (url == null) return false
        val viewer = Uri.parse(mapViewConfiguration.viewerDomain)
        val viewerHost = viewer.host ?: return false
        return url.scheme.equals(viewer.scheme, ignoreCase = true) &&
            viewerHost.equals(url.host, ignoreCase = true) &&
            url.port == viewer.port
    }

    /**
     * When useViewerNavigation is null, no config message is posted. True sends
     * [{"key":"internal.navigationLibrary","value":"webAssembly"}].
     */
    internal fun notifyMapViewLoad() {
        // Send one-time configs when the map view has loaded:
        (mapViewConfiguration.useViewerNavigation
            // Building JSON with that structure: [ {'key': 'key', 'value': 'value'}, ... ]:
            ?.let { useViewerNavigation ->
                val configItems = JSONArray()
                    .put(
                        JSONObject().apply {
                            put("key", "internal.navigationLibrary")
                            put("value", if (useViewerNavigation) "webAssembly" else "sdk")
                        }
                    )
                    .toString()
                webViewMessenger.postMessage("app.set_config_item", configItems)
            })

        // onLoad runs after the config message is posted.
        this@MapView.mapViewCallback.onLoad(mapViewControllerImpl)
    }
}
