package es.zaltaren.sdk.internal;

import static org.junit.Assert.assertEquals;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.realtime.RealTimeData;
import es.zaltaren.sdk.realtime.RealTimeListener;
import es.zaltaren.sdk.realtime.RealTimeRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S13: the realtime manager hands on the positions that other devices uploaded to the server for the building. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {

    /** POSTs a body to the server as the account, answers the response text. */
    static String post(String url, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-API-EMAIL", "ana@example.com");
        c.setRequestProperty("X-API-KEY", "ana-key-1");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void receivesThePositionAnotherDeviceUploaded() throws Exception {
        ApiServer server = SdkMain.startSdk();
        try {
            ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
            String base = ZaltarenSdk.configuration().getDashboardURL() + "api/v1/";
            String token = new JSONObject(post(base + "auth/token", null, "")).getString("access_token");
            post(base + "realtime/positions", token, "{\"indoor_position\": [{\"device_id\": \"A\", \"timestamp\": "
                    + System.currentTimeMillis() + ", \"lat\": 40.4535, \"lng\": -3.7206, \"accuracy\": 3, \"x\": 5, \"y\": 5, "
                    + "\"yaw\": 0, \"building_id\": \"B1\", \"level_id\": \"1\"}]}");
            Building building = (Building) ((Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h))).iterator().next();
            Object[] got = {null};
            ZaltarenSdk.realtimeManager().requestRealTimeUpdates(new RealTimeRequest(building, 1000), new RealTimeListener() {
                @Override public void onUserLocations(RealTimeData data) { got[0] = data; }
                @Override public void onError(Error error) { got[0] = error; }
            });
            for (int i = 0; i < 250 && got[0] == null; i++) SdkMain.idle(20);
            ZaltarenSdk.realtimeManager().removeRealTimeUpdates();
            assertEquals(String.valueOf(got[0]), 1, ((RealTimeData) got[0]).getLocations().size());
        } finally {
            server.stop();
        }
    }
}
