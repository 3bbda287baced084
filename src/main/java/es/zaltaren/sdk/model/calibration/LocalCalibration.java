/*
 * Describes a calibration recording kept on local storage, whose file name encodes floor, date,
 * name, device ID and building. One constructor parses an existing file's name back into fields;
 * the other builds the name from fields and leaves the file unset until createFile picks a
 * directory. gtPoints then reads the file as a protobuf BuildingMap and extracts the coordinates
 * of its GT events.
 */
package es.zaltaren.sdk.model.calibration;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.internal.BuildingMap;
import es.zaltaren.sdk.internal.CalibrationPoint;
import es.zaltaren.sdk.internal.DeviceUtils;
import es.zaltaren.sdk.internal.SensorEventMessage;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LocalCalibration {

    public File file;
    public String filename;
    public String buildingIdentifier;
    public int floorId;
    public Date timestamp;

    public LocalCalibration(File file) {
        this.file = file;
        this.filename = file.getName();
        // Example: "2-A-B-C-D-E-F-walk-9_b42.calib" splits at underscores into the date part and
        // "b42.calib", giving building "b42", floor 2 and date string "A-B-C-D-E-F"; a last piece
        // with no dot, or with more than one, gives building "-1".
        String[] fileSplit = filename.split("_");
        String filenameDate;
        if (fileSplit.length >= 2) {
            String[] buildingIdSplit = fileSplit[fileSplit.length - 1].split("\\.");
            if (buildingIdSplit.length == 2) {
                this.buildingIdentifier = buildingIdSplit[0];
            } else {
                this.buildingIdentifier = "-1";
            }
            filenameDate = fileSplit[0];
        } else {
            //Filename without building identifier
            filenameDate = this.filename;
            this.buildingIdentifier = "-1";
        }
        // The date part needs at least seven dash-separated fields and a numeric first field,
        // otherwise this throws an unchecked exception; a date that fails to parse only prints the
        // stack trace and leaves timestamp null.
        String[] split = filenameDate.split("-");
        floorId = Integer.parseInt(split[0]);
        String stringdate = String.format("%s-%s-%s-%s-%s-%s", split[1], split[2], split[3], split[4], split[5], split[6]);
        try {
            timestamp = DeviceUtils.parseDate(stringdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public LocalCalibration(String name, final String buildingIdentifier, int floorId, Date timestamp) {
        // Takes the device ID from ZaltarenSdk instead of from the caller.
        this(name, buildingIdentifier, floorId, timestamp, ZaltarenSdk.getDeviceID());
    }

    public LocalCalibration(String name, final String buildingIdentifier, int floorId, Date timestamp, long deviceId) {
        this.buildingIdentifier = buildingIdentifier;
        this.floorId = floorId;
        this.timestamp = timestamp;

        StringBuilder builder = new StringBuilder();
        builder.append(floorId)
                .append("-")
                .append(DeviceUtils.formatDate(timestamp))
                .append("-")
                .append(name)
                .append("-")
                .append(deviceId)
                .trimToSize();
        // Spaces become dashes so the date and name fields split as the file constructor expects;
        // the building identifier is appended afterwards and is not altered.
        this.filename = builder.toString().replace(" ", "-");

        // The building identifier is appended after an underscore
        this.filename += "_" + buildingIdentifier;
    }

    public void createFile(File directory) {
        // Only assigns the File with the .calib suffix; nothing is written to disk, so isSaved
        // stays false until something creates the file.
        this.file = new File(directory, filename + ".calib");
    }

    public File getFile() {
        return file;
    }

    public String getFilename() {
        return filename;
    }

    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public int getFloorId() {
        return floorId;
    }

    public boolean isSaved() {
        return file != null && file.exists();
    }

    public long getSize() {
        // Requires file to be set, either by the file constructor or by createFile.
        return file.length();
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LocalCalibration that = (LocalCalibration) o;

        // buildingIdentifier is not compared, though with the field constructor it is part of
        // filename; hashCode uses the same four fields.
        if (floorId != that.floorId) {
            return false;
        }
        if (file != null ? !file.equals(that.file) : that.file != null) {
            return false;
        }
        if (filename != null ? !filename.equals(that.filename) : that.filename != null) {
            return false;
        }
        return timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null;

    }

    @Override
    public int hashCode() {
        int result = file != null ? file.hashCode() : 0;
        result = 31 * result + (filename != null ? filename.hashCode() : 0);
        result = 31 * result + floorId;
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        return result;
    }

    public List<CartesianCoordinate> gtPoints() {
        if (getFile() == null){
            return Collections.emptyList();
        }

        // Reads one length-delimited BuildingMap message and keeps the GT events, in event order,
        // as x/y coordinates; a missing or unreadable file yields an empty list instead of an
        // exception.
        try (FileInputStream in = new FileInputStream(getFile())) {
            BuildingMap buildingMap = BuildingMap.parseDelimitedFrom(in);
            List<SensorEventMessage> eventList = buildingMap.getEventsList();

            List<CartesianCoordinate> keyPoints = new ArrayList<>();

            for (SensorEventMessage event : eventList) {
                if (event.getEventInfoCase() == SensorEventMessage.EventInfoCase.GT) {
                    CalibrationPoint gtData = event.getGt();
                    CartesianCoordinate point = new CartesianCoordinate(gtData.getX(), gtData.getY());
                    keyPoints.add(point);
                }
            }

            return keyPoints;
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }
}
