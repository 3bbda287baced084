/*
 * Launches each of the three Cordova activities under Robolectric and prints what start, its
 * JavaScript interface and a back press produced. The interface is taken from the activity's
 * WebView through Robolectric's shadow, and its methods are called by reflection, since each app
 * has its own interface class. The certificate check is tried on a local HTTPS server whose
 * certificate the JVM trusts, on the same port over plain HTTP, on a port where this run listens
 * nowhere, and on a string that is no URL. The server is stopped in finally, also when an app
 * fails to start.
 */
package com.torrelio;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.cordova.CordovaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Starts each of the three hospital apps under Robolectric and prints what it did (README: start command). */
@RunWith(RobolectricTestRunner.class)
public class AppsMain {
    @Test
    public void startAll() throws Exception {
        HttpServer server = localServer();
        String local = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        String plain = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // freePort closes its socket before returning, so nothing in this run listens on this
        // port.
        String closed = "https://127.0.0.1:" + freePort() + "/";
        try {
            for (Class<? extends CordovaActivity> app : new Class[] {
                    com.torrelio.fjd.MainActivity.class,
                    com.torrelio.hospitalgeneralvillalba.MainActivity.class,
                    com.torrelio.hospitalreyjuancarlos.MainActivity.class}) {
                CordovaActivity activity = Robolectric.buildActivity(app).setup().get();
                WebView webView = activity.findViewById(100);
                ShadowWebView shadow = shadowOf(webView);
                Object services = shadow.getJavascriptInterface("SERVICES");
                // Looked up through getClass for each app, because each app declares its own
                // interface class; getMethod finds public methods only.
                Method play = services.getClass().getMethod("isGooglePlayAvailable");
                Method ct = services.getClass().getMethod("isCertificateTransparencyValid", String.class);
                System.out.println("== " + app.getName());
                System.out.println("loaded URL: " + shadow.getLastLoadedUrl());
                System.out.println("SERVICES registered: " + services.getClass().getName());
                System.out.println("isGooglePlayAvailable(): " + play.invoke(services));
                System.out.println("isCertificateTransparencyValid(" + local + "): " + ct.invoke(services, local));
                System.out.println("isCertificateTransparencyValid(" + plain + "): " + ct.invoke(services, plain));
                System.out.println("isCertificateTransparencyValid(" + closed + "): " + ct.invoke(services, closed));
                System.out.println("isCertificateTransparencyValid(not a url): " + ct.invoke(services, "not a url"));
                // The back press goes through the dispatcher; the last JavaScript evaluated on the
                // WebView shows what the app ran for it.
                activity.getOnBackPressedDispatcher().onBackPressed();
                System.out.println("back press evaluated: " + shadow.getLastEvaluatedJavascript());
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * An HTTPS server on loopback that answers every request with 204; its self-signed certificate (made by the JDK's
     * keytool) is trusted by this JVM's HTTPS connections.
     */
    static HttpServer localServer() throws Exception {
        File keys = File.createTempFile("loopback", ".p12");
        // keytool is to create the keystore itself, so the empty temp file is removed and only its
        // unique name is kept; deleteOnExit then removes what keytool writes.
        keys.delete();
        keys.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "loopback", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "loopback")
                .inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "loopback".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "loopback".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as key store and trust store, so the self-signed certificate is
        // its own trust anchor.
        trustManagers.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // Sets the default for every HttpsURLConnection made later in this JVM, which is how the
        // apps' checks come to trust this server; it also replaces the default trust for other
        // HTTPS hosts.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        // a connection is made and left open, its request never sent: each waits on its own thread
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> {
            // A length of -1 sends the 204 with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
