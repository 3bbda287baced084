package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.InputStream;

/**
 * Task to store the contents of an {@link InputStream} to a {@link File}.
 */
public class FileWriteTask implements Runnable {

  public final BuildingsCache owner;
  public final InputStream stream;
  public final File file;
  public final BaseCallback callback;

  /**
   * Creates a new instance.
   *
   * @param owner the cache holding the writer to use.
   * @param stream an input stream to be written in the file.
   * @param file the file to write the contents to.
   * @param callback called once the contents are written.
   */
  public FileWriteTask(
          final BuildingsCache owner, InputStream stream, File file, BaseCallback callback) {
    this.owner = owner;
    this.stream = stream;
    this.file = file;
    this.callback = callback;
  }

  /**
   * The writer is read from owner when the task runs, not when it is built. onComplete runs only
   * if write returns normally. If write throws, the callback is skipped.
   */
  @Override public void run() {
    final FileStreamWriter writer = owner.writer;
    writer.write(stream, file);
    callback.onComplete();
  }
}
