package es.zaltaren.sdk.internal;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class BuildingMap extends GeneratedMessageLite<BuildingMap, BuildingMap.Builder> implements MessageLiteOrBuilder {
    public static final int BLELAYOUTS_FIELD_NUMBER = 10;
    public static final int BUILDINGID_FIELD_NUMBER = 1;
    private static final BuildingMap DEFAULT_INSTANCE;
    public static final int ENDTIMESTAMP_FIELD_NUMBER = 6;
    public static final int ENVIRONMENT_FIELD_NUMBER = 9;
    public static final int EVENTS_FIELD_NUMBER = 8;
    public static final int FLOOR_FIELD_NUMBER = 2;
    public static final int HEIGHT_FIELD_NUMBER = 4;
    public static final int INITIALTIMESTAMP_FIELD_NUMBER = 5;
    public static final int METADATA_FIELD_NUMBER = 7;
    private static volatile Parser<BuildingMap> PARSER = null;
    public static final int WIDTH_FIELD_NUMBER = 3;
    public static final int WIFISSIDS_FIELD_NUMBER = 11;
    private int bitField0_;
    private long buildingId_;
    private long endTimestamp_;
    private int environment_;
    private float height_;
    private long initialTimestamp_;
    private BuildingMetadata metadata_;
    private float width_;
    private String floor_ = "";
    private Internal.ProtobufList<SensorEventMessage> events_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<DeviceLayout> bleLayouts_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<WifiSsid> wifiSsids_ = GeneratedMessageLite.emptyProtobufList();

    public static void setBuildingId(BuildingMap message, long value) {
        message.buildingId_ = value;
    }

    public static void setFloor(BuildingMap message, String value) {
        message.getClass();
        value.getClass();
        message.floor_ = value;
    }

    public static void setWidth(BuildingMap message, float value) {
        message.width_ = value;
    }

    public static void setHeight(BuildingMap message, float value) {
        message.height_ = value;
    }

    public static void setInitialTimestamp(BuildingMap message, long value) {
        message.initialTimestamp_ = value;
    }

    public static void setEndTimestamp(BuildingMap message, long value) {
        message.endTimestamp_ = value;
    }

    public static void setMetadata(BuildingMap message, BuildingMetadata value) {
        message.getClass();
        value.getClass();
        message.metadata_ = value;
        message.bitField0_ |= 1;
    }

    public final void ensureEventsMutable() {
        Internal.ProtobufList<SensorEventMessage> list = this.events_;
        if (!list.isModifiable()) {
            this.events_ = GeneratedMessageLite.mutableCopy(list);
        }
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BuildingMap();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"bitField0_", "buildingId_", "floor_", "width_", "height_", "initialTimestamp_", "endTimestamp_", "metadata_", "events_", SensorEventMessage.class, "environment_", "bleLayouts_", DeviceLayout.class, "wifiSsids_", WifiSsid.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u000b\u0000\u0001\u0001\u000b\u000b\u0000\u0003\u0000\u0001\u0003\u0002Ȉ\u0003\u0001\u0004\u0001\u0005\u0003\u0006\u0003\u0007\u1009\u0000\b\u001b\t\f\n\u001b\u000b\u001b", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<BuildingMap> parser = PARSER;
                if (parser == null) {
                    synchronized (BuildingMap.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        BuildingMap defaultInstance = new BuildingMap();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(BuildingMap.class, defaultInstance);
    }

    public static BuildingMap getDefault() {
        return DEFAULT_INSTANCE;
    }

    public static BuildingMap parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<BuildingMap, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(BuildingMap.getDefault());
        }

        public SensorEventMessage getEvents(int index) {
            return this.instance.getEvents(index);
        }

        public int getEventsCount() {
            return this.instance.getEventsCount();
        }

        public Builder removeEvents(int index) {
            copyOnWrite();
            BuildingMap.removeEvents(this.instance, index);
            return this;
        }

        public List<SensorEventMessage> getEventsList() {
            return Collections.unmodifiableList(this.instance.getEventsList());
        }

        public Builder setBuildingId(long value) {
            copyOnWrite();
            BuildingMap.setBuildingId(this.instance, value);
            return this;
        }

        public Builder setFloor(String value) {
            copyOnWrite();
            BuildingMap.setFloor(this.instance, value);
            return this;
        }

        public Builder setWidth(float value) {
            copyOnWrite();
            BuildingMap.setWidth(this.instance, value);
            return this;
        }

        public Builder setHeight(float value) {
            copyOnWrite();
            BuildingMap.setHeight(this.instance, value);
            return this;
        }

        public Builder setInitialTimestamp(long value) {
            copyOnWrite();
            BuildingMap.setInitialTimestamp(this.instance, value);
            return this;
        }

        public Builder setEndTimestamp(long value) {
            copyOnWrite();
            BuildingMap.setEndTimestamp(this.instance, value);
            return this;
        }

        public Builder setMetadata(BuildingMetadata value) {
            copyOnWrite();
            BuildingMap.setMetadata(this.instance, value);
            return this;
        }

        public Builder addEvents(SensorEventMessage value) {
            copyOnWrite();
            BuildingMap.addEvents(this.instance, value);
            return this;
        }

        public Builder addAllEvents(Iterable<? extends SensorEventMessage> values) {
            copyOnWrite();
            BuildingMap.addAllEvents(this.instance, values);
            return this;
        }

        public Builder clearEvents() {
            copyOnWrite();
            BuildingMap.clearEvents(this.instance);
            return this;
        }

        public Builder addAllBleLayouts(Iterable<? extends DeviceLayout> values) {
            copyOnWrite();
            BuildingMap.addBleLayouts(this.instance, values);
            return this;
        }

        public Builder addAllWifiSsids(Iterable<? extends WifiSsid> values) {
            copyOnWrite();
            BuildingMap.addWifiSsids(this.instance, values);
            return this;
        }
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static void clearEvents(BuildingMap message) {
        message.getClass();
        message.events_ = emptyProtobufList();
    }

    public static void removeEvents(BuildingMap message, int index) {
        message.ensureEventsMutable();
        message.events_.remove(index);
    }

    public static void addEvents(BuildingMap message, SensorEventMessage value) {
        message.getClass();
        value.getClass();
        message.ensureEventsMutable();
        message.events_.add(value);
    }

    public static void addAllEvents(BuildingMap message, Iterable values) {
        message.ensureEventsMutable();
        AbstractMessageLite.addAll(values, message.events_);
    }

    public static void addBleLayouts(BuildingMap message, Iterable values) {
        Internal.ProtobufList<DeviceLayout> list = message.bleLayouts_;
        if (!list.isModifiable()) {
            message.bleLayouts_ = GeneratedMessageLite.mutableCopy(list);
        }
        AbstractMessageLite.addAll(values, message.bleLayouts_);
    }

    public static void addWifiSsids(BuildingMap message, Iterable values) {
        Internal.ProtobufList<WifiSsid> list = message.wifiSsids_;
        if (!list.isModifiable()) {
            message.wifiSsids_ = GeneratedMessageLite.mutableCopy(list);
        }
        AbstractMessageLite.addAll(values, message.wifiSsids_);
    }

    public SensorEventMessage getEvents(int index) {
        return this.events_.get(index);
    }

    public int getEventsCount() {
        return this.events_.size();
    }

    public List<SensorEventMessage> getEventsList() {
        return this.events_;
    }
}
