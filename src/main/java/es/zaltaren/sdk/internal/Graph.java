package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.Collection;

public class Graph<V extends Point, E extends Edge<V>> {

    public Graph2<V, E> graph;

    public Graph(Graph2<V, E> graph) {
        this.graph = graph;
    }

    public static class Node<V extends Point, E extends Edge<V>> {

        public final CartesianCoordinate location;

        public final double cost;

        public final Collection<E> edges;

        public Node(V point, CartesianCoordinate location, double cost, Collection<E> edges) {
            this.location = location;
            this.cost = cost;
            this.edges = edges;
        }
    }
}
