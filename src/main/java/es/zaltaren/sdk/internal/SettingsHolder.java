/*
 * Holds one ScanEntryJsonMapper, created with the holder and never replaced.
 */
package es.zaltaren.sdk.internal;

public final class SettingsHolder {
    public final ScanEntryJsonMapper settings = new ScanEntryJsonMapper();

    public SettingsHolder() {
    }
}
