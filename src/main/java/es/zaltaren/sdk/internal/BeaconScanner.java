/*
 * Ranges nearby BLE beacons through the AltBeacon BeaconManager and hands each sorted ranging
 * result to a listener and an optional debug broadcaster on the main thread. The constructor
 * configures the manager and records whether a Bluetooth adapter exists. start registers
 * rangeNotifier and ranges REGION, and stop clears the listener, every pending mainHandler task
 * and the ranging. rangeNotifier counts consecutive empty results, and after more than 30 it posts
 * resetSensorsTask, which stops ranging, cycles the adapter and resumes ranging two seconds later.
 * periodicRangingTask can repeat a similar adapter cycle every 240 seconds, and all of these tasks
 * share mainHandler.
 */
package es.zaltaren.sdk.internal;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import es.zaltaren.sdk.internal.debug.sensor.BleScansBroadcaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconScanner {

    public static final String TAG = "yc";

    public interface ErrorListener {
        void onError(String errorMessage);
    }

    public interface BeaconListener {
        void onBeaconsScanned(BeaconBatch batch);
    }

    /**
     * All identifiers are null, which AltBeacon treats as wildcards, so ranging reports every
     * beacon the registered parsers decode.
     */
    public static final Region REGION = new Region("region_id_1", null, null, null);
    /**
     * Default id1 values that filterBeacons accepts when includeDefaults is true.
     */
    public static final Identifier[] IDENTIFIERS = new Identifier[]{
        Identifier.parse("f7826da6-4fa2-4e98-8024-bc5b71e0893e"),
        Identifier.parse("ebefd083-70a2-47c8-9837-e7b5634df524"),
        Identifier.parse("73697475-6d73-6974-756d-736974756d15"),
        Identifier.parse("65732e73-6974-756d-2e62-617474657279")
    };
    public static final String[] IGNORED_UUIDS = {
        "ebefd083-70a2-47c8-9837-e7b5634df524",
        "65732e73-6974-756d-2e62-617474657279"
    };

    public final Context context;
    public final BleScansBroadcaster scansBroadcaster;
    /**
     * False when the device has no adapter; start and stop then skip every BeaconManager call.
     */
    public boolean bluetoothSupported;
    public final BeaconManager beaconManager;
    public BluetoothAdapter bluetoothAdapter;
    public BeaconListener scanListener;
    /**
     * Set true by any non-empty result and false when a reset is posted. It starts false, so empty
     * results are only counted after beacons have been seen once. While it is false, no further
     * reset can be queued until beacons reappear.
     */
    public boolean scanning = false;
    /**
     * Number of consecutive empty results seen while scanning; any non-empty result sets it back
     * to 0.
     */
    public int emptyScanCount = 0;
    public boolean scanRunning = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Does nothing when the adapter is already on or the WorkaroundHelper check is true. It needs
     * a non-null adapter, which the constructor only guarantees when bluetoothSupported is true.
     */
    public static void enableBluetooth(BeaconScanner scanner) {
        if (!scanner.bluetoothAdapter.isEnabled() && !WorkaroundHelper.isHuaweiOrAndroid13Plus()) {
            scanner.bluetoothAdapter.enable();
        }
    }
    /**
     * Once posted, it reposts itself every 5000 ms until stop clears the handler, so a
     * switched-off adapter is turned back on within about five seconds.
     */
    public final Runnable enableBluetoothTask = new Runnable() {
        @Override
        public void run() {
            enableBluetooth(BeaconScanner.this);
            BeaconScanner.this.mainHandler.postDelayed(enableBluetoothTask, 5000);
        }
    };
    /**
     * Returns the assigned value.
     */
    public static boolean setScanning(BeaconScanner scanner, boolean scanning) {
        return scanner.scanning = scanning;
    }
    // Checks whether a headset or A2DP device is connected over Bluetooth
    public static boolean isBluetoothProfileConnected(BeaconScanner scanner) {
        if (!scanner.bluetoothAdapter.isEnabled()) return false;
        // BLUETOOTH_CONNECT is checked on API 31 and up, and BLUETOOTH below that. Without the
        // permission the method returns false, which lets rangeNotifier go ahead with a reset.
        boolean permissionGranted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? ActivityCompat.checkSelfPermission(scanner.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
            : ActivityCompat.checkSelfPermission(scanner.context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) return false;
        return scanner.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED ||
            scanner.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
    }
    public final Runnable resetSensorsTask = new Runnable() {
        // Re-adds the notifier that run removed, so it is registered exactly once when ranging
        // resumes.
        private void startRanging() {
            BeaconScanner.this.beaconManager.addRangeNotifier(BeaconScanner.this.rangeNotifier);
            BeaconScanner.this.beaconManager.startRangingBeacons(REGION);
        }
        @Override
        public void run() {
            // Returns without changing anything when API 31+ lacks BLUETOOTH_CONNECT, or when the
            // app targets API 34+ but runs below API 34. Ranging then continues, but scanning
            // stays false, so empty results are not counted until beacons reappear.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(AppComponents.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                BeaconScanner.this.context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return;
            }
            //restart Beacon Management Service
            DebugLog.log("Resetting BLE sensors", "time_measurement");
            // Ranging is stopped first, so no callbacks arrive while the adapter is off.
            BeaconScanner.this.beaconManager.removeRangeNotifier(BeaconScanner.this.rangeNotifier);
            BeaconScanner.this.beaconManager.stopRangingBeacons(REGION);
            if (BeaconScanner.this.bluetoothAdapter.isEnabled()) {
                if (!WorkaroundHelper.isHuaweiOrAndroid13Plus()) {
                    BeaconScanner.this.bluetoothAdapter.disable();
                }
            }
            //wait 2 sec to resume ranging on the bluetooth stack
            enableBluetooth(BeaconScanner.this);
            BeaconScanner.this.mainHandler.postDelayed(this::startRanging, 2000);
        }
    };
    /**
     * Unlike resetSensorsTask, it restarts ranging at once, without first stopping it or waiting.
     */
    public final Runnable periodicRangingTask = new Runnable() {
        @Override
        public void run() {
            // Restart the Bluetooth subsystem
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(AppComponents.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) return;
            if (BeaconScanner.this.bluetoothAdapter.isEnabled()) {
                if (!WorkaroundHelper.isHuaweiOrAndroid13Plus()) {
                    BeaconScanner.this.bluetoothAdapter.disable();
                }
            }
            enableBluetooth(BeaconScanner.this);
            //resume ranging on the bluetooth stack
            BeaconScanner.this.beaconManager.addRangeNotifier(BeaconScanner.this.rangeNotifier);
            BeaconScanner.this.beaconManager.startRangingBeacons(REGION);
            // It is reposted only after the permission check passes, so an early return at the top
            // ends the four-minute cycle for good.
            BeaconScanner.this.mainHandler.postDelayed(this, 240000);
        }
    };

    public final RangeNotifier rangeNotifier = new RangeNotifier() {
        @Override
        public void didRangeBeaconsInRegion(final Collection<Beacon> beacons, Region region) {
            // Copies the library's collection so that sorting and the later main-thread delivery
            // work on a list this callback owns.
            final List<Beacon> beaconList = new ArrayList<Beacon>(beacons);
            Collections.sort(beaconList, new BeaconComparator());
            DebugLog.log("Scanned BLEs: " + beaconList.size(), "beacons");
            // Reset the sensors after too many consecutive empty scans
            if (scanning) {
                if (beacons.isEmpty()) {
                    // Example: the 31st consecutive empty result, with no headset or A2DP link,
                    // posts a reset. If such a link is connected, the count keeps growing and
                    // every later empty result checks again.
                    if (++emptyScanCount > 30 && !isBluetoothProfileConnected(BeaconScanner.this)) {
                        setScanning(BeaconScanner.this, false); //wait for reset
                        emptyScanCount = 0;
                        mainHandler.post(BeaconScanner.this.resetSensorsTask);
                    }
                } else {
                    emptyScanCount = 0;
                }
            }
            // A non-empty result re-arms empty-result counting after a reset.
            if (!beaconList.isEmpty()) setScanning(BeaconScanner.this, true);
            new ArrayList<>(Arrays.asList(IGNORED_UUIDS));
            for (Beacon beacon : beaconList) {
                // Copies the parsed data fields into the extra data fields, so consumers reading
                // getExtraDataFields see the value decoded by the layout's d field.
                beacon.setExtraDataFields(beacon.getDataFields());
            }
            //Post scanned beacons to Main Thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The same timestamp, taken at main-thread delivery rather than at ranging
                    // time, goes to both the listener and the broadcaster.
                    long receivalTimestamp=System.currentTimeMillis();
                    // The listener is read when the runnable runs. If it is null, the batch still
                    // goes to the broadcaster.
                    if (scanListener != null) {
                        scanListener.onBeaconsScanned(new BeaconBatch(receivalTimestamp,beaconList));

                    }
                    if (scansBroadcaster != null) {
                        scansBroadcaster.send(receivalTimestamp,beaconList);
                    }
                }
            });
        }
    };

    /**
     * errorListener is called only when there is no adapter. The method then returns before the
     * parser and the scan periods are configured, so bluetoothSupported stays false.
     */
    public BeaconScanner(Context context, BleScansBroadcaster scansBroadcaster, ErrorListener errorListener) {
        this.context = context;
        this.scansBroadcaster=scansBroadcaster;
        beaconManager = BeaconManager.getInstanceForApplication(context);
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        bluetoothSupported = bluetoothAdapter != null;
        if (bluetoothAdapter == null) {
            errorListener.onError("Bluetooth is not supported on this hardware platform");
            return;
        }
        // Registers one more parser layout with three identifiers, a power byte and one data
        // field. The manager is shared application-wide, so every construction appends another
        // parser to the same list.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        // A 1500 ms scan followed by a 1500 ms pause gives roughly one ranging callback every 3
        // seconds, so 31 empty results take about 93 seconds.
        beaconManager.setForegroundScanPeriod(1500);
        beaconManager.setForegroundBetweenScanPeriod(1500);
    }

    /** Ranges the beacons around and hands each batch to {@code listener}; {@code periodicRanging} restarts Bluetooth every 4 minutes. */
    public void start(BeaconListener listener, boolean periodicRanging) {
        if (!bluetoothSupported) return;
        scanListener = listener;
        beaconManager.addRangeNotifier(rangeNotifier);
        beaconManager.startRangingBeacons(REGION);
        // The first periodic cycle runs 240000 ms after start. Each call to start posts its own
        // chain.
        if (periodicRanging) mainHandler.postDelayed(periodicRangingTask, 240000);
    }

    public void stop() {
        scanListener = null;
        // This runs before the bluetoothSupported check, so pending resets, delayed restarts and
        // periodic tasks are cancelled even without an adapter.
        mainHandler.removeCallbacksAndMessages(null);
        if (!bluetoothSupported) return;
        beaconManager.removeRangeNotifier(rangeNotifier);
        beaconManager.stopRangingBeacons(REGION);
    }

    /**
     * Keeps the beacons whose id1 equals any identifier in the union of the given list and,
     * optionally, IDENTIFIERS, in input order. The break adds each beacon at most once. With an
     * empty list and includeDefaults false, the result is empty.
     */
    public static ArrayList<Beacon> filterBeacons(Collection<Beacon> beacons, List<Identifier> identifiers, boolean includeDefaults) {
        HashSet<Identifier> filterIdentifiers = new HashSet<>();
        if (includeDefaults) {
            filterIdentifiers.addAll(Arrays.asList(IDENTIFIERS));
        }
        filterIdentifiers.addAll(identifiers);

        final ArrayList<Beacon> filteredBeacons = new ArrayList<>();
        for (final Beacon beacon : beacons) {
            for (final Identifier identifier : filterIdentifiers) {
                if (beacon.getId1().equals(identifier)) {
                    filteredBeacons.add(beacon);
                    break;
                }
            }
        }
        return filteredBeacons;
    }
}
