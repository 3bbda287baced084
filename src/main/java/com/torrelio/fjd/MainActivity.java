/*
 * Hosts a Cordova web app and connects it to two native checks. On creation it loads the launch
 * URL, registers a WebAppInterface under the script name "SERVICES", and installs a back callback
 * that closes or hands off the back press and then calls app.onBackKeyDown() in the page. The
 * bridge reports whether Google Play services are usable and tries an HTTPS connection whose
 * hostname verifier adds Certificate Transparency checks.
 */
package com.torrelio.fjd;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.appmattus.certificatetransparency.CTHostnameVerifierBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A launch intent with cdvStartInBackground set to true sends the task behind other apps
        // at once, while the page still loads below.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        loadUrl(launchUrl);


        WebView webView = (WebView) appView.getEngine().getView();
        webView.addJavascriptInterface(
                new WebAppInterface(MainActivity.this),
                "SERVICES");

        OnBackPressedCallback callback = new OnBackPressedCallback(true ) {
            @Override
            public void handleOnBackPressed() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On API 33 and up the callback disables itself so the dispatcher's
                    // onBackPressed() reaches default back handling rather than this method again,
                    // then re-enables for the next press.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                } else {
                    finish();
                }
                // Runs in both branches, so the page hears of every press this callback receives.
                webView.evaluateJavascript("app.onBackKeyDown();", null);
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);



    }



    /**
     * Below API 33 the default handling is followed by finish() so the activity ends.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            finish();
        }
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public boolean isGooglePlayAvailable() {

            int googlePlayServiceAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.this);

            // Any status other than SUCCESS, such as missing, outdated or disabled services,
            // returns false.
            if(googlePlayServiceAvailable==ConnectionResult.SUCCESS){
                return true;
            } else {
                return false;
            }

        }
        @JavascriptInterface
        public boolean isCertificateTransparencyValid(String url) {

            // res stays false for non-HTTPS URLs, malformed URLs (MalformedURLException is an
            // IOException) and any failed connect, including a rejected hostname check.
            boolean res = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection instanceof HttpsURLConnection) {
                    // The verifier has to be installed before connect(), because the handshake
                    // that connect() starts is where it gets consulted.
                    enableCertificateTransparencyChecks(connection);
                    // Certificate Transparency checks performed when called
                    connection.connect();
                    res = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;

        }


    }

    private void enableCertificateTransparencyChecks(HttpURLConnection urlConnection) {
        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection sslConnection = (HttpsURLConnection) urlConnection;

            // Wraps the connection's current verifier, so normal hostname checks still run and CT
            // checks are added for the two included hosts.
            CTHostnameVerifierBuilder ctBuilder = new CTHostnameVerifierBuilder(sslConnection.getHostnameVerifier());

            sslConnection.setHostnameVerifier(ctBuilder
                    .includeHost("clinicnetwork-es.example")
                    .includeHost("clinicnetwork-com.example")
                    .build());
        }
    }


}
