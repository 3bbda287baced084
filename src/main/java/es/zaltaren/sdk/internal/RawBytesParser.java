package es.zaltaren.sdk.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a stream whole; null when it can't be read. */
public class RawBytesParser implements StreamReader<byte[]> {
    @Override
    public byte[] read(InputStream inputStream) {
        return readBytes(inputStream);
    }

    public static byte[] readBytes(InputStream inputStream) {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
