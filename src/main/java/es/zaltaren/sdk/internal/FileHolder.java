/*
 * Wraps one File reference that cannot be reassigned after construction.
 */
package es.zaltaren.sdk.internal;

import java.io.File;

public class FileHolder {

    public final File file;

    public FileHolder(File file) { this.file = file;}
}
