package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * X, Y and Z axes of a magnetic field
 */
public final class MagneticVector extends
        GeneratedMessageLite<MagneticVector, MagneticVector.Builder> implements
        MessageLiteOrBuilder {
  public static final int MX_FIELD_NUMBER = 1;
  private float mx_;

  public static void setMx(MagneticVector message, float value) {
    message.mx_ = value;
  }

  public static final int MY_FIELD_NUMBER = 2;
  private float my_;

  public static void setMy(MagneticVector message, float value) {
    message.my_ = value;
  }

  public static final int MZ_FIELD_NUMBER = 3;
  private float mz_;

  public static void setMz(MagneticVector message, float value) {
    message.mz_ = value;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static final class Builder extends
          GeneratedMessageLite.Builder<
                  MagneticVector, Builder> implements
          MessageLiteOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }

    public Builder setMx(float value) {
      copyOnWrite();
      MagneticVector.setMx(instance, value);
      return this;
    }

    public Builder setMy(float value) {
      copyOnWrite();
      MagneticVector.setMy(instance, value);
      return this;
    }

    public Builder setMz(float value) {
      copyOnWrite();
      MagneticVector.setMz(instance, value);
      return this;
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
          GeneratedMessageLite.MethodToInvoke method,
          Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new MagneticVector();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        Object[] objects = new Object[] {
          "mx_",
          "my_",
          "mz_",
        };
        String info =
                "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0001\u0002" +
                        "\u0001\u0003\u0001";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<MagneticVector> parser = PARSER;
        if (parser == null) {
          synchronized (MagneticVector.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                      new DefaultInstanceBasedParser<MagneticVector>(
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


  private static final MagneticVector DEFAULT_INSTANCE;
  static {
    MagneticVector defaultInstance = new MagneticVector();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
            MagneticVector.class, defaultInstance);
  }

  public static MagneticVector getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<MagneticVector> PARSER;
}
