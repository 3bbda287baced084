package es.zaltaren.sdk.internal;

import com.google.protobuf.MessageLiteOrBuilder;

public final class WifiScanMessage extends
        com.google.protobuf.GeneratedMessageLite<
                WifiScanMessage, WifiScanMessage.ScanMessageBuilder> implements
        MessageLiteOrBuilder {
    public WifiScanMessage() {
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 1;
    private int bitField0_;
    private long timestamp_;

    public static final int CARTESIANCOORDINATE_FIELD_NUMBER = 2;
    private CartesianCoordinate2 cartesianCoordinate_;

    public static final int MAC_FIELD_NUMBER = 3;
    private long mac_;

    public static final int RSSI_FIELD_NUMBER = 4;
    private long rssi_;

    public static final int LEVEL_FIELD_NUMBER = 5;
    private long level_;


    public static WifiScanMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new WifiScanMessage();
            }
            case NEW_BUILDER: {
                return new ScanMessageBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "bitField0_",
                        "timestamp_",
                        "cartesianCoordinate_",
                        "mac_",
                        "rssi_",
                        "level_",
                };
                String info =
                        "\u0000\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0003" +
                                "\u0002\u1009\u0000\u0003\u0003\u0004\u0003\u0005\u0003";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<WifiScanMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (WifiScanMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<WifiScanMessage>(DEFAULT_INSTANCE);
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


    private static final WifiScanMessage DEFAULT_INSTANCE;


    private static volatile com.google.protobuf.Parser<WifiScanMessage> PARSER;


    public static final class ScanMessageBuilder extends
            Builder<
                    WifiScanMessage, ScanMessageBuilder> implements
            MessageLiteOrBuilder {
        public ScanMessageBuilder() {
            super(DEFAULT_INSTANCE);
        }
    }


    static {
        WifiScanMessage defaultInstance = new WifiScanMessage();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(WifiScanMessage.class, defaultInstance);
    }
}
