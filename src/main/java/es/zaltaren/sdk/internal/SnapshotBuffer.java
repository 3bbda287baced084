package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest GPS satellite snapshots, oldest first.
 */
public class SnapshotBuffer {
    /**
     * Callers add and remove entries in place; keeping the oldest-first order is up to them.
     */
    public final List<SatelliteSnapshot> snapshots = new ArrayList<>();
}
