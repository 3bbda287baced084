/*
 * Declares a generic conversion from an InputStream into a value of type T.
 */
package es.zaltaren.sdk.internal;

import java.io.InputStream;

public interface StreamReader<T> {
    T read(InputStream inputStream);
}
