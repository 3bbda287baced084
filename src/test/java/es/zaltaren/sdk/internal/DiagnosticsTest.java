/*
 * Tests whether a positioning session's diagnostics log goes to the server, depending on the
 * request's diagnostics option. setUp starts the SDK and the local API server, sets an API key and
 * binds the positioning service. session requests updates for building "7" and feeds Wi-Fi scans
 * until a location arrives. It then removes the listener and, when uploading, waits for the logs
 * folder to empty and a sim file to appear. The test runs an uploading session and then a
 * non-uploading one, comparing the server's sim files after each.
 */
package es.zaltaren.sdk.internal;

import static org.junit.Assert.*;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.DiagnosticsOptions;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.location.Location;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Diagnostics: a positioning session's log is recorded and uploaded to the building's sim files only when asked. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private ApiServer server;
    /**
     * Filled by listener and cleared at the start of each session, so until waits for a location
     * from the current session.
     */
    private final List<Location> locations = new ArrayList<>();
    private final LocationListener listener = new LocationListener() {
        @Override public void onLocationChanged(Location location) { locations.add(location); }
        @Override public void onStatusChanged(LocationStatus status) { }
        @Override public void onError(Error error) { }
    };

    @Before
    public void setUp() throws Exception {
        server = SdkMain.startSdk();
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
        SdkMain.bindPositioningService();
    }

    @After
    public void tearDown() {
        ZaltarenSdk.locationManager().removeUpdates();
        server.stop();
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        // Up to 150 rounds, each handing SdkMain.scan the same two-entry Wi-Fi scan and 100. The
        // final assertion fails the test if the condition never held.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) SdkMain.scan(SdkMain.wifi("00:00:00:00:03:e9=-50,00:00:00:00:03:ea=-50"), 100);
        assertTrue(done.getAsBoolean());
    }

    /** The files of a folder and its subfolders. */
    private static List<Path> files(Path dir) throws Exception {
        // try-with-resources closes the walk. The walk also yields dir itself and any subfolders,
        // and the regular-file filter drops them.
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).toList(); }
    }

    /** The log files a session leaves in the SDK's logs folder. */
    private List<Path> session(boolean upload) throws Exception {
        locations.clear();
        ZaltarenSdk.locationManager().requestLocationUpdates(new LocationRequest.Builder().buildingIdentifier("7")
                .interval(1000).useDeadReckoning(false)
                .diagnosticsOptions(new DiagnosticsOptions.Builder().uploadDiagnosticsData(upload).build()).build(), listener);
        until(() -> !locations.isEmpty());
        // Only this listener is removed here; tearDown also calls removeUpdates() with no
        // argument.
        ZaltarenSdk.locationManager().removeUpdates(listener);
        Path logs = StorageUtils.getDataDir(AppComponents.context, "logs").toPath();
        // Only when uploading: waits up to 100 rounds of 100 ms while log files remain or no sim
        // file has arrived. A non-uploading session returns at once, so any log file it leaves is
        // reported.
        for (int i = 0; i < 100 && upload && (!files(logs).isEmpty() || sims().isEmpty()); i++) SdkMain.idle(100);
        return files(logs);
    }

    /** The sim files that the server keeps. */
    private List<Path> sims() throws Exception {
        Path sims = server.store.resolve("sim_files");
        // The sim_files folder doesn't exist before the first upload, so the answer is an empty
        // list.
        return Files.isDirectory(sims) ? files(sims) : List.of();
    }

    @Test
    public void sessionLogUploadedOnlyWhenDiagnosticsOn() throws Exception {
        assertEquals(List.of(), session(true));
        List<Path> uploaded = sims();
        assertEquals(1, uploaded.size());
        // The single zip's name ends with the building identifier "7" followed by 00001.
        assertTrue(uploaded.get(0).toString().endsWith("_7_00001.zip"));
        try (ZipFile zip = new ZipFile(uploaded.get(0).toFile())) { // the engine's requests and its responses
            assertEquals(2, zip.stream().filter(e -> e.getName().endsWith(".proto.sim") && e.getSize() > 0).count());
        }
        // A session without upload leaves no log files and adds no sim file, so the server's list
        // is unchanged.
        assertEquals(List.of(), session(false));
        assertEquals(uploaded, sims());
    }
}
