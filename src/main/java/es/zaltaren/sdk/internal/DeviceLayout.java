package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Represents a mac and a layout associated to it.
 */
public final class DeviceLayout extends GeneratedMessageLite<DeviceLayout, DeviceLayout.Builder> implements MessageLiteOrBuilder {
    public static final int MAC_FIELD_NUMBER = 1;
    private long mac_;

    public static final int LAYOUT_FIELD_NUMBER = 2;
    private String layout_ = "";

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static DeviceLayout defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * @param buddy                 message to update.
     * @param padProtoLengthEncoded mac to be set.
     */
    public static void setMac(DeviceLayout buddy, long padProtoLengthEncoded) {

        buddy.mac_ = padProtoLengthEncoded;
    }

    /**
     * @param buddy  message to update.
     * @param layout to be set.
     */
    public static void setLayout(DeviceLayout buddy, String layout) {
        layout.getClass();

        buddy.layout_ = layout;
    }

    @Override
    public final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new DeviceLayout();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                    "mac_",
                    "layout_",
                };
                String info =
                    "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0003" +
                        "\u0002\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<DeviceLayout> parser = PARSER;
                if (parser == null) {
                    synchronized (DeviceLayout.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                new GeneratedMessageLite.DefaultInstanceBasedParser<DeviceLayout>(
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

    public static final class Builder extends
        GeneratedMessageLite.Builder<DeviceLayout, Builder> implements
        MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * @param value mac to set.
         * @return the builder to construct this object.
         */
        public Builder setMac(long value) {
            copyOnWrite();
            DeviceLayout.setMac(instance, value);
            return this;
        }

        /**
         * @param value layout to set.
         * @return the builder to construct this object.
         */
        public Builder setLayout(String value) {
            copyOnWrite();
            DeviceLayout.setLayout(instance, value);
            return this;
        }
    }

    private static final DeviceLayout DEFAULT_INSTANCE;

    static {
        DeviceLayout defaultInstance = new DeviceLayout();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
            DeviceLayout.class, DEFAULT_INSTANCE);
    }

    private static volatile com.google.protobuf.Parser<DeviceLayout> PARSER;
}
