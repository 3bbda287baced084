/*
 * Subclasses give the intent action, the extra's key and how each detected item becomes a
 * parcelable. Send then packs one whole scan into a single intent, every item with the scan's
 * timestamp, and hands it to the internal broadcaster.
 */
package es.zaltaren.sdk.internal;

import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Broadcasts the results of a scan, for debugging, as a list of parcelables under its own action.
 */
public abstract class ScansBroadcaster {

    public final InternalBroadcaster broadcaster;

    public ScansBroadcaster(InternalBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    public abstract String getIntentAction();

    public abstract String getIntentExtra();

    public abstract Parcelable createParcelable(long timestamp, Object detected);

    /**
     * An empty collection still sends an intent, carrying an empty list.
     */
    public void send(long timestamp, Collection<?> detected) {
        ArrayList<Parcelable> scans = new ArrayList<>();
        for (Object item : detected) {
            scans.add(createParcelable(timestamp, item));
        }
        broadcaster.send(new Intent(getIntentAction()).putParcelableArrayListExtra(getIntentExtra(), scans));
    }
}
