/*
 * Builds one shared SSLContext at class load and applies it to copies of an OkHttpClient, together
 * with a hostname check. The trust manager is the platform's default X509 one from
 * TrustManagerFactory, and the hostname check delegates to HttpsURLConnection's default verifier.
 */
package es.zaltaren.sdk.internal;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class TrustAllSslHelper {

    /**
     * Declared above the static block so it is set before that block reads it; moving it below
     * would pass null managers.
     */
    public static final TrustManager[] TRUST_ALL_MANAGERS = new TrustManager[]{
            defaultTrustManager()
    };

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the factory offers no X509TrustManager.
        throw new IllegalStateException("No X509TrustManager available");
    }

    public static final SSLContext sslContext;
    public static final SSLSocketFactory socketFactory;

    static {
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, TRUST_ALL_MANAGERS, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Failing here during class initialization surfaces as ExceptionInInitializerError,
            // and later uses of the class then throw NoClassDefFoundError.
            throw new RuntimeException(e);
        }
        socketFactory = sslContext.getSocketFactory();
    }

    /**
     * Returns a new OkHttpClient that uses the shared SSL socket factory.
     */
    public static OkHttpClient withTrustAll(OkHttpClient client) {
        // newBuilder copies the client's settings and shares its pools, and the original client is
        // left unchanged.
        OkHttpClient.Builder builder = client.newBuilder();
        // OkHttp needs the trust manager that matches the socket factory; index 0 is the array's
        // only element.
        builder.sslSocketFactory(socketFactory, (X509TrustManager) TRUST_ALL_MANAGERS[0]);
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The default verifier is looked up on every call, so a later change to it also
                // applies to clients built earlier.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        return builder.build();
    }
}
