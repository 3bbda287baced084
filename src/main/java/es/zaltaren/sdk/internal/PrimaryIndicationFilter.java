/*
 * Merges each run of chunkable indications into one, keeping their order.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Indication;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins each indication with the following ones that can be chunked into it.
 */
public class PrimaryIndicationFilter implements IndicationFilter {

    @Override
    public List<Indication> filter(List<Indication> indications) {
        List<Indication> filtered = new ArrayList<>();
        for (Indication indication : indications) {
            int last = filtered.size() - 1;
            // Only the last kept indication is compared, so a chain grows: if A chunks with B, and
            // the result with C, then A, B and C become one. An empty input gives an empty list.
            if (last >= 0 && filtered.get(last).isChunckableWith(indication)) {
                filtered.set(last, filtered.get(last).chunk(indication));
            } else {
                filtered.add(indication);
            }
        }
        return filtered;
    }
}
