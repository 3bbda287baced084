package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.ToDoubleFunction;

/**
 * Routing over the edges the EdgeSource supplies. Edges are read again on every call.
 */
public class Graph<V extends Point, E extends Edge<V>> {

    public EdgeSource<V, E> graph;

    public Graph(EdgeSource<V, E> graph) {
        this.graph = graph;
    }

    /**
     * @return the point of the graph's edges on the floor of {@code point} closest to it: {@code location} is that
     * point, {@code cost} its distance to {@code point}, {@code edges} the edges up to the one it lies on; or null.
     */
    public Node<V, E> closestNode(V point) {
        Node<V, E> best = null;
        // Holds every edge seen so far, including edges on other floors. A Node's edges are
        // therefore getEdges() up to and including its best edge.
        List<E> passed = new ArrayList<>();
        for (E edge : graph.getEdges()) {
            passed.add(edge);
            // An edge is skipped unless both of its ends are on the point's floor.
            if (!point.getFloorIdentifier().equals(edge.getFrom().getFloorIdentifier())
                    || !point.getFloorIdentifier().equals(edge.getTo().getFloorIdentifier())) {
                continue;
            }
            CartesianCoordinate closest = GeometryUtils.nearestPoint(edge.getFrom().getCartesianCoordinate(),
                    edge.getTo().getCartesianCoordinate(), point.getCartesianCoordinate());
            double cost = closest.distanceTo(point.getCartesianCoordinate());
            // With strict less-than, the first edge wins a tie.
            if (best == null || cost < best.cost) {
                best = new Node<>(point, closest, cost, new ArrayList<>(passed));
            }
        }
        return best;
    }

    /**
     * Dijkstra's shortest path, walking each edge both ways at the cost that {@code weight} gives.
     * @return the vertices from {@code from} to {@code to}, or null if {@code to} can't be reached.
     */
    public List<V> shortestPath(V from, V to, ToDoubleFunction<E> weight) {
        // Each edge is listed under both of its ends so it can be walked either way.
        Map<V, List<E>> adjacent = new HashMap<>();
        for (E edge : graph.getEdges()) {
            adjacent.computeIfAbsent(edge.getFrom(), k -> new ArrayList<>()).add(edge);
            adjacent.computeIfAbsent(edge.getTo(), k -> new ArrayList<>()).add(edge);
        }
        Map<V, Double> costs = new HashMap<>();
        Map<V, V> previous = new HashMap<>();
        PriorityQueue<Object[]> queue = new PriorityQueue<>((x, y) -> Double.compare((Double) x[1], (Double) y[1]));
        costs.put(from, 0.0);
        queue.add(new Object[]{from, 0.0});
        while (!queue.isEmpty()) {
            Object[] head = queue.poll();
            @SuppressWarnings("unchecked") V vertex = (V) head[0];
            double cost = (Double) head[1];
            // A vertex can be queued more than once. Only the entry that matches its best known
            // cost is expanded; the others are stale.
            if (cost > costs.get(vertex)) continue;
            if (vertex.equals(to)) {
                LinkedList<V> path = new LinkedList<>();
                // Walks predecessors back to from, which has none. When from equals to, the path
                // is just [to].
                for (V v = to; v != null; v = previous.get(v)) path.addFirst(v);
                return path;
            }
            for (E edge : adjacent.getOrDefault(vertex, new ArrayList<E>())) {
                V next = edge.getFrom().equals(vertex) ? edge.getTo() : edge.getFrom();
                double nextCost = cost + weight.applyAsDouble(edge);
                // Unreached vertices count as Double.MAX_VALUE. The result is a shortest path only
                // when every weight is non-negative.
                if (nextCost < costs.getOrDefault(next, Double.MAX_VALUE)) {
                    costs.put(next, nextCost);
                    previous.put(next, vertex);
                    queue.add(new Object[]{next, nextCost});
                }
            }
        }
        return null;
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
