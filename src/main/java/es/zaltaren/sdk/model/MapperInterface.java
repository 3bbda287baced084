package es.zaltaren.sdk.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/** A model object that can be written as a map of plain values (for the web view and cross-platform bridges). */
public interface MapperInterface {
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    Map<String, Object> toMap();
}
