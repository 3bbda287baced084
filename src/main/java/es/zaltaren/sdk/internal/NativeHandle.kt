package es.zaltaren.sdk.internal

import es.zaltaren.sdk.location.util.CoordinateConverter
import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.sdk.model.location.Angle
import es.zaltaren.sdk.model.location.CartesianCoordinate
import es.zaltaren.sdk.model.location.Coordinate
import es.zaltaren.sdk.model.location.Dimensions
import org.json.JSONArray
import org.json.JSONObject

/**
 * The SDK's router (native code in the original). [loadGraph] reads a building's route graph:
 * `{"nodes": [{"id", "floor", "x", "y"}], "edges": [{"from", "to", "accessible", "tags", "weight"}]}`
 * (floor: the floor identifier as a number; x, y: cartesian metres; accessible defaults to true, tags to none,
 * weight to the length of the edge), and [shortestPath] answers the shortest path between two points over it.
 */
internal class NativeHandle {
    /**
     * This refers to this same object.
     */
    val callbacks = this

    class GraphEdge(
        private val from: Point,
        private val to: Point,
        val accessible: Boolean,
        val tags: List<String>,
        val weight: Double
    ) : Edge<Point> {
        override fun getFrom() = from
        override fun getTo() = to
        val changesFloor get() = from.floorIdentifier != to.floorIdentifier
    }

    private var edges = listOf<GraphEdge>()
    /**
     * point() needs buildingId and converter, so shortestPath throws until loadGraph has run.
     */
    private lateinit var buildingId: String
    private lateinit var converter: CoordinateConverter

    fun loadGraph(graphJson: String, buildingJson: String) {
        val building = JSONObject(buildingJson)
        val center = building.getJSONObject("center")
        val dimensions = building.getJSONObject("dimensions")
        // A missing buildingIdentifier becomes an empty string, while a missing center or
        // dimensions throws.
        buildingId = building.optString("buildingIdentifier")
        // The converter is set before the nodes are read, because point() turns every node's x, y
        // into a latitude and longitude with it.
        converter = CoordinateConverter(
            Dimensions(dimensions.getDouble("width"), dimensions.getDouble("height")),
            Coordinate(center.getDouble("latitude"), center.getDouble("longitude")),
            Angle.fromRadians(building.optDouble("rotation", 0.0))
        )
        val graph = JSONObject(graphJson)
        val nodes = HashMap<String, Point>()
        val nodesJson = graph.getJSONArray("nodes")
        for (i in 0 until nodesJson.length()) {
            val node = nodesJson.getJSONObject(i)
            // When two nodes share an id, the later one replaces the earlier.
            nodes[node.getString("id")] = point(node.getInt("floor"), node.getDouble("x"), node.getDouble("y"))
        }
        val edgesJson = graph.getJSONArray("edges")
        edges = (0 until edgesJson.length()).map { i ->
            val edge = edgesJson.getJSONObject(i)
            // getValue throws NoSuchElementException for an unknown node id. The edges are then
            // left as they were, but buildingId and converter are already replaced.
            val from = nodes.getValue(edge.getString("from"))
            val to = nodes.getValue(edge.getString("to"))
            val tags = edge.optJSONArray("tags") ?: JSONArray()
            // The default weight is the straight cartesian distance: nodes at (0,0) and (3,4) give
            // 5.
            GraphEdge(
                from, to, edge.optBoolean("accessible", true), JsonUtils.toStringList(tags),
                edge.optDouble("weight", from.cartesianCoordinate.distanceTo(to.cartesianCoordinate))
            )
        }
    }

    /**
     * @param options `{"type": accessibility mode, "filter": {"includeTag": [...], "excludeTag": [...]}}`:
     * ONLY_ACCESSIBLE walks accessible edges only, ONLY_NOT_ACCESSIBLE_FLOOR_CHANGES changes floor by
     * non-accessible edges only; an edge with an excluded tag is not walked, and when tags are included a
     * tagged edge is walked only if it has one of them.
     * @return the JSON array of the points of the path, `[]` if there is none.
     */
    fun shortestPath(
        startFloor: Int, startX: Float, startY: Float,
        endFloor: Int, endX: Float, endY: Float,
        options: String
    ): String {
        val json = JSONObject(options)
        val mode = json.optString("type")
        val filter = json.optJSONObject("filter") ?: JSONObject()
        val include = JsonUtils.toStringList(filter.optJSONArray("includeTag") ?: JSONArray())
        val exclude = JsonUtils.toStringList(filter.optJSONArray("excludeTag") ?: JSONArray())
        // ONLY_NOT_ACCESSIBLE_FLOOR_CHANGES keeps every same-floor edge and only the
        // non-accessible floor changes. An untagged edge always passes the include filter.
        val usable = edges.filter { edge ->
            (mode != "ONLY_ACCESSIBLE" || edge.accessible) &&
                (mode != "ONLY_NOT_ACCESSIBLE_FLOOR_CHANGES" || !edge.changesFloor || !edge.accessible) &&
                edge.tags.none { it in exclude } &&
                (include.isEmpty() || edge.tags.isEmpty() || edge.tags.any { it in include })
        }
        val start = point(startFloor, startX.toDouble(), startY.toDouble())
        val end = point(endFloor, endX.toDouble(), endY.toDouble())
        // Joins are added to a copy, so the closest-node search below sees only the filtered
        // edges.
        val all = usable.toMutableList()
        val joints = listOf(start, end).map { p ->
            // Joins the point to the graph where it is closest to the usable edges of its floor
            val node = Graph<Point, GraphEdge>(EdgeSource { usable }).closestNode(p) ?: return "[]"
            // The joint is linked to both ends of the closest node's last edge, with straight-line
            // weights.
            val edge = node.edges.last()
            // The joint keeps the requested point's floor, with the closest location's x and y.
            val joint = point(p.floorIdentifier.toInt(), node.location.x, node.location.y)
            all += listOf(join(p, joint), join(joint, edge.getFrom()), join(joint, edge.getTo()))
            Pair(joint, edge)
        }
        // When both points join the same edge, their joints are also linked directly. Otherwise
        // the path would have to go out to an end of that edge and back.
        if (joints[0].second == joints[1].second) all += join(joints[0].first, joints[1].first)
        // Edge weight is the cost; no path gives "[]".
        val path = Graph<Point, GraphEdge>(EdgeSource { all }).shortestPath(start, end) { it.weight } ?: return "[]"
        val result = JSONArray()
        // Consecutive equal points, such as a point lying on its own joint, are written once.
        path.filterIndexed { i, p -> i == 0 || p != path[i - 1] }.forEach { p ->
            result.put(
                JSONObject()
                    .put("floorIdentifier", p.floorIdentifier)
                    .put("coordinate", JSONObject(p.coordinate.toMap()))
                    .put("cartesianCoordinate", JSONObject(p.cartesianCoordinate.toMap()))
            )
        }
        return result.toString()
    }

    /**
     * Added links are accessible and untagged, so they count whatever the filters, with the
     * straight-line distance as weight.
     */
    private fun join(a: Point, b: Point) =
        GraphEdge(a, b, true, emptyList(), a.cartesianCoordinate.distanceTo(b.cartesianCoordinate))

    private fun point(floor: Int, x: Double, y: Double): Point {
        val cartesian = CartesianCoordinate(x, y)
        // The floor identifier is the number in decimal, which floorIdentifier.toInt() in
        // shortestPath relies on.
        return Point(buildingId, floor.toString(), converter.toCoordinate(cartesian), cartesian)
    }
}
