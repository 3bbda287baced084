package es.zaltaren.sdk.internal;

public final class StringUtils {
    /** The text with every character that can't go in a file name replaced by '_'. */
    public static String toSafeFileName(String text) {
        return text == null ? "" : text.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
