/*
 * Storage contract for RoomScanEntry records: save them, load up to a limit for a user hash, and
 * delete some or all of them.
 */
package es.zaltaren.sdk.internal;

import java.util.List;

public interface RecordStore {
    void saveRecords(List<RoomScanEntry> records);
    List<RoomScanEntry> loadRecords(int limit, String userHash);
    void deleteRecords(List<RoomScanEntry> records);
    void deleteAll();
}
