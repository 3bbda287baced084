package com.torrelio;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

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
        String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String closed = "http://127.0.0.1:" + freePort() + "/";
        try {
            for (Class<? extends CordovaActivity> app : new Class[] {
                    com.torrelio.fjd.MainActivity.class,
                    com.torrelio.hospitalgeneralvillalba.MainActivity.class,
                    com.torrelio.hospitalreyjuancarlos.MainActivity.class}) {
                CordovaActivity activity = Robolectric.buildActivity(app).setup().get();
                WebView webView = activity.findViewById(100);
                ShadowWebView shadow = shadowOf(webView);
                Object services = shadow.getJavascriptInterface("SERVICES");
                Method play = services.getClass().getMethod("isGooglePlayAvailable");
                Method ct = services.getClass().getMethod("isCertificateTransparencyValid", String.class);
                System.out.println("== " + app.getName());
                System.out.println("loaded URL: " + shadow.getLastLoadedUrl());
                System.out.println("SERVICES registered: " + services.getClass().getName());
                System.out.println("isGooglePlayAvailable(): " + play.invoke(services));
                System.out.println("isCertificateTransparencyValid(" + local + "): " + ct.invoke(services, local));
                System.out.println("isCertificateTransparencyValid(" + closed + "): " + ct.invoke(services, closed));
                System.out.println("isCertificateTransparencyValid(not a url): " + ct.invoke(services, "not a url"));
                activity.getOnBackPressedDispatcher().onBackPressed();
                System.out.println("back press evaluated: " + shadow.getLastEvaluatedJavascript());
            }
        } finally {
            server.stop(0);
        }
    }

    /** A server on loopback that answers every request with 204. */
    static HttpServer localServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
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
