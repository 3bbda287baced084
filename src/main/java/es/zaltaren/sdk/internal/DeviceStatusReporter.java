package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.v1.messages.Messages;

/**
 * Sends the device's status, as a {@link BatteryMonitor} reads it, to the positioning engine: a message of the
 * session that the {@link ConnectivityMonitor} hands on.
 */
public class DeviceStatusReporter implements BatteryMonitor.Listener {
    public final ConnectivityMonitor monitor;

    public DeviceStatusReporter(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    public void reportStatus(Messages.Status.Builder status) {
        monitor.getCallback().onMessage(Messages.ZaltarenMessage.newBuilder()
                .setTimestamp(System.currentTimeMillis())
                .setTimestampSession(monitor.getSessionTimestamp())
                .setStatus(status)
                .build());
    }
}
