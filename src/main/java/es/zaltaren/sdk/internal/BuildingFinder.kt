/*
 * Picks the building whose stored access points best match a Wi-Fi scan. The scan's distinct MACs
 * and the known BSSIDs are split into batches, and every pair of batches is queried through the
 * DAO. The match counts are then summed per building. The highest total wins only if it reaches
 * minMatches; otherwise the result is null.
 */
package es.zaltaren.sdk.internal

internal open class BuildingFinder(
    private val modelApsDao: ModelApDao,
    private val minMatches: Int
) {
    var knownBssids: List<String> = listOf()

    open fun findBuildingId(scanData: ScansData): String? {
        val currentMacs = scanData.macs.toSet().map { it.toLong() }
        if (currentMacs.isEmpty() || knownBssids.isEmpty()) {
            return null
        }

        // Each DAO call gets at most 450 BSSIDs, and MACs fill the remaining slots up to 990. For
        // example, 1000 known BSSIDs give batches of 450, 450 and 100; the first batch is the
        // largest, so MACs go in chunks of 540.
        val bssidBatches = knownBssids.chunked(450)
        val maxMacsInBatches = 990 - bssidBatches.first().size
        val macBatches = currentMacs.chunked(maxMacsInBatches)

        val allMatches = mutableListOf<BuildingMatches>()

        for (mac in macBatches) {
            for (bssid in bssidBatches) {
                val matches = modelApsDao.findMatchingBuildings(bssid, mac.toList(), scanData.type)
                allMatches.addAll(matches)
            }
        }

        // A building can appear once per batch pair, so its partial counts are added together
        // here.
        val groupedMatches = allMatches.groupBy { it.buildingId }
            .map { (buildingId, matches) ->
                BuildingMatches(buildingId, matches.sumOf { it.matches })
            }

        // The sort is stable, so when totals tie, the building that appeared first in the query
        // results wins.
        val bestMatchingBuilding = groupedMatches.sortedWith(DescendingMatchesComparator()).firstOrNull()

        return if (bestMatchingBuilding?.matches != null && bestMatchingBuilding.matches >= minMatches) {
            bestMatchingBuilding.buildingId
        } else {
            null
        }
    }

    class DescendingMatchesComparator : Comparator<BuildingMatches> {
        override fun compare(o1: BuildingMatches, o2: BuildingMatches): Int {
            return o2.matches.compareTo(o1.matches)
        }
    }

}
