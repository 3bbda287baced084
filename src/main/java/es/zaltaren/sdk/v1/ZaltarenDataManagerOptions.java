/*
 * Groups integer option keys as constants in an annotation type that is kept in class files but
 * not at runtime.
 */
package es.zaltaren.sdk.v1;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Deprecated
@Retention(RetentionPolicy.CLASS)
public @interface ZaltarenDataManagerOptions {
    @Deprecated
    int FORCE_DOWNLOAD = 0;

    @Deprecated
    int CUSTOM_FIELDS_FILTER = 1;
    @Deprecated
    int CUSTOM_FIELDS_FILTER_MODE = 2;
}
