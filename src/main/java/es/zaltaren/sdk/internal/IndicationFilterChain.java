/*
 * Runs a list of indication filters in order, passing each filter the previous one's output, and
 * returns the last result. An empty list returns the input unchanged.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Indication;

import java.util.Arrays;
import java.util.List;

public class IndicationFilterChain implements IndicationFilter {
    public final List<IndicationFilter> filters;

    public IndicationFilterChain(List<IndicationFilter> filters) {
        this.filters = filters;
    }

    public static IndicationFilterChain createDefault() {
        // The primary filter runs first, so FloorChangeMerger only sees indications that passed
        // it.
        List<IndicationFilter> filters = Arrays.asList(new PrimaryIndicationFilter(), new FloorChangeMerger());
        return new IndicationFilterChain(filters);
    }

    @Override
    public List<Indication> filter(List<Indication> list) {
        for(IndicationFilter filter : filters) {
            list = filter.filter(list);
        }
        return list;
    }
}
