/*
 * Holds one process-wide manager with its settings, listener and status flags. getInstance creates
 * the instance with default settings on the first call. On any call with a non-null config it
 * overwrites the stored config, and setDelegate stores a recorder in that same settings object.
 */
package es.zaltaren.sdk.internal;

public class SdkManager implements Callbacks {
    public static SdkManager instance = null;
    public String tag = "hh";
    public SdkManagerSettings settings = null;
    public Callbacks.Callback2 listener = null;
    public boolean ready = false;
    public boolean active = false;

    public static SdkManager getInstance(Config config) {
        if (instance == null) {
            instance = new SdkManager(new SdkManagerSettings());
        }
        // Passing null keeps the config an earlier call installed.
        if (config != null) {
            instance.settings.config = config;
        }
        return instance;
    }

    public void setDelegate(MessageRecorder delegate) {settings.delegate = delegate;}

    public SdkManager(SdkManagerSettings settings) {
        this.settings = settings;
    }
}
