/*
 * Lines collect in an in-memory buffer and are appended to the file in chunks. This happens only
 * once the buffer grows past 8192 characters. All three methods share one lock, so lines written
 * from different threads don't interleave.
 */
package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes sensor samples, one CSV line each, to {@link #file} while {@link #recording}.
 */
public class SampleWriter {
    public boolean recording;
    public long startTime;
    public File file;
    /**
     * Holds lines not yet appended to the file; flush empties it after each write attempt.
     */
    public final StringBuilder buffer = new StringBuilder();

    public synchronized void writeSample(String type, int accuracy, float[] values, long timestamp) {
        if (!recording) return;
        // Example: type "acc", accuracy 3, values {0.5, 9.8} at timestamp 1000 gives the line
        // "1000,acc,3,0.5,9.8".
        StringBuilder line = new StringBuilder().append(timestamp).append(',').append(type).append(',').append(accuracy);
        for (float value : values) line.append(',').append(value);
        writeLine(line.append('\n').toString());
    }

    public synchronized void writeLine(String line) {
        buffer.append(line);
        // A flush happens only when the buffer passes 8192 characters, so a smaller tail stays in
        // memory until a later flush call.
        if (buffer.length() > 8192) flush(buffer);
    }

    public synchronized void flush(StringBuilder lines) {
        // With no file set, nothing is written and the lines stay buffered; the writer opens in
        // append mode, so earlier chunks are kept.
        if (file == null || lines.length() == 0) return;
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(lines.toString());
        } catch (IOException e) {
            DebugLog.log("Cannot write " + file + ": " + e.getMessage(), "sensors");
        }
        lines.setLength(0);
    }
}
