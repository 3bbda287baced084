/*
 * Extracts zip archives into a folder and packs files into one flat archive. unzip and unzipToList
 * stream each entry through a 64 KiB buffer, refuse any entry whose canonical path leaves the
 * target folder, and create parent folders as needed. unzip reports success as a boolean, while
 * unzipToList returns the absolute paths of the files it wrote. zip stores each given file as a
 * top-level entry named after the file alone.
 */
package es.zaltaren.sdk.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Returns true only when the loop ends normally. Any exception, including a rejected entry, is
     * printed and yields false, and entries already extracted stay on disk.
     */
    public static boolean unzip(String _zipFile, String _targetLocation) {
        final int BUFFER = 65536;
        BufferedInputStream bis = null;
        BufferedOutputStream dest = null;
        FileOutputStream fileOutputStream = null;
        try (FileInputStream fis = new FileInputStream(_zipFile);
             ZipInputStream zis = new ZipInputStream(fis)) {
            // Reading through bis stops at -1 at the end of each entry, because ZipInputStream
            // reports the end of the current entry, so one wrapper serves every entry in turn.
            bis = new BufferedInputStream(zis);

            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER];
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                File file = new File(_targetLocation, fileName);
                // reject entries that resolve outside the target folder
                String canonicalPath = new File(_targetLocation).getCanonicalPath();
                // Appending the separator keeps a sibling such as "target-old" from passing the
                // prefix test for "target". It also rejects an entry that resolves to the target
                // folder itself.
                if (!file.getCanonicalPath().startsWith(canonicalPath + File.separator)) {
                    throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalPath));
                }
                // Directory entries only create their folder, since they carry no data to copy.
                if (ze.isDirectory()) {
                    if (!file.isDirectory()) file.mkdirs();
                    continue;
                }
                // Parent folders are created because an entry such as "a/b.txt" may arrive before
                // any entry for "a/".
                file.getParentFile().mkdirs();
                fileOutputStream = new FileOutputStream(file);
                dest = new BufferedOutputStream(fileOutputStream);
                while ((count = bis.read(buffer)) != -1) {
                    dest.write(buffer, 0, count);
                }
                dest.flush();
                zis.closeEntry();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (dest != null) {
                    dest.close();
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }

                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * IOException reaches the caller, and out is closed even when a file fails to open or copy.
     * Entries use only file.getName(), so two inputs with the same name make putNextEntry throw
     * ZipException.
     */
    public static void zip(File[] _files, File zipFile) throws IOException {

        int BUFFER_SIZE = 8192;
        BufferedInputStream origin = null;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte[] data = new byte[BUFFER_SIZE];

            // Each input stream is closed in its own finally before the next file is opened.
            for (File file : _files) {
                FileInputStream fi = new FileInputStream(file);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    ZipEntry entry = new ZipEntry(file.getName());
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * Errors are printed rather than thrown, so the caller gets the paths collected up to the
     * failure, possibly an empty list. For example, target "/data/x" and entry "maps/a.bin" add
     * "/data/x/maps/a.bin".
     */
    public static List<String> unzipToList(String _zipFile, String _targetLocation) {
        List<String> fileList = new ArrayList<String>();
        final int BUFFER_SIZE = 65536;
        byte[] buffer = new byte[BUFFER_SIZE];//create a buffer

        IoScope.logEvent("Thread unZipIt: " + Thread.currentThread().getName(), "thread_info");
        BufferedInputStream bis = null;
        BufferedOutputStream os = null;

        // create target location folder if not exist
        try (FileInputStream fis = new FileInputStream(_zipFile);
             ZipInputStream zis = new ZipInputStream(fis)) {
            bis = new BufferedInputStream(zis);

            File folder = new File(_targetLocation);
            if (!folder.exists()) {
                folder.mkdir();
            }

            // get the zipped file list entry
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {

                String fileName = ze.getName();
                File newFile = new File(_targetLocation, fileName);
                // Uses the same containment check as unzip, but here the SecurityException ends
                // extraction and the partial list is returned.
                if (!newFile.getCanonicalPath().startsWith(new File(_targetLocation).getCanonicalPath() + File.separator)) {
                    throw new SecurityException();
                }
                if (ze.isDirectory()) {
                    newFile.mkdirs();
                    ze = zis.getNextEntry();
                    continue;
                }
                // The path is recorded before its data is copied, so an entry whose copy fails is
                // still listed. Directory entries are never listed.
                fileList.add(newFile.getAbsolutePath());
                new File(newFile.getParent()).mkdirs();

                FileOutputStream fos = new FileOutputStream(newFile);
                os = new BufferedOutputStream(fos);

                int len;
                while ((len = bis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                // flush the buffer to the file
                os.flush();
                // close the output file
                fos.close();
                ze = zis.getNextEntry();
            }

            zis.closeEntry();
        } catch (IOException | SecurityException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (bis != null) {
                    bis.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileList;
    }
}
