package es.zaltaren.sdk.internal;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date formats of the API (ISO 8601, UTC), of the SDK's files and of the timestamps it shows.
 */
public final class DateFormats {
    public static final String TAG = "DateFormats";
    public static final SimpleDateFormat DATE_FORMAT = utc("yyyy-MM-dd'T'HH:mm:ss.SSSX");
    public static final SimpleDateFormat API_DATE_FORMAT = DATE_FORMAT;
    public static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
