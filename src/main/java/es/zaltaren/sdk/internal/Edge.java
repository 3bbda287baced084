package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;

/**
 * A graph edge, between a beginning and an end.
 */
public interface Edge<V extends Point> {

    /**
     * @return the origin.
     */
    V getFrom();

    /**
     * @return the end of the Edge.
     */
    V getTo();
}
