package es.zaltaren.sdk.internal;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The HTTP log of the SDK's clients.
 */
public final class LoggingConfig {
    public static final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
}
