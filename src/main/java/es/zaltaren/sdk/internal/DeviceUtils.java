package es.zaltaren.sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUtils {

    /**
     * SimpleDateFormat is not thread-safe, so formatDate and parseDate below synchronize on the
     * class before using it.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
    public static Long cachedDeviceId = null;

    /**
     * Returns a numeric ID for the current device based on the Android id.
     *
     * In case the Android id could not be recovered, it returns 0.
     */
    public static long getAndroidId(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            try {
                // The first character is skipped
                String androidIdNumeric = androidId.length() > 1 ? androidId.substring(1) : androidId;
                // Parses the rest as hex and keeps the low 40 bits, so the result lies in
                // 0..2^40-1. For example, "1abcdef0123" drops the '1' and gives 0xabcdef0123. More
                // than 16 hex digits, or a non-hex character, ends in the catch and returns 0.
                return Long.parseLong(androidIdNumeric, 16) & 0xFFFFFFFFFFL;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // Android id was not properly recovered
        return 0;
    }

    public static long getDeviceId(Context ctx) {
        // A cached 0 counts as absent, so a failed lookup is retried on every call. A null context
        // yields 0.
        return cachedDeviceId != null && cachedDeviceId != 0 ? cachedDeviceId
                : (cachedDeviceId = ctx != null ? DeviceUtils.getAndroidId(ctx) : 0);
    }

    public static synchronized String formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static synchronized Date parseDate(String date) throws ParseException {
        return DATE_FORMAT.parse(date);
    }

    public static boolean isNetworkConnected(Context netContext) {
        ConnectivityManager cm = (ConnectivityManager) netContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Returns the sha 256 string for a given input
     * @param base input string
     * @return SHA 256 of the input, or the input itself if it could not be computed
     */
    public static String sha256(String base) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            digest.reset();
            byte[] hash = digest.digest(base.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte aHash : hash) {
                // Adding 256 always gives three hex digits, and substring(1) then keeps two digits
                // with the leading zero. For example, 0x0A gives 266, which is "10a" and then
                // "0a".
                String hex = Integer.toString((aHash & 0xFF) + 256, 16);
                hexString.append(hex.substring(1));
            }
            return hexString.toString();
        } catch(Exception ex){
            return base;
        }
    }

}
