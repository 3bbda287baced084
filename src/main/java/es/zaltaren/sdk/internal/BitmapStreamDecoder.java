package es.zaltaren.sdk.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Utility class to decode input streams as Bitmaps.
 */
public class BitmapStreamDecoder implements StreamReader<Bitmap> {

    @Override
    public Bitmap read(InputStream stream) {
        // Returns null when the stream cannot be decoded as an image.
        return BitmapFactory.decodeStream(stream);
    }
}
