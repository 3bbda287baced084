package es.zaltaren.sdk.internal;

import java.util.List;

/**
 * The own positions waiting to be uploaded (table realtime).
 */
public interface RealtimeDao {

    void insert(RealtimePosition position);

    /** The oldest positions taken after the given timestamp, at most limit of them. */
    List<RealtimePosition> getAfter(long timestamp, int limit);

    void delete(List<RealtimePosition> positions);
}
