package es.zaltaren.sdk.internal;

import java.util.HashMap;

/** The query parameters of a request. */
public class Params extends HashMap<String, String> {
}
