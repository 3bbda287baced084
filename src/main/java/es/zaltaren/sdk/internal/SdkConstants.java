package es.zaltaren.sdk.internal;

/**
 * Constants of the SDK's build.
 */
public final class SdkConstants {
    /** Debug level of the build: 0 is a release build. */
    public static final int DEBUG = 0;
}
