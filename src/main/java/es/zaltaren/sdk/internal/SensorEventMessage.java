package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/** Protobuf-lite message with a timestamp and one sensor payload held in eventInfo_. */
public final class SensorEventMessage extends
        GeneratedMessageLite<
                SensorEventMessage, SensorEventMessage.Builder> implements
        MessageLiteOrBuilder {

    private int eventInfoCase_ = 0;
    private Object eventInfo_;

    public enum EventInfoCase {
        GT(2),
        WIFI(3),
        BLE(4),
        MAG(5),
        INERTIAL(6),
        GNSSSATELLITES(7),
        GNSSLOCATION(8),
        ACCEVENT(9),
        GYROEVENT(10),
        COARSELOCATION(11),
        COMPASS(12),
        GNSSGLOBALLOCATION(13),
        COARSEGLOBALLOCATION(14),
        BAROMETER(15),
        EVENTINFO_NOT_SET(0);

        EventInfoCase(int value) {
        }
    }

    public EventInfoCase getEventInfoCase() {
        switch (eventInfoCase_) {
            case 0: return EventInfoCase.EVENTINFO_NOT_SET;
            case 2: return EventInfoCase.GT;
            case 3: return EventInfoCase.WIFI;
            case 4: return EventInfoCase.BLE;
            case 5: return EventInfoCase.MAG;
            case 6: return EventInfoCase.INERTIAL;
            case 7: return EventInfoCase.GNSSSATELLITES;
            case 8: return EventInfoCase.GNSSLOCATION;
            case 9: return EventInfoCase.ACCEVENT;
            case 10: return EventInfoCase.GYROEVENT;
            case 11: return EventInfoCase.COARSELOCATION;
            case 12: return EventInfoCase.COMPASS;
            case 13: return EventInfoCase.GNSSGLOBALLOCATION;
            case 14: return EventInfoCase.COARSEGLOBALLOCATION;
            case 15: return EventInfoCase.BAROMETER;
            default: return null;
        }
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 1;
    private long timestamp_;

    private void setTimestamp(long value) {

        timestamp_ = value;
    }

    public static final int GT_FIELD_NUMBER = 2;

    public CalibrationPoint getGt() {
        if (eventInfoCase_ == 2) {
            return (CalibrationPoint) eventInfo_;
        }
        return CalibrationPoint.getDefaultInstance();
    }

    private void setGt(CalibrationPoint value) {
        value.getClass();
        eventInfo_ = value;
        eventInfoCase_ = 2;
    }

    public static final int WIFI_FIELD_NUMBER = 3;

    private void setWifi(SensorReadings value) {
        value.getClass();
        eventInfo_ = value;
        eventInfoCase_ = 3;
    }

    public static final int BLE_FIELD_NUMBER = 4;

    private void setBle(BleData value) {
        value.getClass();
        eventInfo_ = value;
        eventInfoCase_ = 4;
    }

    public static final int MAG_FIELD_NUMBER = 5;

    private void setMag(MagneticVector value) {
        value.getClass();
        eventInfo_ = value;
        eventInfoCase_ = 5;
    }

    public static final int INERTIAL_FIELD_NUMBER = 6;

    private void setInertial(InertialData value) {
        value.getClass();
        eventInfo_ = value;
        eventInfoCase_ = 6;
    }

    public static final int GNSSSATELLITES_FIELD_NUMBER = 7;

    public static final int GNSSLOCATION_FIELD_NUMBER = 8;

    public static final int ACCEVENT_FIELD_NUMBER = 9;

    private void setAccEvent(AccData value) {
        value.getClass();
        eventInfo_ = value;
        eventInfoCase_ = 9;
    }

    public static final int GYROEVENT_FIELD_NUMBER = 10;

    private void setGyroEvent(GyroData value) {
        value.getClass();
        eventInfo_ = value;
        eventInfoCase_ = 10;
    }

    public static final int COARSELOCATION_FIELD_NUMBER = 11;

    public static final int COMPASS_FIELD_NUMBER = 12;

    public static final int GNSSGLOBALLOCATION_FIELD_NUMBER = 13;

    public static final int COARSEGLOBALLOCATION_FIELD_NUMBER = 14;

    public static final int BAROMETER_FIELD_NUMBER = 15;

    private void setBarometer(BarometerData value) {
        value.getClass();
        eventInfo_ = value;
        eventInfoCase_ = 15;
    }

    public static SensorEventMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<SensorEventMessage, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(SensorEventMessage.getDefaultInstance());
        }


        public Builder setTimestamp(long value) {
            copyOnWrite();
            instance.setTimestamp(value);
            return this;
        }

        public Builder setGt(CalibrationPoint.Builder builderForValue) {
            copyOnWrite();
            instance.setGt(builderForValue.build());
            return this;
        }


        public Builder setGyroEvent(GyroData builderForValue) {
            copyOnWrite();
            instance.setGyroEvent(builderForValue);
            return this;
        }

        public Builder setInertial(InertialData.Builder builderForValue) {
            copyOnWrite();
            instance.setInertial(builderForValue.build());
            return this;
        }


        public Builder setMag(MagneticVector.Builder builderForValue) {
            copyOnWrite();
            instance.setMag(builderForValue.build());
            return this;
        }


        public Builder setWifi(SensorReadings.Builder builderForValue) {
            copyOnWrite();
            instance.setWifi(builderForValue.build());
            return this;
        }



        public Builder setAccEvent(AccData.Builder builderForValue) {
            copyOnWrite();
            instance.setAccEvent(builderForValue.build());
            return this;
        }

        public Builder setBarometer(BarometerData builderForValue) {
            copyOnWrite();
            instance.setBarometer(builderForValue);
            return this;
        }

        public Builder setBle(BleData value) {
            copyOnWrite();
            instance.setBle(value);
            return this;
        }
    }

    @Override
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new SensorEventMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "eventInfo_",
                        "eventInfoCase_",
                        "timestamp_",
                        CalibrationPoint.class,
                        SensorReadings.class,
                        BleData.class,
                        MagneticVector.class,
                        InertialData.class,
                        GnssSatellitesData.class,
                        LocationMessage.class,
                        AccData.class,
                        GyroData.class,
                        LocationMessage.class,
                        CompassData.class,
                        GlobalLocationData.class,
                        GlobalLocationData.class,
                        BarometerData.class,
                };
                String info =
                        "\0\u000f\u0001\0\u0001\u000f\u000f\0\0\0\u0001\u0003\u0002<\0\u0003<\0\u0004<\0\u0005<\0\u0006<\0\u0007<\0\b<\0\t<\0\n<\0\u000b<\0\f<\0\r<\0\u000e<\0\u000f<\0";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<SensorEventMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (SensorEventMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<SensorEventMessage>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static final SensorEventMessage DEFAULT_INSTANCE = new SensorEventMessage();
    private static volatile Parser<SensorEventMessage> PARSER;

    static {
        registerDefaultInstance(SensorEventMessage.class, DEFAULT_INSTANCE);
    }
}
