package es.zaltaren.sdk.internal;

/** The settings of the {@link SdkManager}: its configuration and its delegate. */
public class SdkManagerSettings {
    /**
     * Both fields stay null until set.
     */
    public Config config;
    public MessageRecorder delegate;
}
