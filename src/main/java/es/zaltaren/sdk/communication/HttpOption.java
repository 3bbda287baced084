package es.zaltaren.sdk.communication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * HTTP authentication options for a request.
 */
@Retention(RetentionPolicy.CLASS)
public @interface HttpOption {

    /**
     * Use this value if you want the request to be authenticated with a JSON Web Token (JWT).
     */
    String AUTHENTICATE_JWT = "AUTHENTICATE_JWT";

    /**
     * Use this value if you want the request to be authenticated with HTTP basic authentication.
     */
    String AUTHENTICATE_HTTP_BASIC = "AUTHENTICATE_HTTP_BASIC";
}
