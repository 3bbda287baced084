package es.zaltaren.sdk.internal;

public final class ProximityUuidMessage extends
        com.google.protobuf.GeneratedMessageLite<
                ProximityUuidMessage, ProximityUuidMessage.ProximityUuidBuilder> implements
        ProximityUuidMessageOrBuilder {
    public ProximityUuidMessage() {
        proximityUuid_ = "";
    }

    public static final int PROXIMITYUUID_FIELD_NUMBER = 1;
    private String proximityUuid_;

    /**
     * Gets the value of the 'proximityUuid' field.
     */
    public String getProximityUuid() {
        return this.proximityUuid_;
    }


    public static ProximityUuidBuilder newBuilder() {
        return (ProximityUuidBuilder) DEFAULT_INSTANCE.createBuilder();
    }


    public static ProximityUuidMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ProximityUuidMessage();
            }
            case NEW_BUILDER: {
                return new ProximityUuidBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "proximityUuid_",
                };
                String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<ProximityUuidMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (ProximityUuidMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<ProximityUuidMessage>(DEFAULT_INSTANCE);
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


    private static final ProximityUuidMessage DEFAULT_INSTANCE;

    public static void setProximityUuid(
            ProximityUuidMessage procContainer,
            String value) {
        value.getClass();
        procContainer.proximityUuid_ = value;
    }

    private static volatile com.google.protobuf.Parser<ProximityUuidMessage> PARSER;

    public static final class ProximityUuidBuilder extends
            Builder<
                    ProximityUuidMessage, ProximityUuidBuilder> implements
            ProximityUuidMessageOrBuilder {
        public ProximityUuidBuilder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * @param value The proximityUuid to set.
         * @return This builder for chaining.
         */
        public ProximityUuidBuilder setProximityUuid(
                String value) {
            copyOnWrite();
            ProximityUuidMessage.setProximityUuid(instance, value);
            return this;
        }
    }


    static {
        ProximityUuidMessage defaultInstance = new ProximityUuidMessage();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(ProximityUuidMessage.class, defaultInstance);
    }

}
