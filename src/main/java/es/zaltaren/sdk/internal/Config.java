package es.zaltaren.sdk.internal;

/** A configuration handed to {@link SdkManager#getInstance(Config)}. */
public class Config {
}
