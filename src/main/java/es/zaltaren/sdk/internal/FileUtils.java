package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FilenameFilter;

public final class FileUtils {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Returns the File even when creation failed; callers must check isDirectory themselves.
     */
    public static synchronized File getOrCreateDirectory(File parent, String child) {
        File dir = new File(parent, child);
        if (!dir.isDirectory()) {
            synchronized (FileUtils.class) {
                boolean result = dir.mkdirs();
                // mkdirs also returns false if the directory appeared meanwhile, hence the
                // isDirectory re-check.
                if (!result) {
                    if (!dir.isDirectory()) {
                        dir.getAbsolutePath();
                    }
                }
            }
        }
        return dir;
    }

    /**
     * Creates a directory and all necessary parent directories for the input file if they don't exist.
     *
     * @param file A file path to be transformed into a directory
     */
    public static synchronized void ensureDirectory(File file) {
        // mkdirs returns false when the directory already exists, so false alone does not mean
        // failure.
        boolean result = file.mkdirs();

        if (!result) {
            if (!file.isDirectory()) {
                file.getAbsolutePath();
            }
        }
    }

    /**
     * Returns a {@link File} pointing to {@code basePath/directoryName} if basePath is an existing
     * directory and both inputs are not null.
     *
     * @param basePath      A file from where the directory will be searched.
     * @param directoryName The name of the child inside basePath.
     * @return A {@link File} pointing to the wanted output, or null if basePath is not an existing
     * directory or any input is null.
     */
    public static File childIfDirectoryExists(File basePath, String directoryName) {
        if (basePath != null && directoryName != null &&
                basePath.exists() && basePath.isDirectory()) {
            return new File(basePath, directoryName);
        }
        return null;
    }

    /**
     * fragment may contain subfolders. The last segment is matched as a substring inside its
     * parent directory, e.g. "maps/floor" lists basePath/maps and can match "floor_2.png".
     * listFiles order is unspecified, and a missing parent gives null.
     */
    public static File findFirstMatching(File basePath, String fragment) {
        File searchFile = new File(basePath, fragment);
        File parent = searchFile.getParentFile();
        final String fileName = searchFile.getName();
        File[] files = parent.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains(fileName);
            }
        });
        if (files == null || files.length == 0) {
            return null;
        }
        File result = files[DEFAULT_INDEX];
        if (result.exists()) {
            return result;
        }
        return null;
    }

    public static synchronized void deleteRecursively(File fileOrDirectory) {
        // Children go first because File.delete fails on a non-empty directory; failed deletions
        // are ignored.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        fileOrDirectory.delete();
    }
}
