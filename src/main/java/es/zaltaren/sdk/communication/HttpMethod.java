package es.zaltaren.sdk.communication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * HTTP methods supported by {@link HttpRequest}.
 */
@Retention(RetentionPolicy.CLASS)
public @interface HttpMethod {
    /**
     * HttpRequestExecutor checks methods against its own literal "GET", "POST" and "PUT" strings.
     * A method added here is rejected unless the executor changes too.
     */
    String GET = "GET";
    String PUT = "PUT";
    String POST = "POST";
}
