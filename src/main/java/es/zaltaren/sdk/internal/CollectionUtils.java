package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.Collection;

public final class CollectionUtils {

    /**
     * @return a new list with the elements of the given collection, or null when it is null.
     */
    public static <T> Collection<T> copy(Collection<T> collection) {
        return collection == null ? null : new ArrayList<>(collection);
    }
}
