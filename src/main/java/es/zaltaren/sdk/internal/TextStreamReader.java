package es.zaltaren.sdk.internal;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads a stream as UTF-8 text; null when it can't be read. */
public class TextStreamReader implements StreamReader<String> {
    @Override
    public String read(InputStream inputStream) {
        // A null from the byte parser stays null; it never becomes an empty string.
        byte[] bytes = new RawBytesParser().read(inputStream);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
