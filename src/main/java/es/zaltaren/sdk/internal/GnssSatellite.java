package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Protobuf-lite message with the prn, snr and usedInFix fields of a GNSS satellite.
 */
public final class GnssSatellite extends
        GeneratedMessageLite<
                GnssSatellite, GnssSatellite.Builder> implements
        MessageLiteOrBuilder {

    // Fields are read and written reflectively by the protobuf runtime.
    public static final int PRN_FIELD_NUMBER = 1;
    private int prn_;

    public static final int SNR_FIELD_NUMBER = 2;
    private float snr_;

    public static final int USEDINFIX_FIELD_NUMBER = 3;
    private boolean usedInFix_;

    public static GnssSatellite getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    GnssSatellite, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(GnssSatellite.getDefaultInstance());
        }
    }

    @Override
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new GnssSatellite();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "prn_",
                        "snr_",
                        "usedInFix_",
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u000b"
                                +
                                "\u0002\u0001\u0003\u0007";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<GnssSatellite> parser = PARSER;
                if (parser == null) {
                    synchronized (GnssSatellite.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<GnssSatellite>(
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

    private static final GnssSatellite DEFAULT_INSTANCE;
    private static volatile Parser<GnssSatellite> PARSER;

    static {
        GnssSatellite defaultInstance = new GnssSatellite();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(GnssSatellite.class, defaultInstance);
    }

}
