/*
 * Holds an Android Context in a public, mutable field.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

public class ContextHolder {

    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
