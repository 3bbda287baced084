/*
 * Writes incoming sensor samples as comma-separated text lines through a SampleWriter, and does
 * nothing with any sample when the enabled flag is false. Accelerometer and gyroscope samples are
 * handed to writeSample. Altimeter, MAG and pedometer lines are assembled here and written only
 * while the writer reports it is recording. Location, inertial, beacon and wifi callbacks are
 * ignored.
 */
package es.zaltaren.sdk.internal;

import android.location.Location;

import es.zaltaren.sdk.location.LocationRequest;

/**
 * A {@link SensorDataHolder.SensorDataListener} that passes the incoming samples to a {@link SampleWriter}.
 */
public class SensorRecorder implements SensorDataHolder.SensorDataListener {

    /**
     * Fixed at construction; when false, every handler that writes returns before touching the
     * writer.
     */
    public final boolean enabled;
    public final SensorDataHolder settings;
    public final WifiFlags motionDetector;
    public SampleWriter writer;

    public SensorRecorder(boolean enabled,
                   SensorDataHolder settings,
                   WifiFlags motionDetector,
                   SampleWriter writer) {
        this.enabled = enabled;
        this.settings = settings;
        this.motionDetector = motionDetector;
        this.writer = writer;
    }

    @Override
    public void onAccelerometer(AccelerometerData sample) {
        if(!enabled) return;
        writer.writeSample("ACC",
                sample.accuracy,
                sample.values,
                sample.timestamp);
    }

    @Override
    public void onAltimeter(AltimeterSample sample) {
        if(!enabled) return;
        float[] values = new float[4];
        values[0] = sample.first;
        values[1] = sample.second;
        values[2] = sample.third;
        values[3] = sample.fourth;
        if (writer.recording) {
            // Produces for example "1000,ALTIMETER,1.0,2.0,3.0,4.0" for timestamp 1000 and values
            // 1 to 4, plus a trailing newline.
            String line = Long.toString(sample.timestamp).concat(",").concat("ALTIMETER");
            for (int i = 0; i < 4; i++) {
                line = line.concat(",").concat(Float.toString(values[i]));
            }
            writer.writeLine(line.concat("\n"));
        }
    }

    @Override
    public void onAffineTransform(AffineTransform sample) {
        if(!enabled) return;
        writer.writeSample("GYRO",
                sample.status,
                sample.matrix,
                sample.time);
    }

    @Override
    public void onAcceleration(AccelerationData sample) {
        if(!enabled) return;
        if (writer.recording) {
            // Line layout is timestamp, MAG, strength, accuracy, then every value, for example
            // "5,MAG,40.0,3,1.0,2.0,3.0".
            String line = Long.toString(sample.timestamp).concat(",").concat("MAG").concat(",")
                    .concat(Float.toString(sample.strength)).concat(",")
                    .concat(Integer.toString(sample.accuracy));
            for (float value : sample.values) {
                line = line.concat(",").concat(Float.toString(value));
            }
            writer.writeLine(line.concat("\n"));
        }
    }

    @Override
    public void onSensorReading(SensorReading sample) {
        if(!enabled) return;

        // Reads the static WifiFlags.navMode, not the motionDetector field; any mode other than
        // BY_CAR, null included, is written as BY_FOOT.
        String motionMode = WifiFlags.navMode != LocationRequest.MotionMode.BY_CAR ? "BY_FOOT" : "BY_CAR";

        float[] values = new float[6];
        values[0] = sample.mean;
        values[1] = sample.balance;
        values[2] = sample.standardDeviation;
        values[3] = sample.bearing;
        values[4] = sample.yaw;
        // The boolean flag is encoded as 1.0 or 0.0 so all six values share the float format.
        values[5] = sample.fringeScaler ? 1.0f : 0.0f;
        if (writer.recording) {
            // Layout is timestamp, PEDOMETER, motion mode, then mean, balance, standard deviation,
            // bearing, yaw and the flag.
            String line = Long.toString(sample.timestamp).concat(",").concat("PEDOMETER").concat(",").concat(motionMode);
            for (int i = 0; i < 6; i++) {
                line = line.concat(",").concat(Float.toString(values[i]));
            }
            writer.writeLine(line.concat("\n"));
        }
    }

    @Override
    public void onLocation(Location location) {

    }

    @Override
    public void onInertial(InertialEvent sample) {
    }

    @Override
    public void onBeacon(BeaconSample sample) {
    }

    @Override
    public void onBeaconBatch(BeaconBatch sample) {
    }

    @Override
    public void onWifi(WifiData status) {
    }
}
