package es.zaltaren.sdk.internal;

public final class ModelFilterMessage extends
        com.google.protobuf.GeneratedMessageLite<
                ModelFilterMessage, ModelFilterMessage.ModelFilterMessageBuilder> implements
        com.google.protobuf.MessageLiteOrBuilder {
    public static final int IDENTIFIER_FIELD_NUMBER = 1;
    private long identifier_;
    /**
     * <code>uint64 identifier = 1;</code>
     * @return The identifier.
     */
    public long getIdentifier() {
        return identifier_;
    }
    public static final int FILTEREDINMODEL_FIELD_NUMBER = 2;
    private boolean filteredInModel_;

    public static es.zaltaren.sdk.internal.ModelFilterMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class ModelFilterMessageBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    es.zaltaren.sdk.internal.ModelFilterMessage, ModelFilterMessageBuilder> implements
            com.google.protobuf.MessageLiteOrBuilder {
        public ModelFilterMessageBuilder() {
            super(ModelFilterMessage.getDefaultInstance());
        }

    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    public final java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new es.zaltaren.sdk.internal.ModelFilterMessage();
            }
            case NEW_BUILDER: {
                return new ModelFilterMessageBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[] {
                        "identifier_",
                        "filteredInModel_",
                };
                java.lang.String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0003\u0002\u0007";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<es.zaltaren.sdk.internal.ModelFilterMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (es.zaltaren.sdk.internal.ModelFilterMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<es.zaltaren.sdk.internal.ModelFilterMessage>(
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


    private static final es.zaltaren.sdk.internal.ModelFilterMessage DEFAULT_INSTANCE;
    static {
        ModelFilterMessage defaultInstance = new ModelFilterMessage();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                ModelFilterMessage.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<es.zaltaren.sdk.internal.ModelFilterMessage> PARSER;

}
