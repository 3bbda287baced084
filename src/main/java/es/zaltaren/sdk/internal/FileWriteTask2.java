package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.InputStream;

public class FileWriteTask2 implements Runnable {
    public final BuildingsCache owner;
    public final String path;
    public final File target;
    public final InputStream source;
    public final BaseCallback callback;

    @Override
    public void run() {
        String[] p = path.split("/");
        String fileName = p[p.length-1];
        {
            // delete the files in the target folder accepted by the name filter
            File zip = new File(target.getParentFile(), fileName);
            File[] res = zip.getParentFile().listFiles(new SubstringFilenameFilter(zip.getName()));
            if (res == null)
                res = new File[0];
            for (File re : res) {
                FileUtils.deleteRecursively(re);
            }
        }
        ((FileStreamWriter) owner.writer).write(source, target);
        callback.onComplete();
    }

    public FileWriteTask2(BuildingsCache o, String p, File t, InputStream s,BaseCallback c ) {
        owner = o;
        path = p;
        target = t;
        source = s;
        callback = c;
    }
}
