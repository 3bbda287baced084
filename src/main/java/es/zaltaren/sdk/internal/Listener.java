package es.zaltaren.sdk.internal;

/** The delegate of the {@link SdkManager}. */
public interface Listener {
}
