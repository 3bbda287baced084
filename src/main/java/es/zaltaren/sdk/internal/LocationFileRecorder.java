/*
 * Records a positioning session as length-delimited protobuf messages in two files in cacheDir:
 * requests go to the data file and responses to a companion _loc file. startLocation archives any
 * leftover pair, opens the first pair with a location-request header and schedules rotationTask,
 * which on each interval closes the current pair, opens the next numbered pair and zips the old
 * one into outputDir. isActive ends the session by closing and archiving the current pair. After
 * each archive step logs are uploaded. Writes are dropped whenever recording is false.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.os.Handler;

import com.google.protobuf.MessageLite;

import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.v1.messages.Messages;
import es.zaltaren.sdk.v1.messages.Responses;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationFileRecorder extends LogUploader implements MessageRecorder {

    public final Context context;
    public final long deviceId;
    public String appName;

    public File outputDir;
    public File cacheDir;
    /**
     * Numbered from 1 per session and increased on each rotation; it ends the file names as five
     * digits.
     */
    public int fileIndex;

    public File dataFile;
    public FileOutputStream outputStream;

    public File locationFile;
    public DataOutputStream dataWriter;

    public boolean recording;
    public LocationRequest locationRequest;
    public long sessionStamp;
    public String label;
    public Date startDate;
    public final Handler handler;
    /**
     * Rotation period in milliseconds; 900000 is fifteen minutes.
     */
    public int rotationInterval = 900000;
    /**
     * Written again at the start of every new data file after the header.
     */
    public Messages.ZaltarenMessage pendingMessage;

    public Runnable rotationTask = new Runnable() {
        @Override
        public void run() {
            synchronized (LocationFileRecorder.this) {
                // The old index and files are saved before openFiles replaces them, so the archive
                // carries the index of the pair just closed.
                int savedFileIndex = fileIndex;
                File newDataFile = dataFile;
                File newLocationFile = locationFile;

                synchronized (LocationFileRecorder.this) {
                    fileIndex += 1;
                    synchronized (LocationFileRecorder.this) {
                        if (LocationFileRecorder.this.recording) {
                            try {
                                outputStream.close();
                                dataWriter.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The increased index gives the new pair distinct file names.
                    openFiles();
                }

                archiveFiles(new File[] {newDataFile, newLocationFile}, buildFileSuffix(savedFileIndex));
            }
            LogUploader.uploadLogs(context);
            // Rescheduling itself makes the task repeat every rotationInterval until isActive
            // removes it.
            handler.postDelayed(rotationTask, rotationInterval);
        }
    };

    public String buildFileSuffix(int fileIndex) {
        final String date = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date());
        // For index 3 the suffix ends in _00003; the date part uses the current time.
        return String.format(Locale.ENGLISH,"_%s_%s_%s_%s_%05d", deviceId, sessionStamp, date, appName, fileIndex);
    }

    public void openFiles() {
        final String suffix = ".proto.sim";
        String dataFilename = buildFileSuffix(fileIndex) + suffix;
        String locationFilename = buildFileSuffix(fileIndex) + "_loc" + suffix;
        try {
            dataFile = new File(cacheDir, dataFilename);
            locationFile = new File(cacheDir, locationFilename);
            // Both streams open in append mode, so reopening an existing name adds to it.
            outputStream = new FileOutputStream(dataFile, true);
            dataWriter = new DataOutputStream(new FileOutputStream(locationFile, true));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The header is only written when recording is already true, since writeMessage drops
        // messages otherwise.
        writeMessage(
                SdkUtils.buildLocationRequestMessage(context, locationRequest, sessionStamp, label, startDate),
                outputStream
        );

        if (pendingMessage != null) {
            writeMessage(pendingMessage, outputStream);
        }
    }

    public LocationFileRecorder(Context context, String appName, File outputDir, File cacheDir) {
        this.context = context;
        this.appName = appName;
        this.deviceId = DeviceUtils.getDeviceId(context);
        this.outputDir = outputDir;
        this.cacheDir = cacheDir;
        this.handler = new Handler();

    }


    /**
     * Returns false if no session is running; otherwise stops rotation, closes and archives the
     * current pair, clears recording and returns true.
     */
    @Override
    public synchronized boolean isActive() {
        if (!recording) {
            return false;
        }
        handler.removeCallbacks(rotationTask);

        synchronized (this) {
            if (recording) {
                try {
                    outputStream.close();
                    dataWriter.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        archiveFiles(new File[] {dataFile, locationFile}, buildFileSuffix(fileIndex));
        recording = false;
        LogUploader.uploadLogs(context);
        return true;
    }

    @Override
    public synchronized void startLocation(
            LocationRequest locationRequest, long sessionStamp, String label, Date startDate
    ) {
        this.locationRequest = locationRequest;

        // Only the battery-saver setting uses the request's own interval; every other setting
        // rotates every 900000 ms.
        rotationInterval = locationRequest.getRealtimeUpdateInterval() == LocationRequest.RealtimeUpdateInterval.BATTERY_SAVER ?
                locationRequest.getRealtimeUpdateInterval().getInterval() :
                900000;
        this.sessionStamp = sessionStamp;
        this.label = label;
        this.startDate = startDate;

        fileIndex = 1;

        File[] logFiles = cacheDir.listFiles();
        // A pair of files left from a previous session is archived first.
        if (logFiles.length == 2) {
            File f1 = logFiles[0];
            File f2 = logFiles[1];
            // The _loc suffix is stripped first, so x_loc.proto.sim and x.proto.sim both reduce to
            // x.
            String f1name = f1.getName().replace("_loc.proto.sim", "");
            f1name = f1name.replace(".proto.sim", "");
            String f2name = f2.getName().replace("_loc.proto.sim", "");
            f2name = f2name.replace(".proto.sim", "");

            if (f1name.equals(f2name)) {
                archiveFiles(logFiles, f1name);
            }
        }
        LogUploader.uploadLogs(context);

        // Recording must be true before openFiles, or its header writes would be dropped.
        recording = true;

        openFiles();

        handler.postDelayed(rotationTask, rotationInterval);
    }


    @Override
    public synchronized void writeRequest(Messages.ZaltarenMessage message) {
        final long timestamp = message.getTimestamp();
        message.getSubmessageCase();
        final String text = message.toString().replace('\n', ' ').replaceAll("\\s+", " ");
        writeMessage(message, outputStream);
    }

    @Override
    public synchronized void writeResponse(Responses.Response response) {
        response.getResponseSubmessageCase();
        final long timestamp = response.getTimestamp();
        // Responses go to the _loc file, while requests use the data file.
        writeMessage(response, dataWriter);
    }

    public void writeMessage(MessageLite message, OutputStream output) {
        if (message instanceof Messages.ZaltarenMessage) {
            // The copy's identifier is set to the original message's hash code before writing.
            final int hash = message.hashCode();
            message = ((Messages.ZaltarenMessage.Builder) message.toBuilder()).setIdentifier(hash).build();
        }
        if (message instanceof Responses.Response) {
            final int hash = message.hashCode();
            message = ((Responses.Response.Builder) message.toBuilder()).setIdentifier(hash).build();
        }
        if (!recording) {
            // Messages are dropped while not recording.
            return;
        }
        try {
            // writeDelimitedTo prefixes each message with its size, so a file holds many messages
            // read back one by one.
            message.writeDelimitedTo(output);
        }
        catch (IOException e) {
            // Write errors are ignored.
        }
    }

    public void archiveFiles(File[] filesArray, String suffix) {
        // The zip goes to outputDir, named by the suffix plus .zip.
        File archiveFile = new File(this.outputDir, suffix + ".zip");

        for (File f : filesArray) {

        }

        try {
            ZipUtils.zip(filesArray, archiveFile);
            // Source files are deleted only after zipping succeeds; an IOException leaves them in
            // place.
            for (File f : filesArray) {
                f.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void handleMessage(Messages.ZaltarenMessage message) {
        // Only the latest message is kept; it is written after the header each time a file pair
        // opens.
        pendingMessage = message;
    }
}
