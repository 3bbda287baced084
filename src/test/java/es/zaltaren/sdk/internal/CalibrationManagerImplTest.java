/*
 * Tests the calibration manager's recording lifecycle and its server calls against a local API
 * server. setUp starts the SDK and the server, sets an API key, and takes the first building, its
 * centre and its first floor. record starts a Wi-Fi and BLE recording at the centre and adds
 * points northwards. recordAndSave also pushes one Wi-Fi scan through the sensor listeners, then
 * stops, saves and finds the saved file among the local calibrations. The tests then upload,
 * enable, disable, delete and fetch on the server, and check the cancel codes, the undo and redo
 * bounds, and that a cancelled recording saves nothing.
 */
package es.zaltaren.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;
import android.os.SystemClock;

import apistub.ApiServer;

import es.zaltaren.sdk.SdkMain;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.calibration.CalibrationListener;
import es.zaltaren.sdk.calibration.CalibrationManager;
import es.zaltaren.sdk.calibration.CalibrationRequest;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.calibration.CalibrationScans;
import es.zaltaren.sdk.model.calibration.LocalCalibration;
import es.zaltaren.sdk.model.calibration.RemoteCalibration;
import es.zaltaren.sdk.model.cartography.CalibrationArea;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.calibration.Scans;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.utils.Handler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of a calibration recording. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationManagerImplTest {
    ApiServer server;
    CalibrationManager calibration;
    Building building;
    Coordinate center;
    Floor floor;
    /**
     * Holds the last code that the listener in record received through onError. It is never reset,
     * so in the throttling test each cycle's assertion reads the value written by that cycle's
     * cancel.
     */
    CalibrationManager.Code error;

    @Before
    public void setUp() throws Exception {
        server = SdkMain.startSdk();
        ZaltarenSdk.configuration().setApiKey("ana@example.com", "ana-key-1");
        calibration = ZaltarenSdk.calibrationManager();
        building = (Building) ((Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchBuildings(h))).iterator().next();
        center = building.getCenter();
        // The first floor that the server lists for the building; recordings and scan fetches all
        // use it.
        floor = (Floor) ((Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager()
                .fetchFloorsFromBuilding(building.getIdentifier(), h))).iterator().next();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts recording on the building's first floor at the centre, then adds n points northwards. */
    void record(int n) throws Exception {
        // The start coordinate counts as a point, so record(3) leaves 4 points, as
        // undoAndRedoStopAtTheEndsOfThePoints expects.
        calibration.start(CalibrationRequest.newBuilder().building(building).floor(floor).recordWifi(true).recordBle(true).build(),
                center, new CalibrationListener() {
                    @Override public void onDistanceCalibratedUpdate(float distance) { }
                    @Override public void onSpeedUpdate(float speed) { }
                    @Override public void onPedometerSpeedUpdate(float speed) { }
                    @Override public void onWifiScanned(int found) { }
                    @Override public void onBleScanned(int found) { }
                    @Override public void onError(CalibrationManager.Code code) { error = code; }
                });
        // Point i lies i * 0.00002 degrees of latitude north of the centre, so every point is
        // distinct; record(3) adds +0.00002, +0.00004 and +0.00006.
        for (int i = 1; i <= n; i++) calibration.add(new Coordinate(center.getLatitude() + i * 0.00002, center.getLongitude()));
    }

    /** Records with a Wi-Fi scan as the scanner hands it to the sensor listeners, then saves it and answers it as listed. */
    LocalCalibration recordAndSave() throws Exception {
        // ScanResult's fields are public and set directly. timestamp is in microseconds since
        // boot, hence elapsedRealtime in milliseconds times 1000.
        ScanResult ap = new ScanResult();
        ap.BSSID = "00:11:22:33:44:55";
        ap.SSID = "hospital";
        ap.level = -60;
        ap.timestamp = SystemClock.elapsedRealtime() * 1000;
        // The recording is started before the scan is delivered, so the scan arrives while
        // recording.
        record(1);
        // Every listener registered on the SensorDataHolder singleton gets the scan, just as a
        // real Wi-Fi scan would be handed to them.
        for (SensorDataHolder.SensorDataListener l : SensorDataHolder.INSTANCE.listeners)
            l.onWifi(new WifiData(System.currentTimeMillis(), Collections.singletonList(ap)));
        // A further point 0.0001 north is added after the scan, so the scan falls between two
        // recorded points.
        calibration.add(new Coordinate(center.getLatitude() + 0.0001, center.getLongitude()));
        calibration.stop();
        // save answers a filename without ".calib", while the listed local calibrations carry it,
        // so the suffix is appended before matching.
        String name = calibration.save().getFilename() + ".calib";
        // get() throws if the saved calibration is not listed.
        return calibration.getSavedCalibrations().stream().filter(c -> c.getFilename().equals(name)).findFirst().get();
    }

    List<String> savedNames() {
        return calibration.getSavedCalibrations().stream().map(LocalCalibration::getFilename).collect(Collectors.toList());
    }

    @Test
    public void recordsSavesUploadsAndLists() throws Exception {
        LocalCalibration saved = recordAndSave();
        // A successful upload answers the same list, removes the local file from the saved list,
        // and the server then lists the calibration under the filename without ".calib".
        assertEquals(Collections.singletonList(saved), SdkMain.await(h -> calibration.upload(Collections.singletonList(saved), h)));
        assertFalse(savedNames().contains(saved.getFilename()));
        Object listed = SdkMain.await(h -> calibration.fetchCalibrations(building, h));
        assertTrue(String.valueOf(listed), String.valueOf(listed).contains(saved.getFilename().replace(".calib", "")));
    }

    /** The server's calibration of that identifier, or null. */
    RemoteCalibration remote(String id) throws Exception {
        // The server's answer is cast to List, and each entry to RemoteCalibration.
        for (Object c : (List<?>) SdkMain.await(h -> calibration.fetchCalibrations(building, h)))
            if (((RemoteCalibration) c).getIdentifier().equals(id)) return (RemoteCalibration) c;
        return null;
    }

    /** The calibration identifiers of the scans that a fetch answers, each with its number of positions of the type. */
    static String scans(SdkMain.Call fetch) throws Exception {
        StringBuilder out = new StringBuilder();
        for (Object o : (List<?>) SdkMain.await(fetch)) {
            CalibrationScans scan = (CalibrationScans) o;
            // Takes ground-truth positions if present, otherwise Wi-Fi, otherwise BLE, and throws
            // NullPointerException if all three are null. The output is "id=count" pairs joined by
            // spaces, with the trailing space trimmed, such as "a=3 b=1".
            List<?> positions = scan.getGt() != null ? scan.getGt() : scan.getWifi() != null ? scan.getWifi() : scan.getBle();
            out.append(scan.getCalibrationIdentifier()).append('=').append(positions.size()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void enablesDisablesAndDeletesAnUploadedCalibrationOnTheServer() throws Exception {
        LocalCalibration saved = recordAndSave();
        SdkMain.await(h -> calibration.upload(Collections.singletonList(saved), h));
        // data names the calibration that the server's data already holds; id is the one just
        // uploaded, named by its filename without ".calib".
        String id = saved.getFilename().replace(".calib", ""), data = "1-01-12-2026-10-00-00-Pixel-7-1_7";
        List<RemoteCalibration> uploaded = Collections.singletonList(remote(id));
        // The new upload starts unused: all Wi-Fi scans list both calibrations, with 3 positions
        // for data and 1 for the upload, while the active scans list only data.
        assertFalse(uploaded.get(0).isUsed());
        assertEquals(data + "=3 " + id + "=1", scans(h -> calibration.fetchWifiScans(floor, h)));
        assertEquals(data + "=3", scans(h -> calibration.fetchActiveWifiScans(floor, h)));
        // Enabling makes the upload used and adds it to the active scans; disabling reverts the
        // used flag, and deleting removes it from the server's list, so remote answers null.
        SdkMain.await(h -> calibration.enableCalibrations(building, uploaded, h));
        assertTrue(remote(id).isUsed());
        assertEquals(data + "=3 " + id + "=1", scans(h -> calibration.fetchActiveWifiScans(floor, h)));
        SdkMain.await(h -> calibration.disableCalibrations(building, uploaded, h));
        assertFalse(remote(id).isUsed());
        SdkMain.await(h -> calibration.delete(building, uploaded, h));
        assertEquals(null, remote(id));
    }

    @Test
    public void fetchesTheScansAndCalibratedAreasTheServerHoldsForAFloor() throws Exception {
        String data = "1-01-12-2026-10-00-00-Pixel-7-1_7";
        // The floor's stored data has 2 ground-truth positions and 1 BLE position; through the
        // communication manager it has 3 Wi-Fi scan points, and its first calibrated area has 3
        // points.
        assertEquals(data + "=2", scans(h -> calibration.fetchGtScans(floor, h)));
        assertEquals(data + "=1", scans(h -> calibration.fetchBleScans(floor, h)));
        Scans points = (Scans) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchCalibrationWifiScans(building, floor, h));
        assertEquals(3, points.getScanPoints().size());
        Collection<?> areas = (Collection<?>) SdkMain.await(h -> ZaltarenSdk.communicationManager().fetchCalibratedArea(building, floor, h));
        assertEquals(3, ((CalibrationArea) areas.iterator().next()).getPoints().size());
    }

    /** Calibrations of floors 1, 2 and 1 again: each floor's are uploaded once, one answer a floor. */
    @Test
    public void calibrationsOfInterleavedFloorsAreUploadedOnceAFloor() throws Exception {
        // The file names begin with floor identifiers 1, 2 and 1. Each file holds a single byte
        // only so that it exists for LocalCalibration.
        File dir = Files.createTempDirectory("calibrations").toFile();
        List<LocalCalibration> calibrations = new ArrayList<>();
        for (String name : new String[] {"1-01-12-2026-10-00-01-A-1_7.calib", "2-01-12-2026-10-00-02-B-1_7.calib", "1-01-12-2026-10-00-03-C-1_7.calib"}) {
            Files.write(new File(dir, name).toPath(), new byte[] {0});
            calibrations.add(new LocalCalibration(new File(dir, name)));
        }
        // The answers are collected in a synchronized list and read only after idling.
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        calibration.upload(calibrations, new Handler<List<LocalCalibration>>() {
            @Override public void onSuccess(List<LocalCalibration> uploaded) { answers.add(uploaded.size()); }
            @Override public void onFailure(Error error) { answers.add(error); }
        });
        // Waits 1500 ms so that both uploads can answer before the count is checked.
        SdkMain.idle(1500);
        assertEquals(String.valueOf(answers), 2, answers.size());
        // containsAll accepts either order: a size of 2 for floor 1 and of 1 for floor 2. An Error
        // answer would fail it.
        assertTrue(String.valueOf(answers), answers.containsAll(Arrays.asList(2, 1)));
    }

    @Test
    public void theThrottlingCancelsStopTheRecordingWithTheirCodes() throws Exception {
        // cancels[i] must deliver codes[i]; the two arrays are paired by index.
        Runnable[] cancels = {calibration::cancelOngoingCalibrationForWifiThrottling, calibration::cancelOngoingCalibrationForWiFiScanning};
        CalibrationManager.Code[] codes = {CalibrationManager.Code.WIFI_THROTTLED, CalibrationManager.Code.WIFI_SCANNING_DEACTIVATED};
        for (int i = 0; i < 2; i++) {
            record(1);
            cancels[i].run();
            assertEquals(codes[i], error);
            // After either cancel, the manager is no longer calibrating and refuses a new point.
            assertFalse(calibration.isCalibrating());
            assertFalse(calibration.add(center));
            // Ends the cancelled recording before the next cycle starts a new one.
            calibration.cancel();
        }
    }

    @Test
    public void aFailedUploadKeepsTheLocalCalibration() throws Exception {
        LocalCalibration saved = recordAndSave();
        // With the server down, the awaited answer's text starts with "failure", and the local
        // file must remain listed.
        server.stop();
        assertTrue(String.valueOf(SdkMain.await(h -> calibration.upload(Collections.singletonList(saved), h))).startsWith("failure"));
        assertTrue(savedNames().contains(saved.getFilename()));
    }

    @Test
    public void undoAndRedoStopAtTheEndsOfThePoints() throws Exception {
        record(3);
        // The centre plus 3 added points gives 4, which stop answers as its point count.
        assertEquals(4, calibration.stop().getPoints());
        // Each undo removes one point until the count is 2, where a further undo leaves it at 2;
        // each redo restores one until 4, and no further.
        assertEquals(3, calibration.undoPoint().getPoints());
        assertEquals(2, calibration.undoPoint().getPoints());
        assertEquals(2, calibration.undoPoint().getPoints());
        assertEquals(3, calibration.redoPoint().getPoints());
        assertEquals(4, calibration.redoPoint().getPoints());
        assertEquals(4, calibration.redoPoint().getPoints());
    }

    @Test
    public void aCancelledRecordingLeavesNothingSaved() throws Exception {
        // The count before recording, so that only this recording's effect is checked.
        int saved = calibration.getSavedCalibrations().size();
        record(2);
        calibration.cancel();
        assertFalse(calibration.isCalibrating());
        // After cancel there is nothing to save, and save throws IllegalStateException.
        assertThrows(IllegalStateException.class, calibration::save);
        assertEquals(saved, calibration.getSavedCalibrations().size());
    }
}
