package es.zaltaren.sdk.internal;

import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

public final class BleTrainingUuidsMessage extends
        com.google.protobuf.GeneratedMessageLite<
                BleTrainingUuidsMessage, BleTrainingUuidsMessage.BleTrainingUuidsBuilder> implements
        MessageLiteOrBuilder {
    public BleTrainingUuidsMessage() {
        uuidsBleTraining_ = emptyProtobufList();
    }

    public static final int UUIDSBLETRAINING_FIELD_NUMBER = 1;
    private Internal.ProtobufList<String> uuidsBleTraining_;

    public static BleTrainingUuidsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }



    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new BleTrainingUuidsMessage();
            }
            case NEW_BUILDER: {
                return new BleTrainingUuidsBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "uuidsBleTraining_",
                };
                String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u021a";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<BleTrainingUuidsMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (BleTrainingUuidsMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<BleTrainingUuidsMessage>(DEFAULT_INSTANCE);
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


    private static final BleTrainingUuidsMessage DEFAULT_INSTANCE;

    private static volatile com.google.protobuf.Parser<BleTrainingUuidsMessage> PARSER;


    public static final class BleTrainingUuidsBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    BleTrainingUuidsMessage, BleTrainingUuidsBuilder> implements
            MessageLiteOrBuilder {
        public BleTrainingUuidsBuilder() {
            super(DEFAULT_INSTANCE);
        }
    }


    static {
        BleTrainingUuidsMessage defaultInstance = new BleTrainingUuidsMessage();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                BleTrainingUuidsMessage.class, defaultInstance);
    }

}
