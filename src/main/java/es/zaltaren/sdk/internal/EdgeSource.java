/*
 * Supplies the collection of edges that connect points of type V.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;

import java.util.Collection;

public interface EdgeSource<V extends Point, E extends Edge<V>> {
    Collection<? extends E> getEdges();
}
