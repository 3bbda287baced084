package es.zaltaren.sdk.internal;

import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Utility class to decode input streams as Bitmaps.
 */
public class BitmapStreamDecoder implements StreamReader {

    @Override
    public Object read(InputStream stream) {
        return BitmapFactory.decodeStream(stream);
    }
}
