package es.zaltaren.sdk;

import android.content.Context;

import es.zaltaren.sdk.internal.AppComponents;
import es.zaltaren.sdk.internal.ApiEndpoints;
import es.zaltaren.sdk.internal.CacheManager;
import es.zaltaren.sdk.internal.HttpRequester;
import es.zaltaren.sdk.internal.JwtAuthClient;
import es.zaltaren.sdk.internal.CacheStore;
import es.zaltaren.sdk.internal.RemoteDataFetcher;
import es.zaltaren.sdk.internal.TrustAllSslHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;

/**
 * Public settings for the SDK. The mutating methods synchronize on this instance. The SSL and
 * credential changes also lock the shared state objects they modify.
 */
public class Configuration {
    public final RemoteDataFetcher sdkState;
    public final HttpRequester accountSettings;
    public final CacheStore sessionHandler;
    public long cacheMaxAge;
    public boolean useRemoteConfig = true;
    public boolean useExternalLocations;

    public Configuration(RemoteDataFetcher sdkState, HttpRequester accountSettings,
                  CacheStore sessionHandler) {
        this.sdkState = sdkState;
        this.accountSettings = accountSettings;
        this.sessionHandler = sessionHandler;
        // The default cache lifetime is 1 hour, stored as 3,600,000 ms.
        setCacheMaxAge(1, TimeUnit.HOURS);
        useExternalLocations = false;
    }

    /**
     * Allow to perform peer verification for invalid SSL certificates.
     * <br></br>
     * <em>WARNING Please use with caution. DO NOT USE in production code.</em>
     *
     * @param allowInvalidSSLCertificate A boolean
     * @return True if operation was successful; false otherwise.
     */
    public synchronized boolean allowInvalidSSLCertificate(boolean allowInvalidSSLCertificate) {
        // Locks are taken in this order: this instance, then sdkState, then its endpoint
        // requester, then that requester's auth client. Code that holds several of these locks
        // should keep the same order.
        synchronized (sdkState) {
            HttpRequester requester = sdkState.endpoint;
            synchronized (requester) {
                if (allowInvalidSSLCertificate) {
                    requester.client = TrustAllSslHelper.withTrustAll(requester.client);
                    requester.allowInvalidSSLCertificate = true;
                } else {
                    // Turning the option off builds a new client through buildClient rather than
                    // undoing the wrap on the current one.
                    requester.client = requester.buildClient();
                    requester.allowInvalidSSLCertificate = false;
                }
                // The authentication client keeps its own HTTP client, which follows the same setting
                JwtAuthClient authClient = requester.credentials;
                synchronized (authClient) {
                    if (allowInvalidSSLCertificate) {
                        authClient.httpClient = TrustAllSslHelper.withTrustAll(authClient.httpClient);
                    } else {
                        // The auth client is likewise reinitialised through initClient instead of
                        // being unwrapped.
                        authClient.initClient();
                    }
                }
            }
        }
        // The result is always true, so callers cannot detect a failure from it.
        return true;
    }

    public boolean isAllowInvalidSSLCertificate() {
        // The flag is only written while sdkState is held, so reading it under the same lock sees
        // the latest value.
        synchronized (sdkState) {
            return sdkState.endpoint.allowInvalidSSLCertificate;
        }
    }

    /**
     * Returns the current login email account.
     *
     * @return the login account if set; null otherwise
     */
    public synchronized String currentEmailAccount() {
        // The setters in this class write this email while holding this instance's lock, so this
        // read never sees a half-applied change from them.
        return accountSettings.credentials.email;
    }


    /**
     * Returns the milliseconds of the maximum time an object persisted in cache is considered valid.
     *
     * @return the cache maximum time.
     */
    public long getCacheMaxAge() {
        return cacheMaxAge;
    }

    /**
     * Returns the URL of the Zaltaren dashboard used by the SDK.
     *
     * @return the URL string associated with the dashboard.
     */
    public synchronized String getDashboardURL() {
        return ApiEndpoints.endpoint.getUrl();
    }

    /**
     * Get the language used to locate the user.
     *
     * @return Always an empty string.
     */
    @Deprecated
    public String getLanguage() {
        return "";
    }

    /**
     * Get the flag to indicate if external locations should be used.
     *
     * @return The boolean flag (true / false).
     */
    public boolean getUseExternalLocaltions() {
        return useExternalLocations;
    }

    /**
     * Sets whether the configuration is taken from the remote server.
     * @param useRemoteConfig If it's necessary to set the configuration by remote (by default is
     *                        true)
     *
     */
    public void setUseRemoteConfig(boolean useRemoteConfig){
        this.useRemoteConfig = useRemoteConfig;
    }

    /**
     * @return true if the configuration is going to be set according to the information fetched
     * by remote.
     */
    public boolean isUseRemoteConfig() {
        return useRemoteConfig;
    }

    /**
     * Set the maximum time an object persisted in cache is considered valid.
     * Default value is 1 hour.
     *
     * @param maxAge        the maximum age of the cached objects, expressed in 'timeUnit'.
     * @param timeUnit unit of 'maxAge' param.
     * @return True if operation was successful; false otherwise
     */
    public synchronized boolean setCacheMaxAge(long maxAge, TimeUnit timeUnit) {
        // Zero is accepted and stores 0 ms. TimeUnit.toMillis saturates at Long.MAX_VALUE for very
        // large values instead of overflowing.
        if (maxAge < 0) throw new IllegalArgumentException("maxAge was a negative number");
        if (timeUnit == null) throw new IllegalArgumentException("timeUnit was null");
        cacheMaxAge = timeUnit.toMillis(maxAge);
        return true;
    }

    /**
     * Set an API Key to authenticate the scripts.
     *
     * @param email  The email of the zaltaren account.
     * @param apiKey The apiKey associated to the zaltaren account that will be used for authenticating
     * @return True if operation was successful; false otherwise
     */
    public synchronized boolean setApiKey(String email, String apiKey) {
        if (email == null || email.length() == 0)
            throw new IllegalArgumentException("email was null or empty");
        if (apiKey == null || apiKey.length() == 0)
            throw new IllegalArgumentException("apiKey was null or empty");

        JwtAuthClient authClient = accountSettings.credentials;
        synchronized (authClient) {
            // Credentials.basic yields the full HTTP Basic header value for email:apiKey, so it
            // changes when either the email or the key changes. That encoded value, not the raw
            // key, is kept in password and used for the comparison.
            String credentials = Credentials.basic(email, apiKey);
            // Only replace the stored credentials when they actually change
            if (!credentials.equals(authClient.password)) {
                authClient.clearCredentials();
                authClient.currentAuthType = authClient.authType = JwtAuthClient.AuthType.APIKEY;
                authClient.email = email;
                authClient.apiKey = apiKey;
                authClient.password = credentials;
            }
        }

        /* This will be called even if apiKey is set with the same value. */
        ((CacheManager) sessionHandler).initialize(email);

        return true;
    }

    /**
     * Set the base URL of Zaltaren dashboard used by the SDK.
     * <b>Warning:</b> be careful changing this value, if not the SDK may not work properly.
     *
     * @param url the base URL of Zaltaren dashboard used by the SDK.
     */
    public synchronized void setDashboardURL(String url) {
        // A null URL is ignored without error. An unchanged URL returns before AppComponents is
        // told anything.
        if (url == null) return;
        ApiEndpoints.Endpoint endpoint = ApiEndpoints.endpoint;
        if (url.equals(endpoint.getUrl())) return;
        // Both the endpoint object and AppComponents are updated so that they keep the same base
        // URL.
        endpoint.url = url;
        AppComponents.setApiUrl(url);
    }

    /**
     * Deprecated; this method has no effect.
     *
     * @param lang The locale tag.
     */
    @Deprecated
    public void setLanguage(String lang) {

    }

    /**
     * Deprecated; this method has no effect.
     *
     * @param context A Context
     */
    @Deprecated
    public void setLanguageFromSystem(Context context) {

    }

    /**
     * Sets whether external locations should be used.
     *
     * @param useExternalLocations : A boolean
     */
    public void useExternalLocations(boolean useExternalLocations) {
        this.useExternalLocations = useExternalLocations;
    }

    /**
     * User Pass authentication
     *
     * @param email The email of the zaltaren account.
     * @param pass  The password associated to the zaltaren account that will be used for authenticating
     * @return True if operation was successful; false otherwise
     */
    public synchronized boolean setUserPass(String email, String pass) {
        if (email == null || email.length() == 0)
            throw new IllegalArgumentException("email was null or empty");
        if (pass == null || pass.length() == 0)
            throw new IllegalArgumentException("password was null or empty");

        JwtAuthClient authClient = accountSettings.credentials;
        synchronized (authClient) {
            // As in setApiKey, the stored and compared value is the encoded Basic header of
            // email:pass, not the raw password.
            String credentials = Credentials.basic(email, pass);
            // Only replace the stored credentials when they actually change
            if (!credentials.equals(authClient.password)) {
                authClient.clearCredentials();
                authClient.currentAuthType = authClient.authType = JwtAuthClient.AuthType.USERPASS;
                authClient.email = email;
                authClient.password = credentials;
            }
        }

        /* This will be called even if user-pass is set with the same value. */
        ((CacheManager) sessionHandler).initialize(email);
        return true;
    }
}
