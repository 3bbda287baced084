/*
 * Holds the settings for the location service's foreground notification: title, message, an
 * optional stop action with its text, and what a tap should do. Instances are built four ways: a
 * Builder, an Android Parcel, a map through FromMapConverter, or the no-argument constructor with
 * field defaults. They are written back out with writeToParcel and toMap. The Parcel constructor
 * and writeToParcel must keep the same field order, because a Parcel has no keys.
 */
package es.zaltaren.sdk.location;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.internal.FromMap;
import es.zaltaren.sdk.model.internal.FromMapConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ForegroundServiceNotificationOptions implements Parcelable, MapperInterface {

    public static final String ZALTAREN_EXTRA_LAUNCH_APP = "ZALTAREN_EXTRA_LAUNCH_APP";

    /**
     * Rebuilds instances through the Parcel constructor, so that constructor's read order must
     * match writeToParcel.
     */
    public static final Parcelable.Creator<ForegroundServiceNotificationOptions> CREATOR =
            new Parcelable.Creator<ForegroundServiceNotificationOptions>() {
                @Override
                public ForegroundServiceNotificationOptions createFromParcel(Parcel source) {
                    return new ForegroundServiceNotificationOptions(source);
                }

                @Override
                public ForegroundServiceNotificationOptions[] newArray(int size) {
                    return new ForegroundServiceNotificationOptions[size];
                }
            };

    @FromMap
    private String title;
    @FromMap
    private String message;

    @FromMap
    private String stopActionText;

    /**
     * Defaults to true here and in Builder, so the stop action shows unless it is turned off
     * explicitly.
     */
    @FromMap
    private boolean showStopAction = true;

    /**
     * Determines the action expected when the user taps on the notification related with the location service.
     */
    @FromMap
    private TapAction tapAction = TapAction.LAUNCH_APP;

    /**
     * Reads fields in the order writeToParcel writes them: title, message, showStopAction as an
     * int, stopActionText, then tapAction as an int. Reordering one side without the other
     * misaligns every later field.
     */
    public ForegroundServiceNotificationOptions(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        // Any int other than 1 reads as false; writeToParcel only writes 1 or 0.
        this.showStopAction = in.readInt() == 1;
        this.stopActionText = in.readString();
        int tap = in.readInt();
        // -1 means a null tapAction. Other values index TapAction by declaration order, e.g. 2
        // gives LAUNCH_SETTINGS, so reordering the constants changes which action a parceled int
        // means.
        this.tapAction = tap == -1 ? null : TapAction.values()[tap];
    }

    public ForegroundServiceNotificationOptions(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.showStopAction = builder.showStopAction;
        this.stopActionText = builder.stopActionText;
        this.tapAction = builder.tapAction;
    }

    /**
     * Leaves title, message and stopActionText null, showStopAction true and tapAction LAUNCH_APP.
     */
    public ForegroundServiceNotificationOptions() {
    }

    public static ForegroundServiceNotificationOptions fromMap(Map<String, Object> param) throws IllegalArgumentException {
        return FromMapConverter.convert(param, ForegroundServiceNotificationOptions.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ForegroundServiceNotificationOptions that = (ForegroundServiceNotificationOptions) o;
        // tapAction is compared with == because each enum constant has a single instance.
        return Objects.equals(title, that.title) &&
                Objects.equals(message, that.message) &&
                Objects.equals(showStopAction, that.showStopAction) &&
                Objects.equals(stopActionText, that.stopActionText) &&
                tapAction == that.tapAction;
    }

    public String getMessage() {
        return message;
    }

    public String getStopActionText() {
        return stopActionText;
    }

    public TapAction getTapAction() {
        return tapAction;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // showStopAction is left out of the hash. Objects that are equal still hash alike;
        // instances differing only in that flag get the same hash.
        return Objects.hash(title, message, stopActionText, tapAction);
    }

    public boolean isShowStopAction() {
        return showStopAction;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result =new HashMap<>();
        result.put("title", getTitle());
        result.put("message", getMessage());
        result.put("showStopAction", isShowStopAction());
        result.put("stopActionText", getStopActionText());
        // tapAction goes into the map by constant name, e.g. "DO_NOTHING", not by the ordinal used
        // in the parcel.
        result.put("tapAction", tapAction.name());
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeInt(this.showStopAction ? 1 : 0);
        dest.writeString(this.stopActionText);
        dest.writeInt(tapAction == null ? -1 : tapAction.ordinal());
    }

    /**
     * Starts from the same defaults as the outer fields. Each setter returns this for chaining,
     * and build hands the builder to the copying constructor.
     */
    public static class Builder {

        private String title;
        private String message;
        private boolean showStopAction = true;
        private TapAction tapAction = TapAction.LAUNCH_APP;
        private String stopActionText;

        public Builder() {
        }

        public ForegroundServiceNotificationOptions build(){
            return new ForegroundServiceNotificationOptions(this);
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder showStopAction(boolean showStopAction) {
            this.showStopAction = showStopAction;
            return this;
        }

        public Builder stopActionText(String stopActionText) {
            this.stopActionText = stopActionText;
            return this;
        }

        public Builder tapAction(TapAction tapAction) {
            this.tapAction = tapAction;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Enumerator indicating the action expected when the user taps on the notification related with the location service.
     */
    public enum TapAction {
        /**
         * Open the app related to the notification.
         */
        LAUNCH_APP,
        /**
         * Do nothing.
         */
        DO_NOTHING,
        /**
         * Open the system settings.
         */
        LAUNCH_SETTINGS
    }
}
