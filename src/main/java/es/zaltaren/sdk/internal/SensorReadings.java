package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class SensorReadings extends GeneratedMessageLite<SensorReadings, es.zaltaren.sdk.internal.SensorReadings.Builder> implements MessageLiteOrBuilder {
    public static final int READINGS_FIELD_NUMBER = 1;
    private static final SensorReadings DEFAULT_INSTANCE = new SensorReadings();
    private static volatile Parser<SensorReadings> PARSER;
    private Internal.ProtobufList<Reading> readings_ = emptyProtobufList();

    public SensorReadings() {
    }

    public static void addReadings(SensorReadings sensors, Reading reading) {
        if (reading != null) {
            if (!sensors.readings_.isModifiable()) {
                sensors.readings_ = GeneratedMessageLite.mutableCopy(sensors.readings_);
            }
            sensors.readings_.add(reading);
            return;
        }
        throw new NullPointerException();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new SensorReadings();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", new Object[]{"readings_", Reading.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<SensorReadings> parser = PARSER;
                if (parser == null) {
                    synchronized (SensorReadings.class) {
                        parser = PARSER;
                        if (parser == null) {
                            DefaultInstanceBasedParser defaultInstanceBasedParser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            parser = defaultInstanceBasedParser;
                            PARSER = defaultInstanceBasedParser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static SensorReadings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(SensorReadings.class, DEFAULT_INSTANCE);
    }

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<SensorReadings, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(SensorReadings.getDefaultInstance());
        }

        public Builder addReadings(Reading.Builder builder) {
            copyOnWrite();
            SensorReadings.addReadings(instance, builder.build());
            return this;
        }
    }
}
