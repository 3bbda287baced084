package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Indication;

import java.util.List;

/**
 * A step of the processing of the indications of a route.
 */
public interface IndicationFilter {
    List<Indication> filter(List<Indication> indications);
}
