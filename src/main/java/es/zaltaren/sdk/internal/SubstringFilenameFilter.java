/*
 * Filename filter accepting any name that contains the given substring, case-sensitively; the
 * directory argument is ignored.
 */
package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FilenameFilter;

public class SubstringFilenameFilter implements FilenameFilter {
    public final String substring;

    public SubstringFilenameFilter(String substring) {
        this.substring = substring;
    }

    @Override
    public boolean accept(File file, String name) {
        return name.contains(substring);
    }
}
