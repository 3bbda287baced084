/*
 * Builds a CalibrationInfo from a JSON object. It reads id and server_url at the top level, and
 * calibrationId, updated_at and download from a nested calibration_model object when one is
 * present. Absent, JSON-null or empty values reach the builder as null, so the CalibrationInfo
 * constructor keeps its defaults for them. A null input returns null instead of an instance.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.URL;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** Parses a {@link CalibrationInfo} from its JSON representation. */
public final class CalibrationJsonParser implements JsonParser<CalibrationInfo> {

  public static final CalibrationJsonParser INSTANCE = new CalibrationJsonParser();

  @Override
  public CalibrationInfo parse(JSONObject json) throws JSONException {

    if (json == null) {
      return null;
    }

    CalibrationInfo.Builder builder = new CalibrationInfo.Builder();
    // isNull is true both for an absent key and for an explicit JSON null, and both cases become
    // null here.
    builder.setId(json.isNull("id") ? null : json.optString("id", null));
    String serverUrlString = json.isNull("server_url") ?
            null : json.optString("server_url", null);
    URL serverUrl;
    if (serverUrlString != null && !serverUrlString.isEmpty()) {
      serverUrl = new URL(serverUrlString);
    } else {
      serverUrl = null;
    }
    builder.setServerUrl(serverUrl);

    // Without the nested object, calibrationId, updatedAt and downloadUrl stay unset and keep
    // their defaults.
    JSONObject openBleModel = json.optJSONObject("calibration_model");
    if(openBleModel != null){
      builder.setCalibrationId(
              openBleModel.isNull("id") ? null : openBleModel.optString("id", null));

      String date = openBleModel.isNull("updated_at") ?
              null : openBleModel.optString("updated_at", null);
      Date updatedAt;
      if (date != null && !date.isEmpty()) {
        try {
          // Any parse failure leaves updatedAt null, so the stored time falls back to 0.
          updatedAt = DateFormats.DATE_FORMAT.parse(date);
        } catch (Exception e) {
          updatedAt = null;
        }
      } else {
        updatedAt = null;
      }
      builder.setUpdatedAt(updatedAt);

      String downloadUrlString = openBleModel.isNull("download") ?
              null : openBleModel.optString("download", null);
      URL downloadUrl;
      if (downloadUrlString != null && !downloadUrlString.isEmpty()) {
        downloadUrl = new URL(downloadUrlString);
      } else {
        downloadUrl = null;
      }
      builder.setDownloadUrl(downloadUrl);
    }

    return new CalibrationInfo(builder);
  }
}
